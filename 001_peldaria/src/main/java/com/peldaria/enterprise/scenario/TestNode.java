package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A test node (load generator) or monitor: its name, location name, URL and monitor.
 */
public class TestNode implements Serializable {

	public String locationName;
	public String name;
	public String url;
	public String monitor;
	/**
	 * Username and password are not set by the constructor and stay null until assigned.
	 */
	public String username;
	public String password;
	public HashMap<String, String> options;

	public TestNode(String theLocationName, String theName, String theUrl, String theMonitor) {
		locationName = theLocationName;
		name = theName;
		url = theUrl;
		monitor = theMonitor;
		// Never null after construction.
		this.options = new HashMap<>();
	}

}
