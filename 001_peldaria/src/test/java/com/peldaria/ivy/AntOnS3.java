/*
 * Base class for tests that drive the project's Ant tasks against an S3-compatible endpoint.
 * Before the class runs, the endpoint and credentials are put into system properties. Before each
 * test, a bucket with a new name is created through a path-style AmazonS3Client and a project
 * S3Client is built. Tests pass a target body to ant or forkedAnt; buildFile wraps it into a
 * build.xml that declares every task in TASKS, and the results are read back with read or get.
 */
package com.peldaria.ivy;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Runs tasks from a build.xml through Ant's Project API against S3Proxy (started by .ci/s3proxy),
 * each test in a fresh base dir and bucket.
 */
public abstract class AntOnS3 {

	/**
	 * The admin client, the project's client (through system properties) and the forked JVM all
	 * use these credentials.
	 */
	static final String ID = "peldaria", SECRET = "peldaria-secret";
	/**
	 * Space-separated name=class pairs; buildFile prefixes each class with "com.peldaria." when it
	 * writes the taskdef.
	 */
	static final String TASKS = "ivy=ivy.Ivy ivydeps=ivy.IvyDeps ivytest=ivy.IvyTest ivyreport=ivy.IvyReport ivyfail=ivy.IvyFail"
			+ " ivyhousekeeping=ivy.IvyHouseKeeping ivyprojectdashboard=ivy.IvyProjectDashboard ivydashboard=ivy.IvyDashboard"
			+ " failonsmoketest=blueprint.FailOnSmokeTest uploadreporttos3=blueprint.UploadReportToS3 blueprintdashboard=blueprint.BlueprintDashboard";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File base;
	protected String bucket;
	protected S3Client s3;
	protected AmazonS3Client admin;

	@BeforeClass
	public static void pointAtS3Proxy() {
		// An endpoint given on the command line wins; otherwise the local default is used.
		if (System.getProperty("peldaria.s3.endpoint") == null) {
			System.setProperty("peldaria.s3.endpoint", "http://127.0.0.1:18081");
		}
		System.setProperty("AWS_ACCESS_KEY_ID", ID);
		System.setProperty("AWS_SECRET_ACCESS_KEY", SECRET);
	}

	@Before
	public void newBucket() {
		base = tmp.getRoot();
		// System.nanoTime gives every test a different bucket, so no test sees another test's
		// objects.
		bucket = "t" + System.nanoTime();
		admin = new AmazonS3Client(new BasicAWSCredentials(ID, SECRET));
		admin.setEndpoint(System.getProperty("peldaria.s3.endpoint"));
		// Path-style access puts the bucket name in the URL path instead of the host name, which a
		// single local endpoint needs.
		admin.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		admin.createBucket(bucket);
		s3 = new S3Client(ID, SECRET);
	}

	/** Runs the tasks in body as one target; ${bucket} is this test's bucket. */
	protected Project ant(String body) throws Exception {
		File buildFile = buildFile(body);
		Project project = new Project();
		project.init();
		// As user properties, basedir and bucket let the build file use ${bucket} and resolve
		// relative paths under the temporary folder.
		project.setUserProperty("basedir", base.getPath());
		project.setUserProperty("bucket", bucket);
		ProjectHelper.configureProject(project, buildFile);
		// Target "t" is the only target buildFile writes. A failing task surfaces here as a
		// BuildException.
		project.executeTarget("t");
		return project;
	}

	/** Runs the tasks in body in Ant of its own JVM, as a CI server runs each build step. */
	protected void forkedAnt(String body) throws Exception {
		// System properties of this JVM don't reach the child, so the endpoint and credentials are
		// passed as -D options along with the same classpath.
		Process ant = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dpeldaria.s3.endpoint=" + System.getProperty("peldaria.s3.endpoint"), "-DAWS_ACCESS_KEY_ID=" + ID, "-DAWS_SECRET_ACCESS_KEY=" + SECRET,
				"org.apache.tools.ant.Main", "-f", buildFile(body).getPath(), "-Dbasedir=" + base.getPath(), "-Dbucket=" + bucket)
				.redirectErrorStream(true).start();
		// The output is read before waitFor so a full pipe cannot stall the child. The same output
		// serves as the assertion message when the exit code is not 0.
		String output = StreamUtils.readStream(ant.getInputStream());
		assertEquals(output, 0, ant.waitFor());
	}

	private File buildFile(String body) throws Exception {
		StringBuilder xml = new StringBuilder("<project name='t' default='t'>");
		for (String def : TASKS.split(" ")) {
			String[] nameClass = def.split("=");
			xml.append("<taskdef name='").append(nameClass[0]).append("' classname='com.peldaria.").append(nameClass[1]).append("'/>");
		}
		xml.append("<target name='t'>").append(body).append("</target></project>");
		return write("build.xml", xml.toString());
	}

	protected File write(String path, String content) throws Exception {
		File file = new File(base, path);
		// Missing parent directories are created, so paths such as "build/app.jar" can be written
		// directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	protected String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** The object's text, or null when S3 has no such key. */
	protected String get(String key) throws Exception {
		// Existence is checked first, so a missing key yields null instead of failing in the
		// download.
		if (!s3.fileExists(bucket, key)) {
			return null;
		}
		File file = tmp.newFile();
		s3.getFile(bucket, key, file);
		return read(file);
	}
}
