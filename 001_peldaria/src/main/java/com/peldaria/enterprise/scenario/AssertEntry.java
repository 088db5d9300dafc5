package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of an assert suite: the assertions to apply to the matching testcase, step and request.
 */
public class AssertEntry implements Serializable {

	public String type;
	public String testcase;
	public String step;
	public String request;
	public ArrayList<AssertElement> assertList;

	public AssertEntry() {
		// Starts empty and is never null here, so readers append elements without a check.
		this.assertList = new ArrayList<>();
	}

	/**
	 * One assertion: type is a PeldariaAsserter type, value the expected content, target what is
	 * read.
	 */
	public static class AssertElement implements Serializable {
		/**
		 * Fields stay null until the reader sets them.
		 */
		public String type;
		public String target;
		public String format;
		public String postprocessing;
		public String value;
	}

}
