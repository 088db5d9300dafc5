package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A call argument: either a plain name and value, or a DPL argument whose value comes from a
 * method of the named DPL and which may hold nested arguments. Only DPL arguments get a list of
 * nested arguments; a plain argument keeps arguments null.
 */
public class Argument implements Serializable {

	/**
	 * Plain arguments set name and value; DPL arguments set name, dpl and method and leave value
	 * null.
	 */
	public String name;
	public String value;
	public String dpl;
	public String method;
	public ArrayList<Argument> arguments;

	public Argument(String theName, String theValue) {
		name = theName;
		value = theValue;
	}

	public Argument(String theName, String theDpl, String theMethod) {
		name = theName;
		dpl = theDpl;
		method = theMethod;
		// Starts empty only here, so nested arguments can be appended to a DPL argument at once.
		this.arguments = new ArrayList<>();
	}

}
