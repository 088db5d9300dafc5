package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a store suite: the values to store from the matching testcase, step and request.
 */
public class StoreEntry implements Serializable {

	public String type;
	public String testcase;
	public String step;
	public String request;
	public ArrayList<StoreElement> storeList;

	public StoreEntry() {
		// Starts empty and never null, so elements are appended directly.
		this.storeList = new ArrayList<>();
	}

	/**
	 * One value to store under name, read from target.
	 */
	public static class StoreElement implements Serializable {
		/**
		 * Fields stay null until the reader sets them.
		 */
		public String name;
		public String target;
		public String format;
		public String postprocessing;
	}

}
