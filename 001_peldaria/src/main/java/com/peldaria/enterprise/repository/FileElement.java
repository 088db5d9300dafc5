/*
 * Plain data holder with public name, dir, clazz and directory fields.
 */
package com.peldaria.enterprise.repository;

public class FileElement {
	public String name;
	public String dir;
	public String clazz;
	public boolean directory;
}
