package com.peldaria.enterprise.rest;

import java.io.InputStream;

/**
 * Content a REST method streams back: the stream and the file name it is sent under, or
 * missingFile when there is nothing to send.
 */
public class DynamicData {

	public boolean missingFile;
	public InputStream is;
	public String name;
}
