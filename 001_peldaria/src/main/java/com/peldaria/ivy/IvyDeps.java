/*
 * Fetches one dependency from the bucket into a local folder and keeps that folder in step with a
 * published file list. execute resolves the folder and defaults, then looks under
 * projects/dependency/branch/version for an ivy object, saved as dependency.jar, and an ivy.deps
 * list, handed to downloadFolder. Local copies are compared by MD5 and fetched only when missing
 * or different. The artifact field links the two steps: it is set before downloadFolder runs so
 * the jar survives its pruning of unlisted files. Optional report.html and report.json objects are
 * copied alongside.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class IvyDeps extends Task {

	
	private String credentials;	
	private String dependency;
	private String branch;
	private String folder;
	private String version;	
	private String bucketBase;
	private Boolean showDetails = false;
	private File artifact;

	public void setCredentials(String prop) {
		// Resolved against the project base directory as soon as the attribute is set, unlike
		// folder, which is resolved in execute.
		this.credentials = getProject().getBaseDir().getAbsolutePath() + "/" + prop;

	}

	public void setBucketBase(String theBucket) {
		this.bucketBase = theBucket;
	}
	
	public void setBranch(String theBranch) {
		this.branch = theBranch;
	}
	
	
	public void setDependency(String theDep) {
		this.dependency = theDep;
	}
	
	public void setFolder(String theFolder) {
		this.folder = theFolder;
	}	

	public void setVersion(String theBN) {
		this.version = theBN;
	}
	
	public void setShowDetails(Boolean showDetails) {
		this.showDetails = showDetails;
	}
       
    private void printIfShowDetails(String message) {
            if (showDetails) System.out.println(message);
    }

	/**
	 * Both paths are made absolute and normalized, so a name such as ../x is rejected;
	 * Path.startsWith compares whole name elements, so a sibling like lib2 does not count as
	 * inside lib.
	 */
	private boolean isInsideFolder(File file) {
		Path base = new File(folder).toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	/**
	 * Each deps entry is "relativeName=md5", where an md5 of "/" marks a directory; local files
	 * not named in the list are deleted afterwards, but for the single artifact fetched before.
	 */
	public void downloadFolder(S3Client s3, String[] deps) throws Exception {

		// A snapshot of existing paths is taken first; every path a deps entry names is crossed
		// off, and whatever remains is deleted at the end.
		new File(folder).mkdirs();
		ArrayList<String> lstFiles = new ArrayList<String>();
		getAllFiles(new File(folder),lstFiles);
		if (artifact != null) lstFiles.remove(artifact.getAbsolutePath());

		printIfShowDetails(".. Current files on folder .. ||"+folder);
		for (String currentFile : lstFiles) {
			printIfShowDetails(" -- "+currentFile);
		}
		printIfShowDetails(".. end of current files ..");
		
		for (String entry : deps) {
			// Splits at the first '=', so a file name cannot contain one; an entry with no '='
			// makes substring throw and aborts the task.
			String fileName = entry.substring(0, entry.indexOf("="));
			String fileId = entry.substring(entry.indexOf("=") + 1);
			File depsFile = new File(folder + File.separator + fileName);
			if (!isInsideFolder(depsFile)) {
				throw new Exception("Invalid file name in dependency list: " + fileName);
			}
			// Crossed off before any download, so a listed file is kept whether or not its content
			// changes.
			lstFiles.remove(depsFile.getAbsolutePath());
			if (fileId.equals("/")) {
				depsFile.mkdir();
			} else {
				if (depsFile.exists() == true) {
				    String md5FileFromLocal = MD5Checksum.getMD5Checksum(depsFile.getCanonicalPath());
				    if ((!md5FileFromLocal.equalsIgnoreCase(fileId))){
				    	printIfShowDetails("File Exists | Updating file "+depsFile.getCanonicalPath()+" MD5 not equals || md5FileFromS3: {"+fileId+"} || md5FileFromLocal: {"+md5FileFromLocal+"}");
				    	// Dependency files are fetched from the dependencies prefix keyed by their
				    	// MD5 rather than their name; the key only forms correctly when bucketBase
				    	// ends with '/'.
				    	s3.getFile(bucketBase + "dependencies", fileId, depsFile);
				    } else {
				    	printIfShowDetails("File Exists | Ignoring file "+depsFile.getCanonicalPath()+" MD5 equals || md5FileFromS3: {"+fileId+"} ");
				    }
				    
				} else {
					printIfShowDetails("File not Exists | Getting new file "+depsFile.getCanonicalPath());
					s3.getFile(bucketBase + "dependencies", fileId, depsFile);
				}
			}
		}
		
		printIfShowDetails(".. Current files on folder that has to be removed .. ||"+folder);
		// Leftovers include both directories and files, directories listed before their contents;
		// a directory is removed with everything in it, and a delete that fails is retried at JVM
		// exit.
		for (String currentFile : lstFiles) {
			File objDelete = new File(currentFile);
			if (objDelete.isDirectory())
				deleteFolder(objDelete);
			else {
				if (!objDelete.delete())
					objDelete.deleteOnExit();
			 }		
			printIfShowDetails(" -- "+currentFile);			
		}		
		printIfShowDetails(".. end of current files ..");
		
	}
	
	/**
	 * Deletes children before the folder itself, since File.delete cannot remove a non-empty
	 * directory; each failed delete falls back to deleteOnExit.
	 */
	public void deleteFolder(File folder) {
	       File[] files = folder.listFiles();
	       if(files!=null) { //listFiles returns null when the folder cannot be read
	           for(File f: files) {
	               if(f.isDirectory()) {
	                   deleteFolder(f);
	               } else {
	                   if (!f.delete())
	                       f.deleteOnExit();
	               }
	           }
	       }
	       if (!folder.delete())
	           folder.deleteOnExit();
	   }

	/**
	 * Adds each directory before recursing into it, and each regular file, as absolute path
	 * strings.
	 */
	private void getAllFiles(File curDir, ArrayList<String> paths) {
	    File[] filesList = curDir.listFiles();
	    for(File f : filesList){
	        if(f.isDirectory()){
	        	paths.add(f.getAbsolutePath());
	        	getAllFiles(f,paths);
	        }	        
	            
	        if(f.isFile()){
	        	paths.add(f.getAbsolutePath());	        
	        }	
	    }
	}
	
	
	public void execute() throws BuildException {

		if (dependency ==null) {
			throw new BuildException("Dependency should not be null");
		}
		
		if (folder ==null) {
			throw new BuildException("Please define folder");
		}
		
		// From here on folder is an absolute path under the project base directory.
		folder = getProject().getBaseDir().getAbsolutePath() + File.separator + folder;

		if (bucketBase==null) {			
			System.err.println("Bucket not set. Using default bucket");
			// Unlike the other tasks, this default ends with '/', because the keys below are built
			// by plain concatenation such as bucketBase + "projects".
			bucketBase = "appvanceivy/";						
		}
		
		if (branch==null) {			
			System.err.println("Info: Branch not set for " + dependency +  " using master.");
			branch = "master";						
		} else {
			System.err.println("Info: In " + dependency +  " using branch " + branch);
		}
		

		if (version==null) {			
			System.err.println("Info: Version not set for " + dependency + " using latest.");
			version = "latest";
		}
		

		//Open properties and get user/pass for S3.
		try {

			Properties creds;
			if (credentials != null  && (new File(credentials)).exists()) {
				creds = new Properties();
				try (FileInputStream fis = new FileInputStream(credentials)) {
					creds.load(fis);
				}
			} else {
				creds = System.getProperties();
			}			

			File theFolder = new File(folder);
			theFolder.mkdirs();
			folder = theFolder.getAbsolutePath();
			if (!theFolder.isDirectory()) {
				throw new BuildException("Unable to create folder for " + dependency);
			}


			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");												
			S3Client s3 = new S3Client(accessKey, secretAccessKey);

			// Example: bucketBase b/, dependency core, no branch or version gives
			// b/projects/core/master/latest.
			String bucket = bucketBase + "projects"+"/"+dependency+"/"+branch+"/"+version;

			boolean found = false;

			// The ivy object is handled before ivy.deps so that artifact is already set when
			// downloadFolder prunes the folder.
			if (s3.fileExists(bucket, "ivy")) {
			    // The remote MD5 is compared case-insensitively with the local file's, and the jar
			    // is downloaded only when it is absent or differs.
			    String md5FileFromS3 = s3.fileGetMD5(bucket, "ivy");
				File depsFile = new File(folder + File.separator + dependency + ".jar");
				artifact = depsFile;
				if (depsFile.exists() == true) {
				    String md5FileFromLocal = MD5Checksum.getMD5Checksum(depsFile.getCanonicalPath());
				    if ((!md5FileFromLocal.equalsIgnoreCase(md5FileFromS3))){
				    	printIfShowDetails("File Exists | Updating file "+depsFile.getCanonicalPath()+" is different MD5 || md5FileFromS3: {"+md5FileFromS3+"} || md5FileFromLocal: {"+md5FileFromLocal+"}");
				    	s3.getFile(bucket, "ivy", depsFile);
				    } else {
				    	printIfShowDetails("File Exists | Ignoring file "+depsFile.getCanonicalPath()+" is same MD5");
				    }
				} else {
					printIfShowDetails("File not Exists | Getting new file "+depsFile.getCanonicalPath());
					s3.getFile(bucket, "ivy", depsFile);
				}			
				found = true;
			} 
			if (s3.fileExists(bucket, "ivy.deps")) {												
				File temp = File.createTempFile("temp", "temp");
				s3.getFile(bucket, "ivy.deps", temp);
				String files = StreamUtils.readStream(temp);
				temp.delete();
				temp.deleteOnExit();
				// Lines are split on \n only, and String.split drops trailing empty strings, so a
				// final newline adds no entry.
				downloadFolder(s3, files.split("\n"));
				found = true;
			} 
			// Having neither ivy nor ivy.deps fails the build; the two reports below are optional.
			if (!found) {
				throw new Exception("Dependency not found: " +dependency);
			}	
			
			if (s3.fileExists(bucket, "report.html")) {			
				// The HTML report name carries dependency and version, e.g.
				// core.latest.report.html, while report.json keeps a fixed name.
				s3.getFile(bucket, "report.html", new File(folder+"/"+dependency+"."+version+".report.html"));
			}

			if (s3.fileExists(bucket, "report.json")) {			
				s3.getFile(bucket, "report.json", new File(folder+"/"+ "report.json"));
			}
			
		} catch (Exception e) {
			
			throw new BuildException(e);
		}

	}

}
