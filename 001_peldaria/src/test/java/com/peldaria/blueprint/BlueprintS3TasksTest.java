/*
 * Runs the blueprint report tasks against a bucket through the write, ant and get helpers of
 * AntOnS3: local files are written, a task runs, and the objects it stored are read back by key.
 * It covers the smoke-test failure limit, the upload of the five reports under a build and under
 * latest, and the dashboard page built from those uploads.
 */
package com.peldaria.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

import com.peldaria.ivy.AntOnS3;

public class BlueprintS3TasksTest extends AntOnS3 {

	/**
	 * Object names under each build, in the same order as the task attributes in the upload test,
	 * so index i pairs an attribute with its report.
	 */
	static final String[] REPORTS = {"Smoke-test-report.csv", "Response-times-report.csv", "Smoke-test-report.json", "Response-times-report.json", "BlueprintReport.html"};

	/**
	 * Writes one local file per attribute and passes its path to the task; upload("4",
	 * "blueprintReport") writes blueprintReport/4 holding "blueprintReport of 4" and sets
	 * blueprintReport='blueprintReport/4'.
	 */
	private void upload(String build, String... attributes) throws Exception {
		StringBuilder task = new StringBuilder("<uploadreporttos3 projectName='bp' buildNumber='" + build + "' bucketBase='${bucket}/'");
		for (String attribute : attributes) {
			write(attribute + "/" + build, attribute + " of " + build);
			task.append(" ").append(attribute).append("='").append(attribute).append("/").append(build).append("'");
		}
		ant(task.append("/>").toString());
	}

	@Test
	public void failOnSmokeTestFailsAboveMaxLines() throws Exception {
		write("smoke.csv", "request,status\nGET /a,500\nGET /b,404\n");
		// The file has three lines counting the header, so a limit of 3 passes and a limit of 2
		// fails with 3 reported.
		ant("<failonsmoketest smokeTestReportLocation='smoke.csv' maxFailureRequest='3'/>");
		BuildException e = assertThrows(BuildException.class, () -> ant("<failonsmoketest smokeTestReportLocation='smoke.csv' maxFailureRequest='2'/>"));
		assertEquals("Check result FAILED, more failures (3) than expected (2)", e.getMessage());
	}

	@Test
	public void uploadReportToS3PutsEachReportUnderBuildAndLatest() throws Exception {
		upload("4", "smokeTestReport", "responseTimeReport", "smokeTestJson", "responseTimeJson", "blueprintReport");
		String[] attributes = {"smokeTestReport", "responseTimeReport", "smokeTestJson", "responseTimeJson", "blueprintReport"};
		for (int i = 0; i < REPORTS.length; i++) {
			assertEquals(attributes[i] + " of 4", get("projects/bp/master/4/" + REPORTS[i]));
			assertEquals(attributes[i] + " of 4", get("projects/bp/master/latest/" + REPORTS[i]));
		}
	}

	@Test
	public void blueprintDashboardLinksBuildsThatHaveABlueprintReport() throws Exception {
		upload("4", "blueprintReport");
		upload("5", "smokeTestReport");
		write("supportFiles/BuildTemplate.html", "<h2>PROJECTNAME THEBRANCH</h2><table>TABLELIST</table>");
		write("supportFiles/ProjectDashboardTemplate.html", "<h1>PROJECTNAME</h1>BRANCHESTEMPLATE");
		ant("<blueprintdashboard projectName='bp' bucketBase='${bucket}'/>");
		String page = get("projects/bp/ProjectDashboardTemplate.html");
		assertTrue(page, page.startsWith("<h1>bp</h1><h2>bp master</h2><table>"));
		assertTrue(page, page.contains("<td>4</td><td><a href='master/4/BlueprintReport.html'>Details</a>"));
		assertTrue(page, page.contains("<td>5</td><td></th>"));
	}
}
