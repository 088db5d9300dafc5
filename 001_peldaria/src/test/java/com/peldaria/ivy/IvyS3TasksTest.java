/*
 * End-to-end checks of the publish, fetch, housekeeping and dashboard tasks in the bucket created
 * for each test. publish creates two projects as build 7: "app" in file form with its reports, and
 * "lib" in folder form. The fetch tests start from that layout. The housekeeping and dashboard
 * tests instead put objects straight into the bucket, so they control the layout and the
 * timestamps.
 */
package com.peldaria.ivy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.tools.ant.BuildException;
import org.json.JSONObject;
import org.junit.Test;

public class IvyS3TasksTest extends AntOnS3 {

	/**
	 * The hashes expected for dist/a.txt and dist/sub/b.txt, both in the folder manifest and as
	 * dependency keys.
	 */
	static final String MD5_A = "7fc56270e7a70fa81a5935b72eacbe29", MD5_B = "9d5ed678fe57bcca610140957afab571";

	private void publish() throws Exception {
		write("build/app.jar", "jar bytes");
		write("build/report.html", "<html>r</html>");
		write("build/report.json", "{\"success\":1,\"failures\":0,\"skipped\":0}");
		write("dist/a.txt", "A");
		write("dist/sub/b.txt", "B");
		// With no branch given, both projects land under "master", as the paths checked below
		// show.
		ant("<ivy project='app' buildNumber='7' file='build/app.jar' report='build/report.html' jsonReport='build/report.json' bucketBase='${bucket}/'/>"
				+ "<ivy project='lib' buildNumber='7' folder='dist' bucketBase='${bucket}/'/>");
	}

	@Test
	public void ivyPublishesFileUnderBuildAndLatestAndFolderAsManifest() throws Exception {
		publish();
		// Every artifact is written twice, under the build number and under "latest".
		for (String version : new String[] {"7", "latest"}) {
			String path = "projects/app/master/" + version + "/";
			assertEquals("jar bytes", get(path + "ivy"));
			assertEquals("<html>r</html>", get(path + "report.html"));
			// The local report.json has none of these fields, so the task adds the build number,
			// the branch and the published file's MD5 on upload.
			JSONObject json = new JSONObject(get(path + "report.json"));
			assertEquals("7", json.get("buildNumber"));
			assertEquals("master", json.get("branch"));
			assertEquals(MD5Checksum.getMD5Checksum(new File(base, "build/app.jar").getPath()), json.get("hash"));
		}
		// A folder becomes an ivy.deps manifest of path=hash lines, with a subfolder listed as
		// "sub=/". The lines are compared as sets, so their order doesn't matter.
		assertEquals(new HashSet<>(Arrays.asList("a.txt=" + MD5_A, "sub=/", "sub/b.txt=" + MD5_B)),
				new HashSet<>(Arrays.asList(get("projects/lib/master/latest/ivy.deps").split("\n"))));
		// Each file's content is stored once under dependencies/, keyed by its hash.
		assertEquals("A", get("dependencies/" + MD5_A));
		// AllUsers may read what was published
		try (InputStream is = new URL(System.getProperty("peldaria.s3.endpoint") + "/" + bucket + "/projects/app/master/7/ivy").openStream()) {
			// A plain URL fetch sends no credentials, so this only passes if published objects can
			// be read unsigned.
			assertEquals("jar bytes", StreamUtils.readStream(is));
		}
	}

	@Test
	public void ivyDepsFetchesFileAndFolderForms() throws Exception {
		publish();
		// A file-form dependency arrives as <name>.jar plus <name>.latest.report.html and
		// report.json; a folder-form one is rebuilt from its manifest.
		ant("<ivydeps dependency='app' folder='deps/app' bucketBase='${bucket}/'/><ivydeps dependency='lib' folder='deps/lib' bucketBase='${bucket}/'/>");
		assertEquals("jar bytes", read(new File(base, "deps/app/app.jar")));
		assertEquals("<html>r</html>", read(new File(base, "deps/app/app.latest.report.html")));
		assertTrue(new File(base, "deps/app/report.json").isFile());
		assertEquals("A", read(new File(base, "deps/lib/a.txt")));
		assertEquals("B", read(new File(base, "deps/lib/sub/b.txt")));
		// a dependency published as a file and as a folder keeps both forms
		ant("<ivy project='lib' buildNumber='7' file='build/app.jar' bucketBase='${bucket}/'/><ivydeps dependency='lib' folder='deps/lib' bucketBase='${bucket}/'/>");
		// Once lib is also published as a file, the fetch adds lib.jar and keeps the folder's
		// files.
		assertEquals("jar bytes", read(new File(base, "deps/lib/lib.jar")));
		assertEquals("A", read(new File(base, "deps/lib/a.txt")));
		// A dependency that was never published fails the build, and the message names it.
		BuildException e = assertThrows(BuildException.class, () -> ant("<ivydeps dependency='none' folder='deps/none' bucketBase='${bucket}/'/>"));
		assertTrue(e.getMessage(), e.getMessage().contains("Dependency not found: none"));
	}

	@Test
	public void ivyDepsSkipsSameMd5ReplacesChangedAndRemovesUnlisted() throws Exception {
		publish();
		String fetch = "<ivydeps dependency='app' folder='deps/app' bucketBase='${bucket}/'/><ivydeps dependency='lib' folder='deps/lib' bucketBase='${bucket}/'/>";
		ant(fetch);
		File jar = new File(base, "deps/app/app.jar"), a = new File(base, "deps/lib/a.txt");
		// Backdated times show whether a file was rewritten. A file whose MD5 matches the manifest
		// is left alone, a changed file is downloaded again, and a folder that is not in the
		// manifest is deleted.
		jar.setLastModified(1000000000000L);
		a.setLastModified(1000000000000L);
		write("deps/lib/sub/b.txt", "changed");
		write("deps/lib/old/stale.txt", "stale");
		ant(fetch);
		assertEquals(1000000000000L, jar.lastModified());
		assertEquals(1000000000000L, a.lastModified());
		assertEquals("B", read(new File(base, "deps/lib/sub/b.txt")));
		assertFalse(new File(base, "deps/lib/old").exists());
	}

	@Test
	public void ivyDepsFetchedAgainInAnotherAntRunKeepsTheReports() throws Exception {
		publish();
		ant("<ivy project='lib' buildNumber='8' folder='dist' report='build/report.html' jsonReport='build/report.json' bucketBase='${bucket}/'/>");
		String fetch = "<ivydeps dependency='lib' folder='deps/lib' bucketBase='${bucket}/'/>";
		// Two separate JVMs, so the second fetch cannot rely on anything kept in memory from the
		// first, only on the disk and the bucket.
		forkedAnt(fetch);
		forkedAnt(fetch);
		assertEquals("<html>r</html>", read(new File(base, "deps/lib/lib.latest.report.html")));
		assertTrue(new File(base, "deps/lib/report.json").isFile());
	}

	@Test
	public void houseKeepingKeepsNewestBuildsByTimeAndNeverLatest() throws Exception {
		File report = write("report.html", "r");
		// build 10 holds more objects than one listing page
		for (int i = 0; i < 1000; i++) {
			admin.putObject(bucket, String.format("projects/app/master/10/f%04d", i), "f");
		}
		for (String version : new String[] {"10", "9", "latest"}) {
			s3.addFile(bucket + "/projects/app/master/" + version, report, "report.html");
			s3.addFile(bucket + "/projects/app/master/" + version, report, "ivy");
			// The pause of more than a second gives the three versions distinct modification
			// times. With keep='1', build 9 (written after 10) is the newest one kept, and
			// "latest" survives even though it is newer still.
			Thread.sleep(1100);
		}
		ant("<ivyhousekeeping projectName='app' branch='master' keep='1' bucketBase='${bucket}'/>");
		// Build 10 is removed completely, including objects from beyond the first listing page
		// such as f0000.
		assertNull(get("projects/app/master/10/report.html"));
		assertNull(get("projects/app/master/10/ivy"));
		assertNull(get("projects/app/master/10/f0000"));
		assertNotNull(get("projects/app/master/9/ivy"));
		assertNotNull(get("projects/app/master/latest/ivy"));
	}

	private void put(String folder, File file, String name) {
		s3.addFile(bucket + "/projects/" + folder, file, name);
	}

	@Test
	public void projectDashboardListsEachBuildOfEachBranch() throws Exception {
		// With 3 successes, 1 failure and 0 skipped, the rate column reads 3/4 = 75 %.
		File json = write("r.json", "{\"success\":3,\"failures\":1,\"skipped\":0,\"tested\":5,\"nottested\":2,\"buildNumber\":\"1\"}");
		File html = write("r.html", "r");
		put("app/master/1", json, "report.json");
		put("app/master/1", html, "report.html");
		put("app/master/2", html, "report.html");
		put("app/master/2", html, "ivy");
		put("app/dev/5", html, "report.html");
		put("app/dev/5", html, "ivy.deps");
		ant("<ivyprojectdashboard projectName='app' bucketBase='${bucket}'/>");
		String page = get("projects/app/Dashboard.html");
		// The cells are the build, success, failures, skipped, rate, tested, nottested,
		// buildNumber, and a link to the build's report.
		assertTrue(page, page.contains("<tr><th>1</th><th>3</th><th>1</th><th>0</th><th>75 %</th><th>5</th><th>2</th><th>1</th><th><a href='master/1/report.html'>Details</a>"));
		// builds without a report.json keep a row
		assertTrue(page, page.contains("<tr><th>2</th></tr>"));
		// Branch dev has only ivy.deps and report.html, and it still gets its own table.
		assertTrue(page, page.contains("<tr><th>5</th></tr>"));
		// The master table comes before the dev table.
		assertTrue(page, page.indexOf("app master") < page.indexOf("app dev"));
	}

	@Test
	public void dashboardListsProjectsPerBranchMasterFirst() throws Exception {
		// 1 success out of 1+1+1 results gives 33 %. There is no buildNumber, so that cell stays
		// empty.
		File json = write("r.json", "{\"success\":1,\"failures\":1,\"skipped\":1,\"tested\":2,\"nottested\":0}");
		File html = write("r.html", "r");
		put("app/master/latest", json, "report.json");
		put("app/master/latest", html, "report.html");
		put("lib/master/latest", html, "ivy.deps");
		put("tool/dev/latest", json, "report.json");
		ant("<ivydashboard bucketBase='${bucket}'/>");
		String page = get("projects/Dashboard.html");
		// The master section is the text between the two branch headings, so a project published
		// only on dev must not appear in it.
		String master = page.substring(page.indexOf("<h2>master</h2>"), page.indexOf("<h2>dev</h2>"));
		assertTrue(page, master.contains("<a href='app/Dashboard.html'>app</a></th><th>1</th><th>1</th><th>1</th><th>33 %</th><th>2</th><th>0</th><th></th><th><a href='app/master/latest/report.html'>Details</a>"));
		// A project without report.json is listed by name only, with no figures or link.
		assertTrue(page, master.contains("<tr><th>lib</th></tr>"));
		assertFalse(page, master.contains("tool"));
		assertTrue(page, page.substring(page.indexOf("<h2>dev</h2>")).contains("<a href='tool/Dashboard.html'>tool</a>"));
	}
}
