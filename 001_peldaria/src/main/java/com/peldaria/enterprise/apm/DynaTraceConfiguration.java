/*
 * Holds one monitoring dashboard target as a name, URL, dashboard and id, with a combined key
 * built from all four.
 */
package com.peldaria.enterprise.apm;

public class DynaTraceConfiguration {
	
	public String name="";
	public String url;
	public String dashboard;
	public String id;

	public DynaTraceConfiguration(String theName, String theUrl, String theDashboard, String theId)
	{
		name=theName;
		url=theUrl;
		dashboard=theDashboard;
		id=theId;
	}
	
	/**
	 * Concatenates the four fields with no separator, so "a"+"b"+"c"+"d" gives "abcd".
	 */
	public String getUniqueName(){
		return name + url + dashboard + id;
	}
}
