/*
 * Builds a project dashboard page from the folder layout in an S3 bucket and uploads it back to
 * that bucket. execute resolves AWS keys, either from a properties file under the Ant base
 * directory or from the JVM system properties, and hands an S3Client to createDashboard. The
 * branches are the folders under projects/<projectName>/, and the builds are the folders under
 * each branch. Each branch is rendered into supportFiles/BuildTemplate.html, and the results are
 * joined into supportFiles/ProjectDashboardTemplate.html. bucketBase falls back to DefaultBucket
 * when unset, and every S3 path below is built from it.
 */
package com.peldaria.blueprint;

import com.peldaria.ivy.S3Client;
import com.peldaria.ivy.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Main Ant Task
 *
 */
public class BlueprintDashboard extends Task {

	/**
	 * Top-level prefix in the bucket; the layout read and written is
	 * projects/<projectName>/<branch>/<build>/.
	 */
	public final static String Projects = "projects";
	public final static String DefaultBucket = "blueprint-report";
	/**
	 * Branch name that createDashboard places first on the dashboard.
	 */
	public final static String Master = "master";
	
	/////////////ANT ATTRIBUTES
	private String credentials;
	private String projectName;	
	private String file;
	private String branch;
	private String buildNumber;
	private String folder;
	/**
	 * Bucket used for listing and upload; execute, findBranches() and findBuildVesions replace
	 * null with DefaultBucket before any S3 call.
	 */
	private String bucketBase;
	
	private static final String FOLDER = "supportFiles";
	//////////////
	
	public void setFolder(String theDeps) {
		this.folder = theDeps;
	}	
	
	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}	
	
	public void setCredentials(String prop) {
		this.credentials = prop;
	}
	
	public void setBranch(String theBranch) {
		this.branch = theBranch;
	}
	
	public void setprojectName(String theProject) {
		this.projectName = theProject;
	}
	
	public void setFile(String theDist) {
		this.file = theDist;
	}
	
	public void setBuildNumber(String theBN) {
		this.buildNumber = theBN;
	}	
	
	@Override
	public void execute() throws BuildException {		
		if (projectName == null) {
			throw new BuildException("Project should not be null");
		}
		System.out.println("Project Name: "+projectName);
		
		if (this.bucketBase == null ) {
			System.err.println("Bucket not set. Using default bucket");
			this.bucketBase = DefaultBucket;
		}
		
		// The credentials attribute is a path relative to the Ant project base directory, so it is
		// joined to the absolute base dir plus a trailing slash.
		String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";		
		String finalCredentials = baseDir + this.credentials;
		
		
		try {			
			//AWS Credentials		
			
			Properties creds;
			// When the properties file is absent, the keys AWS_ACCESS_KEY_ID and
			// AWS_SECRET_ACCESS_KEY are read from JVM system properties instead, so they can be
			// passed with -D.
			if (finalCredentials != null && new File(finalCredentials).exists()) {
				creds = new Properties();
				try (FileInputStream fis = new FileInputStream(finalCredentials)) {
					creds.load(fis);
				}
			} else {
				creds = System.getProperties();
			}
			if (creds == null) {
				System.out.println("ERROR: AWS Credentials are required");
			}
			
			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");	
			S3Client s3 = new S3Client(accessKey, secretAccessKey);
			
			this.createDashboard(baseDir, s3);
		} catch (IOException ex) {
			Logger.getLogger(BlueprintDashboard.class.getName()).log(Level.SEVERE, null, ex);
		} catch (Exception ex) {
			Logger.getLogger(BlueprintDashboard.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	
	/**
	 * Reads both HTML templates from <dir>supportFiles/, where dir must end with a separator as
	 * execute supplies it.
	 */
	public void createDashboard(String dir,  S3Client s3 ) throws Exception {
		StringBuilder sb = new StringBuilder();
		HashSet<String> branches = findBranches( s3);
		
		String branchTemplate = StreamUtils.readStream(new FileInputStream(dir+FOLDER+ "/BuildTemplate.html"));
		// HashSet order is unspecified, so master is emitted first and then removed to avoid
		// rendering it twice; the other branches follow in set order.
		if (branches.contains(Master)) {			
			sb.append(addBuildTemplate(branchTemplate, Master, s3));	
			branches.remove(Master);
		}
		
		for (String branch: branches) {
			sb.append(addBuildTemplate(branchTemplate, branch, s3));	
		}
		
		String template = StreamUtils.readStream(new FileInputStream(dir+FOLDER+ "/ProjectDashboardTemplate.html"));
		// BRANCHESTEMPLATE and PROJECTNAME are literal placeholders in the template, and every
		// occurrence is replaced.
		template = template.replace("BRANCHESTEMPLATE", sb.toString());
		template=template.replace("PROJECTNAME",projectName);
		
		// The page is staged in a temp file because S3Client.addFile takes a File, then uploaded
		// under the fixed key name ProjectDashboardTemplate.html.
		File temp = File.createTempFile("temp", ".html");						
		FileOutputStream fos = new FileOutputStream(temp);
		fos.write(template.getBytes());
					
		System.out.println("Upload ProjectDashboardTemplate.html to s3:"
				+ bucketBase + "/" + Projects + "/" + projectName);
		s3.addFile(bucketBase + "/" + Projects + "/" + projectName,
						temp, "ProjectDashboardTemplate.html");

		temp.delete();
		// deleteOnExit still schedules removal at JVM exit if the immediate delete above did not
		// remove the file.
		temp.deleteOnExit();
		
	}

	/**
	 * Emits one tbody per build folder of the branch, and links to
	 * branch/build/BlueprintReport.html only when that object exists in S3. The link is relative
	 * to the dashboard's own folder.
	 */
	private String addBuildTemplate(String branchTemplate, String branch, S3Client s3) throws Exception {
		StringBuilder sb = new StringBuilder();
			

		ArrayList<String> builds = findBuildVersion( branch, s3);
		for (String buildVersion : builds) {
			sb.append("<tbody>\n");
			sb.append("<tr>\n<td>").append(buildVersion).append("</td><td>");
			
			if (s3.fileExists(bucketBase + "/" + Projects + "/"
				+ projectName+"/"+branch+"/"+buildVersion,"BlueprintReport.html" )) {
				sb.append("<a href='").append(branch+"/"+buildVersion+"/BlueprintReport.html").append("'>Details</a>")
						.append("</th></tr>");
			} else {	
				sb.append("</th></tr>");	
			}
		}
		sb.append("</tbody>");

		// The replacements run on a local copy of the shared template string, so each branch
		// starts from the unfilled template.
		branchTemplate=branchTemplate.replace("PROJECTNAME",projectName);
		branchTemplate=branchTemplate.replace("THEBRANCH",branch);
		branchTemplate=branchTemplate.replace("TABLELIST", sb.toString());
		
		return branchTemplate;
	}
	
	
	
	/**
	 * Public entry point that repeats execute's bucket defaulting and credential lookup, so it can
	 * be called without running execute first.
	 */
	public HashSet<String> findBranches() throws Exception {
		
		if (this.bucketBase == null ) {
			System.err.println("Bucket not set. Using default bucket");
			this.bucketBase = DefaultBucket;
		}
		
		String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";			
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
		return findBranches( s3);
	}
	private HashSet<String> findBranches( S3Client s3) {
	
		HashSet<String> branches = new HashSet<String>();
		System.out.println("List S3 bucket: "+bucketBase+ "  path:"+ Projects+"/"+projectName+"/");
		for (String branch:s3.listFolders(bucketBase,
				Projects+"/"+projectName+"/")) {
			// Each listed entry is reduced to its last path segment, e.g. projects/Demo/master/
			// becomes master.
			branches.add(nameOnly(branch));
			
		}
		return branches; 
	}
	
	
	/**
	 * Same credential resolution as findBranches(), then lists the build folders of one branch.
	 */
	public ArrayList<String> findBuildVesions(String branch) throws Exception {
		
		if (this.bucketBase == null ) {
			System.err.println("Bucket not set. Using default bucket");
			this.bucketBase = DefaultBucket;
		}
		
		String baseDir = getProject().getBaseDir().getAbsolutePath()+"/";			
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

	private ArrayList<String> findBuildVersion( String branch, S3Client s3) {
		ArrayList<String> versions = new ArrayList<String>();
		for (String buildVersion:s3.listFolders(bucketBase,
				Projects+"/"+projectName +"/"+branch)) {
			versions.add(nameOnly(buildVersion));
		}
		return versions;
	}
	
	
	
	/**
	 * Drops the final character, which is expected to be a trailing separator, then keeps the text
	 * after the last slash. Example: "projects/Demo/master/42/" gives "projects/Demo/master/42",
	 * then "42". An empty string makes substring throw.
	 */
	private String nameOnly(String nameOnly) {
		String name = nameOnly.substring(0,nameOnly.length()-1);
		name =name.substring(name.lastIndexOf("/")+1);
		return name;
	}		

}
