/*
 * Defines an Ant task that hands a build's outputs to S3Client. execute checks the attributes Ant
 * has set, prefixes relative paths with the project base directory, and takes AWS keys from a
 * properties file or from system properties. It then stores the file, the HTML report and the
 * updated JSON report under both a latest prefix and a build-number prefix. In folder mode it
 * instead passes each dependency file to S3Client with its MD5 sum and stores a manifest of
 * relative paths and sums.
 */
package com.peldaria.ivy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.json.JSONObject;

public class Ivy extends Task {

	public static final String Dependencies = "dependencies";
	public static final String Projects = "projects";
	public static final String DefaultBucket = "appvanceivy";
	public static final String Master = "master";
	
	/**
	 * Ant fills these from task attributes through the setters below; setProject sets projectName.
	 * Paths stay relative until execute prefixes them with the base directory.
	 */
	private String file, folder, projectName, buildNumber, credentials, report, branch, bucketBase, jsonReport;

	public void setFolder(String theDeps) {
		folder = theDeps;
	}

	public void setBucketBase(String theBucket) {
		bucketBase = theBucket;
	}

	public void setCredentials(String prop) {
		credentials = prop;
	}

	public void setReport(String theRes) {
		report = theRes;
	}
	
	public void setJsonReport(String theRes) {
		jsonReport = theRes;
	}

	public void setBranch(String theBranch) {
		branch = theBranch;
	}

	public void setProject(String theProject) {
		projectName = theProject;
	}

	public void setFile(String theDist) {
		file = theDist;
	}

	public void setBuildNumber(String theBN) {
		buildNumber = theBN;
	}

	/**
	 * Walks the tree depth first and writes manifest lines: a file gives path plus name, =, then
	 * its MD5, while a directory gives path plus name followed by =/ and then its children under
	 * that path and a slash. Example: folder lib holding a.jar yields lib=/ then lib/a.jar=
	 * followed by the sum. Each file also goes to addIfRequired under bucketBase plus
	 * dependencies.
	 */
	private void addFiles(S3Client s3, File theFile, StringBuilder sb, String path) throws Exception{

		if (theFile.isFile()) {
			String md5 = MD5Checksum.getMD5Checksum(theFile.getPath());
			s3.addIfRequired(bucketBase+Dependencies, theFile,md5);
			String dependency = path + theFile.getName() + "=" + md5 + "\n";
			sb.append(dependency);
		}

		if (theFile.isDirectory()) {
			String newPath = path + theFile.getName();
			sb.append(newPath).append("=").append("/\n");
			for (File childFile : theFile.listFiles()) {
				addFiles(s3,childFile, sb, newPath + "/");
			}
		}

	}

	/**
	 * Writes the manifest for every entry of folder into a temporary file, which the caller stores
	 * and then deletes. Throws BuildException when folder is not a directory.
	 */
	private File getDependencies(S3Client s3) throws BuildException,Exception {
		StringBuilder sb = new StringBuilder();
		File fullDepsPath = new File(folder);
		if (!fullDepsPath.isDirectory()) {
			throw new BuildException("Folder " + fullDepsPath + " doesn't exist");
		}
		for (File childFile : fullDepsPath.listFiles()) {
			addFiles(s3,childFile, sb,"");
		}
		File temp = File.createTempFile("temp", "temp");	
		FileOutputStream fos = new FileOutputStream(temp);
		fos.write(sb.toString().getBytes());
		fos.close();
		return temp;		
	}

	public void execute() throws BuildException {
		if (projectName == null) {
			throw new BuildException("Project should not be null");
		}

		if (buildNumber == null) {
			throw new BuildException("Build Number should not be null");
		}

		// Exactly one of file and folder must be set: file mode stores an artifact, folder mode
		// stores a dependency manifest.
		if (file == null && folder == null) {
			throw new BuildException("Both file and folder are null. Please add any.");
		} else {
			if (file != null && folder != null) {
				throw new BuildException("Both file and folder are set. Only set one");
			}
		}

		if (branch == null) {
			branch = Master;
			System.err.println("Branch is not set. Using " + branch);
		}

		if (bucketBase == null) {
			System.err.println("Bucket not set. Using default bucket");
			// bucketBase is joined directly to dependencies and projects, so it needs its own
			// trailing slash, as the default is given here.
			bucketBase = DefaultBucket+"/";
		} 

		// Convert path
		String baseDir = getProject().getBaseDir().getAbsolutePath() + "/";

		if ( file != null) {
			file = baseDir + file;
		} else {
			folder = baseDir + folder;
		}

		credentials = baseDir + credentials;

		try  {
			Properties creds;
			// Properties from the credentials file take precedence; otherwise the AWS keys are
			// read from JVM system properties.
			if (credentials != null && new File(credentials).exists()) {
				creds = new Properties();
				try (FileInputStream fis = new FileInputStream(credentials)) {
					creds.load(fis);
				}
			} else {
				creds = System.getProperties();
			}

			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds.getProperty("AWS_SECRET_ACCESS_KEY");

			S3Client s3 = new S3Client(accessKey, secretAccessKey);

			// Example: bucket b/, project p and branch master give b/projects/p/master/. Each
			// artifact is then passed twice, with latest and with the build number appended.
			String fullpath = bucketBase + Projects + "/" + projectName + "/" + branch + "/";

			// md5 stays null in folder mode, so the JSON report gets a hash only when a file is
			// published.
			String md5 =null;
			if (file != null) {
				File theFile = new File(file);
				md5 =MD5Checksum.getMD5Checksum(theFile.getPath());
				s3.addFile(fullpath + "latest", theFile, "ivy");
				s3.addFile(fullpath + buildNumber, theFile, "ivy");			
			}

			if (report != null) {
				report = baseDir + report;
				s3.addFile(fullpath + buildNumber, new File(report), "report.html");
				s3.addFile(fullpath + "latest", new File(report), "report.html");

			} else {
				System.err.println("Info: report file for " + projectName + " not added.");
			}
			
			// The JSON report is rewritten in place with buildNumber, branch and, if present, hash
			// before it is stored; HtmlReportGenerator's dependency table reads branch and
			// buildNumber from such report.json files.
			if (jsonReport != null) {
				jsonReport = baseDir + jsonReport;
				File jsonReportFile = new File(jsonReport);
				JSONObject obj = new JSONObject(StreamUtils.readStream(jsonReportFile));
				obj.put("buildNumber",buildNumber);
				obj.put("branch",branch);
				if (md5 != null){
					obj.put("hash",md5);
				}
				FileOutputStream fos = new FileOutputStream(jsonReportFile);
				fos.write(obj.toString().getBytes());
				fos.close();
				s3.addFile(fullpath + "latest", jsonReportFile, "report.json");
				s3.addFile(fullpath + buildNumber, jsonReportFile, "report.json");
			} else {
				System.err.println("Info: JSON Report file for " + projectName + " not added.");
			}

			if (folder != null) {
				File deps = getDependencies(s3);
				s3.addFile(fullpath + "latest", deps, "ivy.deps");
				s3.addFile(fullpath + buildNumber, deps, "ivy.deps");
				// delete removes the temporary manifest at once; deleteOnExit still schedules
				// removal at exit if that delete did not succeed.
				deps.delete();
				deps.deleteOnExit();
			}

		} catch (Exception e) {
			// Any I/O, JSON or storage failure is wrapped so that Ant reports it as a build
			// failure.
			throw new BuildException(e);
		}
	}
}
