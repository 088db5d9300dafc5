/*
 * Ant task that fails the build when a smoke-test report file has more lines than
 * maxFailureRequest. The report path is resolved against the project base directory, and every
 * line of the file, including any header line, counts toward the total.
 */
package com.peldaria.blueprint;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Main Ant Task
 *
 */
public class FailOnSmokeTest extends Task {
	
	/**
	 * Zero when not set, so any non-empty report fails the check.
	 */
	private int maxFailureRequest;
	private String smokeTestReportLocation;


	public void setMaxFailureRequest(int max) {
		this.maxFailureRequest = max;
	}

	public void setSmokeTestReportLocation(String smokeTestReportLocation) {
		this.smokeTestReportLocation = smokeTestReportLocation;
	}


	@Override
	public void execute() throws BuildException {
		System.out.println("Checking smoke test report for failures");
		File report = new File(getProject().getBaseDir()+"/"+smokeTestReportLocation);
		if (!report.isFile() || !report.canRead()) {
			throw new BuildException("File does not exists/cannot be read in " + report.getAbsolutePath());
		}
		
		int totalLines;
		try (LineNumberReader  lnr = new LineNumberReader(new FileReader(report))) {
			while (lnr.readLine() != null){}
			// After reading to the end, getLineNumber equals the number of lines read.
			totalLines = lnr.getLineNumber();
		} catch (Exception e) {
			throw new BuildException(e);
		}
		
		// The check passes at the limit, e.g. with a maximum of 5, a 5-line file passes and a
		// 6-line file fails.
		if (this.maxFailureRequest<totalLines ) {
			throw new BuildException("Check result FAILED, more failures (" + totalLines+ ") than expected (" + maxFailureRequest+ ")");
		} else {
			System.out.println("Check result PASSED, found " + totalLines + " (max allowed is " + maxFailureRequest+ " failures)");
		}

	}


	


}
