/*
 * Ant task that uploads a build's optional report files (two CSV reports, two JSON reports and one
 * HTML report) to S3 through S3Client. execute checks the required project name and build number,
 * fills in defaults for branch and bucket, and loads AWS keys. It then sends each configured
 * report twice, into a folder named after the build number and into a latest folder, both under
 * bucketBase/projects/<project>/<branch>/. Each report is stored under a fixed file name whatever
 * its local name.
 */
package com.peldaria.blueprint;

import com.peldaria.ivy.MD5Checksum;
import com.peldaria.ivy.S3Client;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class UploadReportToS3 extends Task {

	/**
	 * Path segment placed between the bucket base and the project name in every upload folder.
	 */
	public static final String Projects = "projects";
	/**
	 * Used with a "/" appended when no bucketBase is given.
	 */
	public static final String DefaultBucket = "blueprint-report";
	public static final String Master = "master";
	private String credentials;
	private String projectName;
	private String file;
	private String branch;
	private String buildNumber;
	private String folder;
	private String smokeTestReport;
	private String blueprintReport;
	private String responseTimeReport;
	private String smokeTestJson;
	private String responseTimeJson;
	private String bucketBase;

	public void setFolder(String theDeps) {
		folder = theDeps;
	}

	public void setBucketBase(String theBucket) {
		bucketBase = theBucket;
	}

	public void setCredentials(String prop) {
		credentials = prop;
	}

	public void setsmokeTestReport(String theRes) {
		smokeTestReport = theRes;
	}

	public void setresponseTimeReport(String theRes) {
		responseTimeReport = theRes;
	}

	public void setblueprintReport(String theRes) {
		blueprintReport = theRes;
	}

	public void setsmokeTestJson(String theRes) {
		smokeTestJson = theRes;
	}

	public void setresponseTimeJson(String theRes) {
		responseTimeJson = theRes;
	}

	public void setBranch(String theBranch) {
		branch = theBranch;
	}

	public void setprojectName(String theProject) {
		projectName = theProject;
	}

	public void setFile(String theDist) {
		file = theDist;
	}

	public void setBuildNumber(String theBN) {
		buildNumber = theBN;
	}

	private void addFiles(S3Client s3, File theFile, StringBuilder sb,
			String path) throws Exception {
		if (theFile.isFile()) {
			String md5 = MD5Checksum.getMD5Checksum(theFile.getPath());
			s3.addIfRequired(bucketBase, theFile, md5);
			String dependency = path + theFile.getName() + "=" + md5 + "\n";
			sb.append(dependency);
		}
		if (theFile.isDirectory()) {
			String newPath = path + theFile.getName();
			sb.append(newPath).append("=").append("/\n");
			for (File childFile : theFile.listFiles()) {
				addFiles(s3, childFile, sb, newPath + "/");
			}
		}
	}

	@Override
	public void execute() throws BuildException {

		// Project name and build number are required because both form part of every upload path;
		// branch and bucket get defaults instead.
		if (projectName == null) {
			throw new BuildException("Project should not be null");
		}
		if (buildNumber == null) {
			throw new BuildException("Build Number should not be null");
		}
		if (branch==null) {
			// Same value as the Master constant.
			branch = "master";
			System.err.println("Branch is not set. Using " + branch);
		}
		if (bucketBase == null) {
			System.err.println("Bucket not set. Using default bucket");
			// The default carries its own trailing slash; a bucketBase set through the attribute
			// is concatenated directly below, so it needs one too, e.g. reports/ gives
			// reports/projects/...
			bucketBase = DefaultBucket + "/";
		}
		String baseDir = (getProject().getBaseDir()).getAbsolutePath() + "/";
		// The credentials path is resolved against the project base dir before the existence check
		// below.
		credentials = baseDir + credentials;
		try {
			Properties creds;
			// A properties file, when present, is the only source of the keys; otherwise
			// AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY are looked up in JVM system properties.
			if (credentials == null || !new File(credentials).exists()) {
				creds = System.getProperties();
			} else {
				creds = new Properties();
				// try-with-resources closes the stream even when load throws.
				try (FileInputStream fis = new FileInputStream(credentials)) {
					creds.load(fis);
				}
			}
			String accessKey = creds.getProperty("AWS_ACCESS_KEY_ID");
			String secretAccessKey = creds
					.getProperty("AWS_SECRET_ACCESS_KEY");
			S3Client s3 = new S3Client(accessKey, secretAccessKey);
				// Example: bucketBase reports/, project shop and branch dev give
				// reports/projects/shop/dev/, so build 42 uploads to reports/projects/shop/dev/42
				// and reports/projects/shop/dev/latest.
				String fullpath = bucketBase
						+ Projects + "/" + projectName + "/"
						+ branch + "/";
			System.out.println("fullpath:" + fullpath);
			// Each report is optional: a null attribute only logs to stderr, otherwise its path is
			// taken relative to the base dir and both copies get the same fixed target name.
			if (smokeTestReport != null) {
				smokeTestReport = baseDir + smokeTestReport;
				s3.addFile(fullpath + buildNumber,
						new File(smokeTestReport), "Smoke-test-report.csv");
				s3.addFile(fullpath + "latest", new File(smokeTestReport),
						"Smoke-test-report.csv");
				System.out
						.println("Info: Smoke-test-report file for "
								+ projectName + " added.");
			} else {
				System.err
						.println("Info: Smoke-test-report file for "
								+ projectName + " not added.");
			}
			if (responseTimeReport != null) {
				responseTimeReport = baseDir + responseTimeReport;
				s3.addFile(fullpath + buildNumber, new File(
						responseTimeReport), "Response-times-report.csv");
				s3.addFile(fullpath + "latest", new File(
						responseTimeReport), "Response-times-report.csv");
				System.out.println("Info: Response-times-report.csv file for "
						+ projectName + " added.");
			} else {
				System.err.println("Info: Response-times-report.csv file for "
						+ projectName + " not added.");
			}

			// JSON reports follow the same pattern as the CSV reports, with .json target names.
			if (smokeTestJson != null) {
				smokeTestJson = baseDir + smokeTestJson;
				s3.addFile(fullpath + buildNumber,
						new File(smokeTestJson),
						"Smoke-test-report.json");
				s3.addFile(fullpath + "latest", new File(smokeTestJson),
						"Smoke-test-report.json");
				System.out
						.println("Info: Smoke-test-report json file for "
								+ projectName + " added.");

			} else {
				System.err
						.println("Info: Smoke-test-report json file for "
								+ projectName + " not added.");
			}

			if (responseTimeJson != null) {
				responseTimeJson = baseDir + responseTimeJson;
				s3.addFile(fullpath + buildNumber, new File(
						responseTimeJson), "Response-times-report.json");
				s3.addFile(fullpath + "latest", new File(
						responseTimeJson), "Response-times-report.json");
				System.out.println("Info: Response-times-report json file for "
						+ projectName + " added.");
			} else {
				System.err.println("Info: Response-times-report json file for "
						+ projectName + " not added.");
			}

			// The HTML report goes last, so an exception from any earlier upload ends execute
			// before it is sent.
			if (blueprintReport != null) {
				blueprintReport = baseDir + blueprintReport;
				s3.addFile(fullpath + buildNumber, new File(
						blueprintReport), "BlueprintReport.html");
				s3.addFile(fullpath + "latest",
						new File(blueprintReport), "BlueprintReport.html");
				System.out.println("Info: BlueprintReport.html file for "
						+ projectName + " added.");
			} else {
				System.err.println("Info: BlueprintReport.html file for "
						+ projectName + " not added.");
			}

		} catch (Exception e) {
			// Any exception from loading the properties or from the S3 calls is wrapped in a
			// BuildException that carries the cause.
			throw new BuildException(e);
		}
	}
}
