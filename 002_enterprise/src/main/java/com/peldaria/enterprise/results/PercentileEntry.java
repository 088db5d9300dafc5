package com.peldaria.enterprise.results;

import java.io.Serializable;

/**
 * How long a cached resource took, sent to the controller as a resource entry.
 */
public class PercentileEntry implements Serializable {

	public int id;
	/**
	 * One of the durations that TestcaseExecutionRecord.cacheEntries lists.
	 */
	public int duration;

}
