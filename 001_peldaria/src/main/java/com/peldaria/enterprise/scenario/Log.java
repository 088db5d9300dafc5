package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Where the results are logged: the logger type and its options.
 */
public class Log implements Serializable {

	public String type;
	public HashMap<String, String> options;

	public Log() {
		// Starts empty, never null, so options can be put without a check.
		this.options = new HashMap<>();
	}

}
