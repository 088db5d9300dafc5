package com.peldaria.enterprise.results;

/**
 * One line of the failures report: how many times a step of a testcase's script failed with a
 * message. The most frequent come first.
 */
public class FailureReportEntry implements Comparable<FailureReportEntry> {

	public String testcase;
	public String script;
	public String step;
	public String failure;
	public Integer count;

	public FailureReportEntry(String theTestcase, String theScript, String theStep, String theFailure, Integer theCount) {
		testcase = theTestcase;
		script = theScript;
		step = theStep;
		failure = theFailure;
		count = theCount;
	}

	@Override
	public int compareTo(FailureReportEntry other) {
		// Descending by count, because other comes first; ties fall back to testcase ascending.
		// Script, step and failure are never compared, and a null count or testcase throws
		// NullPointerException.
		int result = other.count.compareTo(count);
		if (result == 0) {
			result = testcase.compareTo(other.testcase);
		}
		return result;
	}

	@Override
	public String toString() {
		return count + " x " + testcase + " / " + script + " / " + step + ": " + failure;
	}

}
