/*
 * Contract for objects that expose extra key/value data as a string map.
 */
package com.peldaria.enterprise.charting;

import java.util.HashMap;

public interface Extendable {
	
	public HashMap<String, String> getExtensions();
	

}
