package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One iteration of the scenario: the controller it runs under (by name), its template parameters
 * and the testcases it runs.
 */
public class Iteration implements Serializable {

	public String name;
	/**
	 * A Controller's name, not the Controller object.
	 */
	public String controller;
	public HashMap<String, String> parameters;
	public ArrayList<TestcasePerIteration> testcases;

	public Iteration(String theName) {
		name = theName;
		this.parameters = new HashMap<>();
		// Both start empty, never null.
		this.testcases = new ArrayList<>();
	}

}
