/*
 * Checks three tasks against files written into the temporary base directory. ivytest runs the
 * check classes from this module's test output in forked JVMs; it writes JUnit XML results and, in
 * IvyClassFolder, the list of source classes plus one list per test of the classes it loaded.
 * ivyreport turns such files into report.json and report.html, and ivyfail reads report.json and
 * fails the build beyond given limits.
 */
package com.peldaria.ivy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.json.JSONObject;
import org.junit.Test;

import com.peldaria.ivy.checks.LoadingCheck;

public class IvyTestReportTest extends AntOnS3 {

	@Test
	public void ivyTestRunsWeightedClassesInForksAndRecordsLoadedClasses() throws Exception {
		// Empty source files are enough, since only their paths give the class names in class.all.
		write("src/com/peldaria/ivy/ClassLoaded.java", "");
		write("src/com/peldaria/ivy/ThisClassIsNotTested.java", "");
		// The directory that holds the compiled check classes, used as the fileset root.
		String testClasses = new File(LoadingCheck.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// LoadingCheck weighs 1 and FailingCheck 2, so together they reach maxWeight 3 exactly.
		ant("<ivytest source='src' maxWeight='3'><classpath path='" + System.getProperty("java.class.path") + "'/>"
				+ "<fileset dir='" + testClasses + "' includes='com/peldaria/ivy/checks/*Check.class'/></ivytest>");
		String results = "build/test/results/TEST-com.peldaria.ivy.checks.";
		assertTrue(read(new File(base, results + "LoadingCheck.xml")).contains("failures=\"0\""));
		assertTrue(read(new File(base, results + "FailingCheck.xml")).contains("failures=\"1\""));
		String all = read(new File(base, "IvyClassFolder/class.all"));
		assertTrue(all, all.contains("com.peldaria.ivy.ClassLoaded\n") && all.contains("com.peldaria.ivy.ThisClassIsNotTested\n"));
		// A check's file lists only the source classes it loaded. FailingCheck loads none, so its
		// file is empty.
		assertEquals("com.peldaria.ivy.ClassLoaded\n", read(new File(base, "IvyClassFolder/com.peldaria.ivy.checks.LoadingCheck.dat")));
		assertEquals("", read(new File(base, "IvyClassFolder/com.peldaria.ivy.checks.FailingCheck.dat")));
	}

	/** A test heavier than maxWeight (unset: 0) runs alone instead of waiting for ever. */
	@Test(timeout = 120000)
	public void ivyTestRunsATestHeavierThanMaxWeight() throws Exception {
		// An empty source folder, so class.all has nothing to list.
		tmp.newFolder("src");
		String testClasses = new File(LoadingCheck.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// No maxWeight means a limit of 0, which LoadingCheck's weight of 1 exceeds. The timeout
		// fails the test instead of letting it hang.
		ant("<ivytest source='src'><classpath path='" + System.getProperty("java.class.path") + "'/>"
				+ "<fileset dir='" + testClasses + "' includes='com/peldaria/ivy/checks/LoadingCheck.class'/></ivytest>");
		assertTrue(read(new File(base, "build/test/results/TEST-com.peldaria.ivy.checks.LoadingCheck.xml")).contains("failures=\"0\""));
	}

	@Test
	public void ivyReportCountsResultsAndSplitsTestedFromUntestedClasses() throws Exception {
		// Of the three source classes, a.Used and b.Other were loaded by some test and a.Unused by
		// none.
		write("IvyClassFolder/class.all", "a.Used\na.Unused\nb.Other\n");
		write("IvyClassFolder/t.UsedTest.dat", "a.Used\n");
		write("IvyClassFolder/t.OtherTest.dat", "b.Other\na.Used\n");
		// The suite holds one passing, one failing and one skipped case. Its system-out is cut at
		// each IVYNEWMETHODSTARTING marker, and the trimmed "hello" appears in the HTML's output
		// log.
		write("build/test/results/TEST-t.xml", "<testsuite><testcase classname='t.UsedTest' name='ok' time='0.1'/>"
				+ "<testcase classname='t.OtherTest' name='bad' time='0.2'><failure message='boom'>trace</failure></testcase>"
				+ "<testcase classname='t.OtherTest' name='later' time='0'><skipped/></testcase>"
				+ "<system-out>IVYNEWMETHODSTARTINGokIVYNEWMETHODSTARTING hello </system-out><system-err/></testsuite>");
		// A fetched dependency's report, which appears as the "lib" row of the dependency table.
		write("deps/lib/report.json", "{\"success\":2,\"failures\":1,\"skipped\":0,\"tested\":4,\"nottested\":1,\"branch\":\"dev\",\"buildNumber\":\"9\"}");
		ant("<ivyreport projectName='app' buildNumber='3' depsFolder='deps'/>");
		JSONObject json = new JSONObject(read(new File(base, "build/report.json")));
		// tested 2 and nottested 1 are counted from IvyClassFolder. The dependency's own figures
		// appear only in the HTML table.
		assertTrue(json.toString(), json.similar(new JSONObject(
				"{\"nottested\":1,\"failures\":1,\"success\":1,\"tested\":2,\"failingClasses\":[\"t.OtherTest\"],\"project\":\"app\",\"skipped\":1}")));
		String html = read(new File(base, "build/report.html"));
		assertTrue(html, html.contains("<pre>a.Unused\n</pre>"));
		assertTrue(html, html.contains("<h3>t.OtherTest.bad - 0.2 s.</h3>") && html.contains("Failure: boom.</br>trace"));
		assertTrue(html, html.contains("Output Log:\nhello\nError Log:"));
		// 2 successes out of 2+1+0 results shows as 66 %, cut off rather than rounded up to 67.
		assertTrue(html, html.contains("<tr><th>lib</th><th>dev</th><th>2</th><th>1</th><th>0</th><th>66 %</th><th>4</th><th>1</th><th>9</th></tr>"));
		// The class folder is removed once the report is written.
		assertFalse(new File(base, "IvyClassFolder").exists());
	}

	@Test
	public void ivyFailFailsWhenFailuresOrRateReachTheLimit() throws Exception {
		write("build/report.json", "{\"success\":8,\"failures\":2,\"skipped\":0}");
		// 2 failures out of 10 results. Both limits, under 3 failures and a 20 % rate below 21 %,
		// pass, and so does ivyfail with no limits.
		ant("<ivyfail totalFailures='3' failureRate='21'/><ivyfail/>");
		// Failures equal to the limit, 2 of 2, fail the build.
		BuildException count = assertThrows(BuildException.class, () -> ant("<ivyfail totalFailures='2'/>"));
		assertEquals("More failures than expected 2", count.getMessage());
		// A 20 % rate against a limit of 20 also fails, so both limits are reached at equality.
		BuildException rate = assertThrows(BuildException.class, () -> ant("<ivyfail failureRate='20'/>"));
		assertEquals("Bigger failure rate than expected 20.0%", rate.getMessage());
	}
}
