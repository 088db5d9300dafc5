/*
 * Fails the Ant build from a JSON test report when the failure count or the failure percentage
 * reaches a configured limit.
 */
package com.peldaria.ivy;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/* 
 * This class allows us to have a logical control over build
 * success or failure.
 */
public class IvyFail extends Task {

	/**
	 * Defaults of Double.MAX_VALUE and Integer.MAX_VALUE let the build pass unless a limit is set.
	 */
	private double failureRate = Double.MAX_VALUE;
	private int totalFailures = Integer.MAX_VALUE;
	private String jsonReport;

	public void setFailureRate(double percentageFailures) {
		failureRate = percentageFailures;
	}

	public void setJsonReport(String theRes) {
		jsonReport = theRes;
	}

	public void setTotalFailures(int totalFailures) {
		this.totalFailures = totalFailures;
	}
	
	public void execute() throws BuildException {

		String basePath = getProject().getBaseDir().getPath();

		if (jsonReport == null) {
			// The path is appended to the base directory string as it stands, so it must start
			// with a separator.
			jsonReport = "/build/report.json";
			System.err.println("JSON report not set. Using "
					+ jsonReport);
		}

		File jsonReportFile = new File(basePath+jsonReport);

		if (!jsonReportFile.isFile()) {
			throw new BuildException("JSON Report should be a file.");
		}

		int success, failures, skipped;

		try {
			JSONObject obj = new JSONObject(StreamUtils
					.readStream(jsonReportFile));
			success = obj.getInt("success");
			failures = obj.getInt("failures");
			skipped = obj.getInt("skipped");
		} catch (Exception e) {
			throw new BuildException(e);
		}

		// The limit is inclusive: totalFailures 3 with 3 failures fails the build.
		if (totalFailures <= failures) {
			throw new BuildException("More failures than expected "
					+ failures);
		}

		// Example: 8 success, 2 failures, 0 skipped gives 20.0, and with failureRate 20 the build
		// fails. With no tests 0.0/0.0 is NaN, every comparison with NaN is false, and this check
		// passes.
		double rate = ((double) failures * 100)
				/ ((double) (success + failures + skipped));

		if (failureRate <= rate) {
			throw new BuildException("Bigger failure rate than expected "
					+ rate + "%");
		}

	}

}
