/*
 * Builds an HTML dashboard for one project from build folders stored in S3 and uploads it back to
 * the bucket. Keys come from a properties file under the Ant project base directory, or from
 * system properties when that file is absent, and each public entry point builds its own S3Client
 * from them. execute lists the project's branches and renders one BuildTemplate section per
 * branch, with a table row per build version read from that build's report.json. It then places
 * the joined sections into ProjectDashboardTemplate. Any entry point fills bucketBase with a
 * default bucket name when the task attribute was not set.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

/**
 * 
 * Generate Ivy Report for a specific Project
 *
 */
public class IvyProjectDashboard extends Task{

	/**
	 * Path, relative to the project base directory, of a properties file holding AWS_ACCESS_KEY_ID
	 * and AWS_SECRET_ACCESS_KEY.
	 */
	private String credentials;
	private String bucketBase;
	private String projectName;
	public void setCredentials(String prop) {
		this.credentials = prop;
	}

	public void setBucketBase(String theBucket){
		this.bucketBase = theBucket;
	}

	public void setProjectName(String theProject){
		this.projectName = theProject;
	}

	/**
	 * Returns the branch folder names directly under projects/<projectName>/ in the bucket; as a
	 * HashSet it keeps no order and merges duplicates.
	 */
	public HashSet<String> findBranches() throws Exception{
		if (bucketBase==null) {
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = "appvanceivy";
		}
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + this.credentials;
		Properties creds;

		if (finalCredentials != null && new File(finalCredentials).exists()) {
			creds = new Properties();

			try (FileInputStream fis = new FileInputStream(finalCredentials)) {
				creds.load(fis);
			}
		} else {
			// Used when the credentials file does not exist, so the keys can be passed as JVM
			// system properties instead.
			creds = System.getProperties();
		}

		String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
		String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
		S3Client s3 = new S3Client(accessKey, secretAccessKey);
		
		return findBranches(s3);
	}
	
	private HashSet<String> findBranches(S3Client s3) {
		HashSet<String> branches = new HashSet<>();
		for (String branch : s3.listFolders(bucketBase, "projects/"+projectName+"/")) {
			branches.add(nameOnly(branch));
		}
		return branches;
	}
	
	/**
	 * Uses the same credential lookup as findBranches, then returns the build version folder names
	 * under one branch in the order listIvyFoldersByTime gives them.
	 */
	public ArrayList<String> findBuildVesions(String branch) throws Exception{
		if (bucketBase==null) {
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = "appvanceivy";
		}
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + this.credentials;
		Properties creds;

		if (finalCredentials != null && new File(finalCredentials).exists()) {
			creds = new Properties();

			try (FileInputStream fis = new FileInputStream(finalCredentials)) {
				creds.load(fis);
			}
		} else {
			creds = System.getProperties();
		}

		String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
		String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
		S3Client s3 = new S3Client(accessKey, secretAccessKey);
		return findBuildVersion(branch, s3);
	}
	private ArrayList<String> findBuildVersion(String branch, S3Client s3) {
		ArrayList<String> versions = new ArrayList<>();
		for (String buildVersion: s3.listIvyFoldersByTime(bucketBase, "projects/"+projectName+"/"+branch+"/")) {
			versions.add(nameOnly(buildVersion));
		}
		return versions;
	}
	/**
	 * Cuts a folder key down to its last segment after dropping the final character, which is
	 * expected to be the trailing slash: "projects/p/master/" becomes "projects/p/master" and then
	 * "master".
	 */
	private String nameOnly(String nameOnly) {
		nameOnly = nameOnly.substring(0, nameOnly.length()-1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/")+1);
		return nameOnly;
	}
	/**
	 * Builds one branch section. A version with a report.json gets a full row of counts; a version
	 * with only ivy or ivy.deps gets a row holding just its name; any other version is left out.
	 * The placeholders in the template text are then replaced.
	 */
	private String addBuildVersion(String branchTemplate, String branch, S3Client s3) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String buildVersion : findBuildVersion(branch, s3)) {
			String file = "projects/"+projectName+"/"+branch+"/"+buildVersion+"/report.json";
			String html = "projects/"+projectName+"/"+branch+"/"+buildVersion+"/report.html";
			if (s3.fileExists(bucketBase, file)) {
				// The report is downloaded to a temp file because StreamUtils reads it from a
				// local file.
				File tempFile = File.createTempFile("tepm", ".json");
				s3.getFile(bucketBase , file, tempFile);
				String content = StreamUtils.readStream(tempFile);
				tempFile.delete();
				tempFile.deleteOnExit();
				JSONObject obj = new JSONObject(content);
				sb.append("<tr><th>");
				sb.append(buildVersion).append("</th><th>");
				
				
				int success = obj.getInt("success");
				int failures = obj.getInt("failures");
				int skipped = obj.getInt("skipped");
				sb.append(success).append("</th><th>");
				sb.append(failures).append("</th><th>");
				sb.append(skipped).append("</th><th>");
				// total is a double so the division below is not integer division: with success 7,
				// failures 2 and skipped 1, 700 / 10.0 is 70.0 and the cell shows 70 %. With no
				// tests the rate is 0 instead of a division by zero.
				double total = success+failures+skipped;
				int successRate = total==0 ? 0 : (int)((success*100)/total);

				sb.append(successRate).append(" %").append("</th><th>");
				sb.append(obj.get("tested")).append("</th><th>");
				sb.append(obj.get("nottested")).append("</th><th>");
				if(obj.has("buildNumber")){
					sb.append(obj.get("buildNumber")).append("</th><th>");
				}else{
					// The empty cell keeps the column count the same when the report has no build
					// number.
					sb.append("</th><th>");
				}
				if (s3.fileExists(bucketBase, html)) {
					// The relative link resolves to <branch>/<version>/report.html next to the
					// page that shows it.
					sb.append("<a href='").append(branch).append("/").append(buildVersion).append("/report.html'>Details</a>").append("</th></tr>");
				} else {
					sb.append("</th></tr>");
				}
			} else if (s3.fileExists(bucketBase, "projects/"+projectName+"/"+branch+"/"+buildVersion+"/ivy") ||
					s3.fileExists(bucketBase, "projects/"+projectName+"/"+branch+"/"+buildVersion+"/ivy.deps")) {
				sb.append("<tr><th>").append(buildVersion).append("</th></tr>");
			}

		}
		// String.replace swaps every occurrence and returns a new string, so the shared template
		// text stays unchanged for the next branch.
		branchTemplate = branchTemplate.replace("PROJECTNAME", projectName);
		branchTemplate = branchTemplate.replace("THEBRANCH", branch);
		branchTemplate = branchTemplate.replace("TABLELIST", sb.toString());
		return branchTemplate;
	}
	
	@Override
	public void execute() throws BuildException {
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials = baseDir + this.credentials;
		if (bucketBase==null) {
			System.err.println("Bucket not set. Using default bucket");
			bucketBase="appvanceivy";
		}
		
		try {
			Properties creds;

			if (finalCredentials != null && new File(finalCredentials).exists()) {
				creds = new Properties();

				try (FileInputStream fis = new FileInputStream(finalCredentials)) {
					creds.load(fis);
				}
			} else {
				creds = System.getProperties();
			}

			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");
			S3Client s3 = new S3Client(accessKey, secretAccessKey);


			StringBuilder sb = new StringBuilder();
			HashSet<String> branches = findBranches(s3);
			// The branch template is read once and reused for every branch.
			String branchTemplate = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ivy/BuildTemplate.html"));

			// master's section is placed first; the other branches follow in HashSet order, which
			// is unspecified.
			if (branches.contains("master")) {
				sb.append(addBuildVersion(branchTemplate, "master", s3));
				branches.remove("master");
			}

			for (String branch : branches) {
				sb.append(addBuildVersion(branchTemplate, branch, s3));
			}
			String template = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ivy/ProjectDashboardTemplate.html"));
			template = template.replace("BRANCHESTEMPLATE", sb.toString());
			template = template.replace("PROJECTNAME", projectName);
			// The page is written to a temp file and then uploaded as Dashboard.html under
			// projects/<projectName>; getBytes uses the platform default charset.
			File temp = File.createTempFile("temp", ".html");
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(template.getBytes());
			fos.close();
			s3.addFile(bucketBase+"/"+"projects"+"/"+projectName, temp, "Dashboard.html");
			temp.delete();
			temp.deleteOnExit();

		}catch (Exception e) {
			// Any exception from reading credentials, the templates or S3 is wrapped so the Ant
			// build fails.
			throw new BuildException(e);
		}
	}
}
