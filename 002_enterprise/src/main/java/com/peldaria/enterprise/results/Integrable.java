package com.peldaria.enterprise.results;

import com.peldaria.enterprise.util.Pair;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A result that integrations (screenshots, videos, values they read) can add to. Each entry is
 * keyed by the integration's name and holds the type of its content and the content: "String",
 * "Integer", "StringArray" (an ArrayList of String) or a binary type ("ZIP", "PNG", "Html", "DS",
 * "JPEG", "MP4") with a byte array.
 */
public class Integrable implements Serializable {

	/**
	 * A second entry under the same name replaces the first. Contents must be Serializable, or
	 * serializing the owning record fails.
	 */
	public HashMap<String, Pair<String, Object>> integrations = new HashMap<String, Pair<String, Object>>();

}
