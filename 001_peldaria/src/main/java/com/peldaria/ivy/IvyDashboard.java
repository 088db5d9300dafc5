/*
 * Builds an HTML dashboard of test results for every branch found under the projects/ prefix of a
 * bucket and uploads it as Dashboard.html. execute reads credentials, collects branch names
 * through findBranches, fills one copy of the branch template per branch with addBranch, and
 * splices them into the dashboard template. Each branch section gets one table row per project
 * that has either a report.json or an ivy or ivy.deps object in that branch's latest folder.
 * bucketBase is defaulted by whichever public entry point runs first, and each entry point builds
 * its own S3Client.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class IvyDashboard extends Task {

	
	private String credentials;
	private String bucketBase;

	public void setCredentials(String prop) {
		this.credentials = prop;

	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}

	
		
	/**
	 * Credentials come from a properties file at the base directory plus the credentials attribute
	 * when that file exists, otherwise from JVM system properties; both keys are read from the
	 * same source, so a file lacking one key does not fall back to system properties for it.
	 */
	public HashSet<String> findBranches() throws Exception {
		
		if (bucketBase==null) {			
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = "appvanceivy";						
		}			

		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials=baseDir+credentials;									
		
		Properties creds;
		if (finalCredentials != null  && (new File(finalCredentials)).exists()) {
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
		return findBranches(s3);

	}
	
	/**
	 * Walks two levels, each project folder under projects/ and then each branch folder inside it,
	 * keeping only the last path element; the set merges a branch name shared by several projects
	 * into one entry.
	 */
	private HashSet<String> findBranches(S3Client s3) {
		
		HashSet<String> branches = new HashSet<String>();
		for (String projects : s3.listFolders(bucketBase,  "projects/")) {			
			for (String branch : s3.listFolders(bucketBase, projects)) {				
				branches.add(nameOnly(branch));									
			}
		}
		return branches;
	}

	/**
	 * Strips the trailing slash and keeps the text after the last remaining one, e.g.
	 * projects/web/dev/ becomes projects/web/dev and then dev; the input must end with a
	 * separator.
	 */
	private String nameOnly(String nameOnly) {
		nameOnly = nameOnly.substring(0, nameOnly.length()-1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/")+1);		
		return nameOnly;
	}
	
	private String addBranch(String branchTemplate, String branch, S3Client s3) throws Exception {
		StringBuilder sb = new StringBuilder();
		
		
		for (String projects : s3.listFolders(bucketBase,  "projects/")) {
			String nameOnly = nameOnly(projects);
			
			String file = projects+branch+"/latest/report.json";			
			String html = projects+branch+"/latest/report.html";
			if (s3.fileExists(bucketBase, file)) {
												
				File tempFile = File.createTempFile("tepm", ".json");
				s3.getFile(bucketBase, file, tempFile);
				String content = StreamUtils.readStream(tempFile);
				tempFile.delete();
				tempFile.deleteOnExit();
				JSONObject obj = new JSONObject (content);
				
				sb.append("<tr><th>");				
				sb.append("<a href='").append(nameOnly).append("/Dashboard.html'>").append(nameOnly).append("</a></th><th>");
				int success = obj.getInt("success");
				int failures = obj.getInt("failures");
				int skipped = obj.getInt("skipped");
				sb.append(success).append("</th><th>");
				sb.append(failures).append("</th><th>");
				sb.append(skipped).append("</th><th>");				
				
				// Total is a double so the division is floating point, e.g. 7 success, 2 failures,
				// 1 skipped gives 700 / 10.0 = 70; with no tests the rate stays 0 instead of
				// dividing by zero.
				double total = success + failures + skipped;
				int successRate = 0;
				if (total == 0) {				
				} else {
					successRate = (int)(success * 100 / total);
				}
				
				sb.append(successRate).append(" %").append("</th><th>");				
				sb.append(obj.get("tested")).append("</th><th>");				
				sb.append(obj.get("nottested")).append("</th><th>");								
				
				if (obj.has("buildNumber")) {
					sb.append(obj.get("buildNumber")).append("</th><th>");	
				} else {
					sb.append("</th><th>");
				}
				
						
				// The Details link is relative to Dashboard.html in the projects folder, so
				// project/branch/latest/report.html points at the same object this check looks
				// for.
				if (s3.fileExists(bucketBase, html)) {
					sb.append("<a href='").append(nameOnly).append("/").append(branch).append("/latest/report.html'>Details</a>").append("</th></tr>");		
				} else {
					sb.append("</th></tr>");
				}			
				
			} else if (s3.fileExists(bucketBase, projects+branch+"/latest/ivy") || s3.fileExists(bucketBase, projects+branch+"/latest/ivy.deps")) {
				sb.append("<tr><th>").append(nameOnly).append("</th></tr>");	
			}
			
		}
		
		branchTemplate = branchTemplate.replace("THEBRANCH", branch);	
		branchTemplate = branchTemplate.replace("TABLELIST", sb.toString());	
		return branchTemplate;
	}
	
	
	public void execute() throws BuildException {

		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";
		String finalCredentials=baseDir+credentials;			

		if (bucketBase==null) {			
			System.err.println("Bucket not set. Using default bucket");
			bucketBase = "appvanceivy";						
		}			
		
		try {

			Properties creds;
			if (finalCredentials != null  && (new File(finalCredentials)).exists()) {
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
			
			String branchTemplate = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ivy/BranchTemplate.html"));			
			// master is rendered first; the remaining branches follow in HashSet iteration order,
			// which is unspecified.
			if (branches.contains("master")) {
				sb.append(addBranch(branchTemplate, "master", s3));
				branches.remove("master");
			}
			for (String branch : branches) {
				sb.append(addBranch(branchTemplate, branch, s3));							
			}

			String template = StreamUtils.readStream(getClass().getResourceAsStream("/com/peldaria/ivy/DashboardTemplate.html"));
			template = template.replace("BRANCHESTEMPLATE", sb.toString());
			File temp = File.createTempFile("temp", ".html");
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(template.getBytes());
			fos.close();
			// The dashboard goes under the projects folder of the bucket, so the relative links
			// written in each row resolve from there.
			s3.addFile(bucketBase+"/"+"projects", temp, "Dashboard.html");						
			temp.delete();
			temp.deleteOnExit();			
			
		} catch (Exception e) {			
			throw new BuildException(e);			
		}
		
	}
	


}
