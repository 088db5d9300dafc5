/*
 * Ant task that uploads a local resource directory to a remote controller, starts a scenario
 * there, waits for it to finish and writes one JUnit XML file per transaction under the project's
 * junit folder. Ant fills the three attributes through the setters before calling execute. execute
 * then reads the controller settings from the credentials JSON, logs in, uploads, polls the status
 * until loading ends and the run completes, and fetches the detailed results. Any failure along
 * this path becomes a BuildException, which fails the build.
 */
package com.peldaria.ci;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ant task that uploads a resource directory, runs a scenario on the controller
 * and writes the resulting JUnit reports.
 */
public class ExecuteScenario extends Task {

	/**
	 * Path of the credentials JSON file, relative to the project base directory; its "controller"
	 * object supplies url, username, password and workFolder.
	 */
	private String aiqCreds;
	/**
	 * Resource directory, relative to the project base directory; it is uploaded as a whole.
	 */
	private String dir;
	/**
	 * Scenario file name, resolved inside the remote work folder after upload.
	 */
	private String scenario;

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setDir(String theDir) {
		this.dir = theDir;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	@Override
	public void execute() throws BuildException {
		try {
			// All three attributes are checked before any network or file work starts; these
			// BuildExceptions are also wrapped again by the catch at the end.
			if (aiqCreds == null) {
				throw new BuildException("AIQ Creds parameter is required (aiqCreds).");
			}
			if (dir == null) {
				throw new BuildException("Scenario Dir parameter is required (dir).");
			}
			if (scenario == null) {
				throw new BuildException("Scenario name parameter is required (scenario).");
			}
			
			// The trailing separator lets the relative attribute values be appended directly.
			String baseDir = getProject().getBaseDir().getAbsolutePath()+File.separator;
			
			final JSONObject jsonController = Util.readJSONFromFile(baseDir+aiqCreds).getJSONObject("controller");

			String resourceDir = baseDir + dir;
			File directory = new File(resourceDir);
			if (!directory.isDirectory()) {
				throw new Exception("Resource dir should be a directory: " + resourceDir);
			}
			PeldariaRestClient restClient = new PeldariaRestClient(jsonController.getString("url"));
			boolean logged = restClient.logIn(jsonController.getString("username"), jsonController.getString("password"));
			if (!logged) {
				throw new Exception("Unable to login with username " + jsonController.getString("username"));
			}
			String remoteFolder = jsonController.getString("workFolder");
			// Only one trailing slash or backslash is removed, so "work/" becomes "work" and the
			// scenario path becomes "work/<scenario>" rather than "work//<scenario>".
			if (remoteFolder.endsWith("/") || remoteFolder.endsWith("\\")) {
				remoteFolder = remoteFolder.substring(0, remoteFolder.length() - 1);
			}
			
			System.out.println("Uploading resource directory "+directory.getCanonicalPath()+" to "+remoteFolder);
			restClient.updateFile(remoteFolder, directory);
			
			String scenarioFile=remoteFolder + "/" + scenario;
			// The existence check comes after the upload, so a scenario file shipped inside the
			// resource directory is found.
			if(!restClient.fileExists(scenarioFile))
				throw new Exception("Scenario file not found: " + scenarioFile);
			
			System.out.println("Starting scenario "+scenarioFile);
			restClient.startScenario(scenarioFile);
			Thread.sleep(1000);
			
			String status = "";
			// Polls every 10 s; a null result or one without "status" keeps polling, and a change
			// of status is printed once. The loop ends at the first status other than "Loading".
			while (true) {
				JSONObject result = restClient.getStatus(scenarioFile,0);
				if (result != null && result.has("status")) {
					if (!result.getString("status").equals(status)) {
						status = result.getString("status");
						System.out.println("Scenario "+ status);
					}
					if (!status.equals("Loading")) {
						break;
					}
				}
				Thread.sleep(10000);
			}
			
			JSONObject obj = null;
			boolean isRunning = true;
			// Polls every 5 s until "complete" is true; a response without a boolean "complete"
			// raises JSONException and ends the loop early, leaving obj as that last response for
			// the output print.
			while (isRunning) {
				obj = restClient.getStatus(scenarioFile,0);
				try {
					isRunning = !obj.getBoolean("complete");
					Thread.sleep(5000);
				} catch (JSONException e) {
					break;
				}
			}
			
			Thread.sleep(5000);
			System.out.println("Scenario completed.");			
			System.out.println("Output:\n" + obj.getString("output").trim());

			// Mode 1 of getStatus returns the summary fields read below: success, failures, txs,
			// config and exeId.
			JSONObject results = restClient.getStatus(scenarioFile, 1);

			int success = results.getInt("success");
			int failures = results.getInt("failures");
			System.out.println("Success= " + success + ", Failures= " + failures + "\n");

			System.out.println("Reports URL: "+restClient.getAnalizeUrl(scenarioFile));
			// The reports URL is printed before this check, so it is still shown when the run had
			// no successful transactions.
			if (success == 0) {
				throw new Exception("No successful transactions.");
			}
			
			//-- Write JUnit reports
			int numberOfTransactions = results.getJSONArray("txs").length();
			String junitFolder = baseDir + "/junit";
			if (numberOfTransactions > 0) {
				System.out.println("Creating junit reports for " + numberOfTransactions + " transaction(s) in " + junitFolder);
				if (!new File(junitFolder).exists()) {
					new File(junitFolder).mkdir();
				}
				String config = results.getString("config");
				String exeId = results.getLong("exeId") + "";
				for (int i = 0; i < numberOfTransactions; i++) {
					String txId = results.getJSONArray("txs").getJSONObject(i).getInt("id") + "";
					String testcase = results.getJSONArray("txs").getJSONObject(i).getString("testcase");
					String junitReport = restClient.getJUnitReport(config, exeId, txId);
					// The zero-padded loop index keeps names unique when test cases repeat; the
					// eighth transaction of test case "login" becomes report-login-0007.xml.
					String report=baseDir + "/junit/report-" + testcase + "-" + String.format("%04d",i)+".xml";
					System.out.println("Writing JUnit report" + report);
					File temp = new File(report);
					try (FileOutputStream fos = new FileOutputStream(temp)) {
						fos.write(junitReport.getBytes());
					}
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
}
