/*
 * Nested result model for functional runs: a map of iteration reports, each with a use case name
 * and a map of node reports. Each node report holds a success flag and its list of test case
 * executions, and that list starts unset until assigned.
 */
package com.peldaria.enterprise.charting;

import java.util.ArrayList;
import java.util.HashMap;

public class FunctionalReport {
	
	
	public HashMap<String, IterationReport> reports = new HashMap<String, FunctionalReport.IterationReport>();
	

	public static class IterationReport {
		public String usecase;
		public HashMap<String, NodeReport> reports = new HashMap<String, FunctionalReport.NodeReport>();

	}

	public static class NodeReport {
		public boolean success ;
		public ArrayList<FunctionalTestcaseExecution> transactions;

		
	}
}
