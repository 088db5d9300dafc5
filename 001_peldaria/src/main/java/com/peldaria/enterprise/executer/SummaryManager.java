package com.peldaria.enterprise.executer;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Summary of one testcase, step, request or response detail at a point of the run: users,
 * successes and failures, durations and sizes. Children are the next level down (steps of a
 * testcase, requests of a step, ...), keyed by definition id; custom data are kept by definition id
 * as summaries whose children count each operation. Durations and sizes stay null until set.
 */
public class SummaryManager implements Serializable {

	public int testcaseId;
	public String testcaseName;
	public String stepName;
	public String requestName;
	public String responseCode;
	public String durationDetail;
	public String customDataName;

	public int users;
	public int activeUsers;
	public int success;
	public int failureCount;
	public long totalRequest;
	public long totalSteps;

	/**
	 * Boxed so that null ("not set yet") stays apart from a measured 0.
	 */
	public Double maxDuration;
	public Double minDuration;
	public Double avgDuration;
	public Double stdDevDuration;
	public Double duration50;
	public Double durationMode;
	public Double duration85;
	public Double duration90;
	public Double duration95;

	public Double maxSize;
	public Double minSize;
	public Double avgSize;
	public Double stdDevSize;
	public Double size50;
	public Double sizeMode;
	public Double size85;
	public Double size90;
	public Double size95;

	public HashMap<Integer, SummaryManager> children;
	public HashMap<Integer, SummaryManager> customData;

	/**
	 * Both maps are made here, so getChild and getCustomData never meet null.
	 */
	public SummaryManager() {
		this.children = new HashMap<>();
		this.customData = new HashMap<>();
	}

	/**
	 * Creates the child when it isn't there yet.
	 */
	public SummaryManager getChild(Integer key) {
		// Repeated calls with one key return the same child, so counts can be added to it in
		// place.
		return children.computeIfAbsent(key, k -> new SummaryManager());
	}

	/**
	 * Creates the custom data summary when it isn't there yet.
	 */
	public SummaryManager getCustomData(int key) {
		// The key is boxed to Integer and shares no map with children, so the same id may be used
		// in both.
		return customData.computeIfAbsent(key, k -> new SummaryManager());
	}

}
