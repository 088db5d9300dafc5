package com.peldaria.enterprise.scenario;

import java.io.Serializable;

/**
 * A file the scenario needs: path as written in the scenario, localpath where it was found.
 */
public class Resource implements Serializable {

	public String path;
	public String type;
	public String name;
	/**
	 * Null until the resource is found; the constructor sets only path and type.
	 */
	public String localpath;
	public boolean cache;

	public Resource(String thePath, String theType) {
		path = thePath;
		type = theType;
	}

}
