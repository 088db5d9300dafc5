/*
 * Holds one application monitoring target as a display name, a URL and a time range in minutes,
 * with a combined key for telling configurations apart.
 */
package com.peldaria.enterprise.apm;

public class AppDynamicsConfiguration {
	
	public String name="";
	public String url;
	public int timeRangeMinutes;

	public AppDynamicsConfiguration(String theName, String theUrl, int theTimeRangeMinutes)
	{
		name=theName;
		url=theUrl;
		timeRangeMinutes = theTimeRangeMinutes;
	}
	
	/**
	 * Plain concatenation with no separator, so name "a", url "b" and 5 give "ab5", and different
	 * field splits can produce the same key.
	 */
	public String getUniqueName(){
		return name + url + timeRangeMinutes;
	}
}
