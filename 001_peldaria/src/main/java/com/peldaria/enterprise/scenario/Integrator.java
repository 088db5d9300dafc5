package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An integration by type name; its options both by name and in the order they were written.
 */
public class Integrator implements Serializable {

	public String name;
	public HashMap<String, String> configuration;
	/**
	 * Keeps written order and repeated names, which configuration, keyed by name, can't hold.
	 */
	public ArrayList<Pair<String, String>> entries;

	public Integrator() {
		this.configuration = new HashMap<>();
		this.entries = new ArrayList<>();
	}

}
