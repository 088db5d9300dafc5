/*
 * Removes old build folders of one project branch from the bucket, keeping the newest keep of
 * them. execute checks projectName, branch and keep, builds an S3Client from a credentials file or
 * system properties, lists build folders in time order through findBuilds, and deletes each one
 * past the first keep. The latest folder is filtered out, so it is never counted or deleted. The
 * public findBuilds and findBuildVesions entry points repeat the credential lookup and default the
 * bucket on their own.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class IvyHouseKeeping extends Task {

	private String branch;	
	private String credentials;
	private String bucketBase;
	private String projectName;
	/**
	 * -1 marks keep as unset; execute rejects any value below 1, so callers must set it.
	 */
	private int keep = -1;

	public void setBranch(String branch) {
		this.branch = branch;

	}

	public void setKeep(int keep) {
		this.keep = keep;

	}
	
	public void setCredentials(String prop) {
		this.credentials = prop;

	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}
	
	public void setProjectName(String theProject) {
		this.projectName = theProject;
	}
	
	
				
	public ArrayList<String> findBuilds() throws Exception {
		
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
		return findBuilds(s3);

	}
	
	private ArrayList<String> findBuilds(S3Client s3) {
		
		ArrayList<String> versions = new ArrayList<String>();
		// listIvyFoldersByTime adds the trailing "/" to the prefix, so "dev" does not take in
		// "dev2".
		for (String buildNumber : s3.listIvyFoldersByTime(bucketBase,  "projects/"+projectName+"/"+ branch)) {			
		
			// Entries are full folder paths ending in '/', so the latest folder is matched by its
			// suffix.
			if (!buildNumber.endsWith("/latest/")) versions.add(buildNumber);
		}
		
		return versions;
	}


	public ArrayList<String> findBuildVesions(String branch) throws Exception {
	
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
		return findBuildVersion(branch, s3);
	
	}
	
	private ArrayList<String> findBuildVersion(String branch, S3Client s3) {
		
		ArrayList<String> versions = new ArrayList<String>();
		// Each result is reduced to its last segment with nameOnly, e.g. projects/app/dev/42/
		// becomes 42; the latest folder is not filtered here.
		for (String buildVersion : s3.listIvyFoldersByTime(bucketBase, "projects/" + projectName + "/" +branch+"/")) {			

			versions.add(nameOnly(buildVersion));										
		}
		
		return versions;
	}

	
	/**
	 * Drops the trailing character and keeps what follows the last remaining '/'; the input must
	 * not be empty.
	 */
	private String nameOnly(String nameOnly) {
		nameOnly = nameOnly.substring(0, nameOnly.length()-1);
		nameOnly = nameOnly.substring(nameOnly.lastIndexOf("/")+1);		
		return nameOnly;
	}
	
	/**
	 * file is a folder path as returned by findBuilds, passed through unchanged.
	 */
	public void delete(String bucket, String file, S3Client s3) throws Exception {
		
		s3.deleteFolder(bucket, file);
		
	}	

	public void execute() throws BuildException {

		if (projectName ==null) {
			throw new BuildException("Project should not be null");
		}

		if (branch ==null) {
			throw new BuildException("Branch should not be null");
		}
		
		if (keep < 1) {
			throw new BuildException("Keep should be a positve integer.");
		}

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
			// Example: keep 3 with five builds deletes indices 3 and 4, the two oldest; when keep
			// is at or above the count, nothing is deleted.
			ArrayList<String> builds =findBuilds(s3);			
			int length=builds.size();
			// builds come newest first; everything past the first "keep" entries is removed
			for(int i=keep; i<length; i++){
				// Any failure stops the loop, leaving earlier deletions in place, and is rethrown
				// as a BuildException.
				delete(bucketBase, builds.get(i), s3);
			}
			
		} catch (Exception e) {			
			throw new BuildException(e);			
		}
	}
}
