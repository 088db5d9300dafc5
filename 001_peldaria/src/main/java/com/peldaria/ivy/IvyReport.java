/*
 * Turns the coverage files left by test runs into a report. It reads the full class list from
 * IvyClassFolder/class.all and subtracts every class named in that folder's .dat files. It then
 * passes the tested and untested sets, with the test result folders, to HtmlReportGenerator and
 * writes the returned JSON to jsonReport under the project base directory. The class folder is
 * deleted after it is read, so each call needs a fresh test run before it.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * 
 * Get the final test results and classes that have not been tested.
 *
 */
public class IvyReport extends Task {


	private String buildReport;
	private String testResults;
	private String jsonReport;
	private String projectName;
	private String buildNumber;

	private String depsFolder;
	
	private String branch;
	private boolean hideDeps;

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setJsonReport(String theJsonReport){
		this.jsonReport = theJsonReport;
	}
	
	public void setBuildReport(String report){
		this.buildReport = report;
	}
	
	public void setTestResults(String results){
		this.testResults = results;
	}

	public void setBranch(String theBranch) {
		this.branch = theBranch;
	}

	public void setProjectName(String pn){
		this.projectName = pn;
	}

	public void setDepsFolder(String folder){
		this.depsFolder = folder;
	}

	public boolean isHideDeps() {
		return hideDeps;
	}

	public void setHideDeps(boolean hideDeps) {
		this.hideDeps = hideDeps;
	}

	/**
	 * Expects one class name per line; split drops trailing empty strings, so "a.B\nc.D\n" gives
	 * {a.B, c.D}.
	 */
	private HashSet<String> createClassList(String allClasses) {
		HashSet<String> hs = new HashSet<>();
		hs.addAll(Arrays.asList(allClasses.split("\n")));
		return hs;
	}
	
	public void execute() {
		try {
			if (projectName==null) {
				throw new BuildException("Please define projectName");
			}
			if (depsFolder==null) {
				System.err.println("No dependencies folder provided");
			}
			if (testResults==null) {
				testResults = "build/test/results";
				System.err.println("Tests results not set. Settting to " + testResults);
			}
			// testResults may list several folders separated by commas, and each is made absolute
			// against the base directory.
			String[] folders = testResults.split(",");
			String basePath = getProject().getBaseDir().getPath();
			for (int i=folders.length-1; i>=0; i--) {
				folders[i] = basePath + "/" + folders[i];
			}
			if (depsFolder!=null && !depsFolder.isEmpty()) {
				depsFolder = basePath + "/" + depsFolder;
			}
			// These defaults begin with a slash because the path is built by appending to basePath
			// with no separator.
			if (buildReport==null) {
				buildReport = "/build/report.html";
				System.err.println("Build report not set. Using "+buildReport);
			}
			if (jsonReport==null) {
				jsonReport = "/build/report.json";
				System.err.println("JSON report not set. Using "+jsonReport);
			}

			String ivyClassFolder = getProject().getBaseDir() + "/" + IvyTestRunner.IvyClassFolder;
			File classesFile = new File(ivyClassFolder + "/class.all");
			HashSet<String> notTestedClasses = createClassList(StreamUtils.readStream(classesFile));
			HashSet<String> allTestedClasses = new HashSet<>();

			// Each .dat file holds the classes that one test class loaded; a class counts as
			// tested once any file names it.
			for (File testfile : new File(ivyClassFolder).listFiles()) {
				if (testfile.isFile() && testfile.getName().endsWith(".dat")) {
					HashSet<String> testedClasses = createClassList(StreamUtils.readStream(testfile));
					allTestedClasses.addAll(testedClasses);
					notTestedClasses.removeAll(testedClasses);
				}
			}
			// Removes the folder along with the class.all written by IvyTest and the .dat files
			// written by IvyTestRunner.
			StreamUtils.delete(new File(ivyClassFolder));

			System.out.println("jsonReport:"+basePath+jsonReport);
			if (branch==null) {
				branch = "master";
				System.err.println("Branch for report not set. Using "+branch);
			}
			// hideDeps is passed to the generator; depsFolder and buildNumber may still be null
			// here.
			JSONObject obj = new HtmlReportGenerator(hideDeps).createReport(projectName, branch, notTestedClasses, allTestedClasses, folders, basePath+buildReport, depsFolder, buildNumber);

			FileOutputStream fos = new FileOutputStream(basePath+jsonReport);
			fos.write(obj.toString().getBytes());
			fos.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
}
