/*
 * Prints scenario failures as text to a print stream, standard output by default. The path given
 * to setScenarioPath appears in later broken messages, and the two-argument broken also records
 * its reason for getReason.
 */
package com.peldaria.enterprise.scenarioeditor;

import java.io.PrintStream;

/**
 * Default listener that prints to screen if scenario broken. 
 *
 */
public class ConsoleBrokenScenarioListener implements BrokenScenarioListener {

	private String path;
	/**
	 * Set only by the two-argument broken; null until that runs.
	 */
	private Reason lastReason;
	PrintStream out;
	
	/**
	 * Write to std out
	 */
	public ConsoleBrokenScenarioListener()  {
		this(System.out);
	}
	/**
	 * Allow alternative out
	 * @param theOut
	 */
	public ConsoleBrokenScenarioListener(PrintStream theOut) {
		this.out=theOut;
	}

	@Override
	public void setScenarioPath(String scenarioPath) {
		this.path=scenarioPath;
	}

	@Override
	public void broken(String status,Reason reason) {
		lastReason=reason;
		// Prints "null" as the path if setScenarioPath was never called.
		out.println("Scenario "+path+ " broken");
		out.println(reason+ ": " + status);
		out.flush();
	}
	
	/**
	 * Leaves lastReason unchanged, so getReason still returns any earlier reason.
	 */
	public void broken(String status) {
		out.println("Problem running scenario:\n"+status);
		out.flush();
	}
	
	public Reason getReason() {
		return lastReason;
	}

	@Override
	public void warning(String warn) {
		out.println(warn);
	}

	
}
