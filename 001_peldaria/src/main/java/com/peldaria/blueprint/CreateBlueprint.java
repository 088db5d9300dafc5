/*
 * Ant task that drives a blueprint scan on a remote controller through PeldariaRestClient and
 * turns its results into local reports. execute logs in with the JSON credentials file and starts
 * a scan from a JSON template. It then polls the scan once a minute until it stops and calls
 * createReports. createReports downloads the smoke-test and response-time CSVs, converts them to
 * JSON and renders supportFiles HTML templates into BlueprintReport.html. Finally the blueprint is
 * saved on the server under the controller's work folder. The reportStatusCode and
 * requestMaxDuration thresholds are used both for fetching reports and for the placeholders in the
 * report HTML.
 */
package com.peldaria.blueprint;

import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.ivy.StreamUtils;
import com.peldaria.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main Ant Task
 * 
 */
public class CreateBlueprint extends Task {

	/*
	 * ANT ATTRIBUTES
	 */
	private String projectName;
	private String template;
	private String aiqCreds;
	private String outputFolder;
	/**
	 * Response-time threshold in ms; values of zero or below are replaced with 2000 in execute.
	 */
	private int requestMaxDuration;
	/**
	 * Status code threshold for the smoke-test report; values up to 99 are replaced with 400 in
	 * execute, e.g. an unset 0 becomes 400.
	 */
	private int reportStatusCode;
	private boolean forceNewScan;
	/**
	 * Set from the credentials file in execute; the reports are requested for this user.
	 */
	private String username;

	private static final String FOLDER = "supportFiles";


	public void setTemplate(String template) {
		this.template = template;
	}

	public void setAiqCreds(String aiqCreds) {
		this.aiqCreds = aiqCreds;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	public void setForceNewScan(boolean forceNewScan) {
		this.forceNewScan = forceNewScan;
	}

	public int getRequestMaxDuration() {
		return requestMaxDuration;
	}

	public void setRequestMaxDuration(int requestMaxDuration) {
		this.requestMaxDuration = requestMaxDuration;
	}

	public int getReportStatusCode() {
		return reportStatusCode;
	}

	public void setReportStatusCode(int reportStatusCode) {
		this.reportStatusCode = reportStatusCode;
	}

	@Override
	public void execute() throws BuildException {

		System.out.println("BLUEPRINT GENERATION\n");

		if (projectName == null) {
			throw new BuildException("projectName parameter is required");
		}
		if (template == null) {
			throw new BuildException("template parameter is required.");
		}
		if (aiqCreds == null) {
			throw new BuildException("AIQ Creds parameter is required.");
		}
		if (outputFolder == null) {
			throw new BuildException("outputFolder should not be null.");
		}
		// The defaults are applied through the setters before createReports reads them through the
		// getters.
		if (getRequestMaxDuration() <= 0) {
			System.out
					.println("Warning - requestMaxDuration parameter is invalid: " + getRequestMaxDuration()+", using 2000 ms");
			setRequestMaxDuration(2000);
		}
		if (getReportStatusCode() <= 99) {
			System.out
					.println("Warning - reportStatusCode parameter is invalid: " + getReportStatusCode()+", using 400");
			setReportStatusCode(400);
		}

		String baseDir = getProject().getBaseDir().getAbsolutePath()
				+ File.separator;

			

		System.out.println("  Project name: " + projectName+  "\n"+ "  Template: " + this.template+  "\n"+ "  Request Max Duration: "
				+ requestMaxDuration + " ms"+  "\n"+ "  Report Status Code >= " + reportStatusCode);

		try {



			// Controller credentials
			JSONObject jsonController = Util.readJSONFromFile(baseDir
					+ this.aiqCreds);
			String output = this.outputFolder;

			// The credentials file must hold a controller object with url, username, password and
			// workFolder; a missing key makes getString throw, which the catch below prints.
			JSONObject controllerjson = jsonController.getJSONObject("controller");
			PeldariaRestClient restclient = new PeldariaRestClient(controllerjson.getString("url"));
			username=controllerjson.getString("username");
			Boolean logged = restclient.logIn(username,controllerjson.getString("password"));
			
			if (!(logged))
				throw new Exception("Unable to login with username: "+username);
			String remoteFolder=controllerjson.getString("workFolder");
			// Only one trailing slash or backslash is removed, e.g. "/scans/" becomes "/scans", so
			// that the save path below has a single separator.
			if (remoteFolder.endsWith("/") || remoteFolder.endsWith("\\")) {
				remoteFolder=remoteFolder.substring(0, remoteFolder.length()-1);
			}
			System.out.println("  Controller: "+controllerjson.getString("url")+"  Logged: "+logged);

			System.out.println("  Reading template file: "+ baseDir+template);
			JSONObject jsonTemplate = Util.readJSONFromFile(baseDir+ this.template);
			
			// BuildExceptions thrown inside this try are caught by the generic catch at the end
			// and only printed, so they do not fail the Ant build.
			if (jsonTemplate==null || !jsonTemplate.has("blueprint")) {
				throw new BuildException("Blueprint template file has an incorrect format.");
			}
			
			// Stops any running scan and waits 2 s before starting a new one from the template.
			if (this.forceNewScan) {
				restclient.stopBlueprint();
				Thread.sleep(2000);
			}
			int ret = restclient.createBlueprintFromTemplate(jsonTemplate);
			
			// A return value of 0 from createBlueprintFromTemplate is treated as a server-side
			// failure.
			if (ret == 0) {
				throw new BuildException("Server error creating blueprint. Please review all parameters.");
			}
			System.out.println("running ..."); // to show the console
			Boolean runningStatus=true;
			Thread.sleep(2000); //safety
			// getScanDetails returns true while the scan is still running; the loop sleeps 60 s
			// between polls and has no timeout, so the task blocks until the controller reports
			// the scan as stopped.
			while ( runningStatus ) {
				runningStatus=restclient.getScanDetails();
				if (runningStatus) {
					Thread.sleep(60000); //every minute
				}
			}

			System.out.println("Running status: "+runningStatus);
			System.out.println("Generating smoke test and timing reports");
			if (!runningStatus) {
				String username = controllerjson.getString("username");
				// Reports go to outputFolder resolved under the Ant base directory, while the HTML
				// templates are read from the base directory itself.
				createReports(baseDir, baseDir + output, restclient, username);
			}
			
			
			// Example: workFolder "/scans/" and projectName "Demo" give "SERVER/scans/Demo.abp".
			String blueprintFile="SERVER"+remoteFolder+"/"+projectName+".abp";
			System.out.println("Saving blueprint file "+blueprintFile+" in server "+controllerjson.getString("url"));
			JSONObject fields = new JSONObject();
			fields.put("path", blueprintFile);
			fields.put("browser", jsonTemplate.getJSONObject("blueprint").getString("browser"));
			// maxBrowsers and delay are read as ints from the template's blueprint object and sent
			// as strings.
			fields.put("maxBrowsers", ""+jsonTemplate.getJSONObject("blueprint").getInt("maxBrowsers"));
			fields.put("delay", ""+jsonTemplate.getJSONObject("blueprint").getInt("delay"));

			// The field set is serialized to JSON and URL-encoded as UTF-8 before saving.
			restclient.saveBlueprint(    URLEncoder.encode(fields.toString(),"UTF-8"));
			

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}


	
	/**
	 * mkdir creates only the last directory level, so the parent of dir must already exist. Each
	 * report is fetched as CSV with its own threshold and type code: ST uses the status code, TR
	 * uses the max duration. The CSVs are then converted to JSON, which createReportHtml reads.
	 */
	public void createReports(String basedir,String dir, PeldariaRestClient restclient,String username) throws Exception {
		new File(dir).mkdir();
		File smoketestFile= new File(dir+"/Smoke-test-report.csv");
		File smoketestJson= new File(dir+"/Smoke-test-report.json");

		File responseTimeFile= new File(dir+"/Response-times-report.csv");
		File responseTimeJson= new File(dir+"/Response-times-report.json");
		
		restclient.getBlueprintReports(username, this.getReportStatusCode(),"ST", smoketestFile);
		restclient.getBlueprintReports(username, this.getRequestMaxDuration(),"TR", responseTimeFile);
		
		convertCSVToJSON(responseTimeFile, responseTimeJson);
		convertCSVToJSON(smoketestFile, smoketestJson);
		
		String buildVersion = restclient.getVersion();
		createReportHtml(basedir, dir, responseTimeJson, smoketestJson,buildVersion);
	}

	/**
	 * Runs createReports directly against a controller on localhost, outside Ant, after logging in
	 * with fixed credentials.
	 */
	public static void main(String[] args) throws Exception  {

		  PeldariaRestClient client  = new PeldariaRestClient("http://localhost:8080");
		  client.logIn("demo-user","PASSWORD_PLACEHOLDER");

		 CreateBlueprint cb = new CreateBlueprint();
		 cb.setProjectName("DemoProject");
		 cb.createReports("/Users/demo/git/BlueprintCICD/", "/Users/demo/git/BlueprintCICD/outputReport", client, "demo-user");
	
	
	}

	
	

	/**
	 * Uses the first CSV row as field names and maps every later row to an ordered object, writing
	 * a pretty-printed JSON array. Example: rows "Page,Code" and "home,404" give
	 * [{"Page":"home","Code":"404"}]. An empty file gives []. A row with fewer cells than the
	 * header makes row.get throw.
	 */
	public void convertCSVToJSON(File file, File output) throws IOException {
		// Read CSV file
		try (InputStream in = new FileInputStream(file)) {
			CSV csv = new CSV(true, ',', in);
			List<String> fieldNames = null;
			if (csv.hasNext()) {
				fieldNames = new ArrayList<>(csv.next());
			}
			List<Map<String, String>> list = new ArrayList<>();
			while (csv.hasNext()) {
				List<String> row = csv.next();
				// LinkedHashMap keeps the CSV column order in the JSON output.
				Map<String, String> obj = new LinkedHashMap<>();
				for (int i = 0; i < fieldNames.size(); i++) {
					obj.put(fieldNames.get(i), row.get(i));
				}
				list.add(obj);
			}
			// Generate JSON file (Serialization with Pretty Print enabled)
			ObjectMapper mapper = new ObjectMapper();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.writeValue(output, list);
		}
	}
	
	/**
	 * Renders the smoke-test section followed by the response-time section into BLUEPRINTREPORTS
	 * of BlueprintReportTemplate.html, and writes dir/BlueprintReport.html. If that template is
	 * missing, only a message is printed and no report is written.
	 */
	private void  createReportHtml(String basedir,String dir,File responseTimeJson, File smoketestJson, String buildVersion) throws Exception  {
		StringBuilder sb = new StringBuilder();
		String ResponseTimeReportTemplate = StreamUtils.readStream(new FileInputStream(basedir+"/"+FOLDER+ "/ResponseTimeReportTemplate.html"));
		String SmokeTestTemplate = StreamUtils.readStream(new FileInputStream(basedir+"/"+FOLDER+ "/SmokeTestTemplate.html"));
		sb.append(addReportData(smoketestJson, SmokeTestTemplate));
		sb.append(addReportData(responseTimeJson, ResponseTimeReportTemplate));
		
		File blueprintTemplateFile =  new File (basedir+"/"+FOLDER+ "/BlueprintReportTemplate.html");
		
		if (blueprintTemplateFile.exists() ) {
			Date date = new Date();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			
				String blueprintTemplate = StreamUtils.readStream(new FileInputStream(blueprintTemplateFile));
				// Besides the report sections, the project name, the generation time and the
				// controller's build version are injected through the PROJECTNAME, TIMESTAMP and
				// BUILDVERSION placeholders.
				blueprintTemplate=blueprintTemplate.replace("BLUEPRINTREPORTS", sb.toString())
					.replace("PROJECTNAME", "   Project Name: "+ this.projectName)
					.replace("TIMESTAMP","  Generated at :"+dateFormat.format(date))
					.replace("BUILDVERSION", "  Build Used :"+buildVersion);
	
		
				String report = dir+"/BlueprintReport.html";
			
				System.out.println("writing "+report);
				File htmltemp = new File (report);				
				FileOutputStream fos = new FileOutputStream(htmltemp);
				fos.write(blueprintTemplate.getBytes());		
				fos.close();
		} else {
			System.out.println(blueprintTemplateFile.getCanonicalPath()+" was not fould. Could not create the BlueprintReportTemplate.html");
		}

	}
	
/**
 * Fills TABLELIST with one table row per JSON record; a missing JSON file leaves TABLELIST empty.
 * Each record must carry the keys Execution, Page, Method, Code, Request and "Duration (ms)",
 * otherwise getString throws.
 */
private String addReportData(File json, String branchTemplate) throws Exception {
		
		StringBuilder sb = new StringBuilder();
		System.out.println("creating report "+json);
		if (json.exists()) {
			String content = StreamUtils.readStream(json);
			JSONArray obj = new JSONArray(content);
			sb.append("<tbody>\n");
			if (obj!=null) {
				for (int i=0;i<obj.length();i++) {
					JSONObject jsonObj = obj.getJSONObject(i);
					String execution= jsonObj.getString("Execution");
					String page= jsonObj.getString("Page");
					String method= jsonObj.getString("Method");
					String code= jsonObj.getString("Code");
					String request= jsonObj.getString("Request");
					String duration= jsonObj.getString("Duration (ms)");
					sb.append("<tr>\n");					
					// Every cell value is HTML-escaped because it comes from server report data.
					sb.append("<td class=col10>").append(escapeHtml(execution)).append("</td>");
					sb.append("<td class=col30>").append(escapeHtml(page)).append("</td>");
					sb.append("<td class=col10>").append(escapeHtml(method)).append("</td>");
					sb.append("<td class=col10>").append(escapeHtml(code)).append("</td>");
					sb.append("<td class=col30>").append(escapeHtml(request)).append("</td>");
					sb.append("<td class=col10>").append(escapeHtml(duration)).append("</td>").append("\n</tr>\n");

				}
				
			}
			sb.append("</tbody>");
		}

		// STATUS_CODE and MAX_DURATION are replaced with the thresholds in effect after execute's
		// defaulting.
		branchTemplate = branchTemplate.replace("TABLELIST",sb.toString())
				                      .replace("STATUS_CODE", reportStatusCode+"" )
				                      .replace("MAX_DURATION", requestMaxDuration+"")
				                      ;
		
		return branchTemplate;
	}

	/**
	 * Maps null to an empty string and escapes the five HTML-significant characters, e.g. a<b &
	 * 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
