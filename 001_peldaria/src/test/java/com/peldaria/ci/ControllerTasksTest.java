/*
 * Each test writes project files under base, runs one task through a generated build.xml, and then
 * checks both the files the task wrote there and what reached the controller's work folder.
 * Credential files point the tasks at URL and at work, so an upload can be read straight from
 * disk, as with js/add.js. The error cases check the BuildException message and that nothing was
 * written or uploaded.
 */
package com.peldaria.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * ExecuteScenario, CreateBlueprint and GenerateScenario from a build.xml through Ant's Project API,
 * against the controller stand-in that .ci/run starts (stubs/controller, user tester). The stand-in
 * runs on this machine, so its work folder is a folder of this test.
 */
public class ControllerTasksTest {

	/**
	 * Controller address, which the peldaria.controller.url system property can override.
	 */
	static final String URL = System.getProperty("peldaria.controller.url", "http://127.0.0.1:18082");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Project folder, set as basedir, so every relative attribute of a task resolves here.
	 */
	private File base;
	/**
	 * Named as workFolder in the credentials; files the tasks upload are read from here.
	 */
	private File work;

	@Before
	public void folders() throws Exception {
		base = tmp.newFolder("project");
		work = tmp.newFolder("controller-work");
		// Both files share the URL and work folder and differ only in the password, so aiqCreds
		// alone chooses an accepted or a refused login.
		creds("controller.json", "tester-pw");
		creds("wrong.json", "wrong");
	}

	private void creds(String name, String password) throws Exception {
		// Writes {"controller": {url, username, password, workFolder}}. workFolder ends in a
		// slash, matching the missing-scenario message, which is the work path followed by
		// /missing.scenario.
		write(name, new JSONObject().put("controller", new JSONObject().put("url", URL).put("username", "tester")
				.put("password", password).put("workFolder", work.getAbsolutePath() + "/")).toString());
	}

	private File write(String path, String content) throws Exception {
		File file = new File(base, path);
		// Creates parent folders so nested paths such as calc/js/add.js can be written; an
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void ant(String task) throws Exception {
		// The build file is rewritten on each call, with taskdefs for the three tasks and one
		// target holding the given task XML.
		File build = write("build.xml", "<project name='t' default='t'>"
				+ "<taskdef name='executescenario' classname='com.peldaria.ci.ExecuteScenario'/>"
				+ "<taskdef name='createblueprint' classname='com.peldaria.blueprint.CreateBlueprint'/>"
				+ "<taskdef name='generatescenario' classname='com.peldaria.blueprint.GenerateScenario'/>"
				+ "<target name='t'>" + task + "</target></project>");
		Project project = new Project();
		project.init();
		// Set before configureProject so the parsed project resolves relative paths against base.
		project.setUserProperty("basedir", base.getPath());
		ProjectHelper.configureProject(project, build);
		project.executeTarget("t");
	}

	/**
	 * Returns the BuildException message. A build that succeeds fails the test, and the null
	 * return only satisfies the compiler.
	 */
	private String antFails(String task) throws Exception {
		try {
			ant(task);
		} catch (BuildException e) {
			return e.getMessage();
		}
		fail("the build must fail: " + task);
		return null;
	}

	private void scenario(String... testcases) throws Exception {
		// One testcase per name, each running js/<name>.js. The order here sets the report index,
		// so add and history become report-add-0000 and report-history-0001.
		StringBuilder xml = new StringBuilder("<testscenario xmlns='www.pushtotest.com/tm5'><templates>");
		for (String testcase : testcases) {
			xml.append("<testcase name='").append(testcase).append("'><test><run resource='js/").append(testcase).append(".js'/></test></testcase>");
		}
		write("calc/calc.scenario", xml.append("</templates></testscenario>").toString());
	}

	@Test
	public void executeScenarioUploadsRunsAndWritesJUnitReports() throws Exception {
		scenario("add", "history");
		write("calc/js/add.js", "add();");
		ant("<executescenario aiqCreds='controller.json' dir='calc' scenario='calc.scenario'/>");
		assertEquals("add();", read(new File(work, "js/add.js")));
		String add = read(new File(base, "junit/report-add-0000.xml"));
		assertTrue(add, add.contains("name=\"add\"") && !add.contains("<failure"));
		// history.js was never written, so that testcase fails with the missing resource.
		String history = read(new File(base, "junit/report-history-0001.xml"));
		assertTrue(history, history.contains("<failure message=\"Resource not found: js/history.js\""));
	}

	@Test
	public void createBlueprintScansTheSiteWritesTheReportAndSavesTheBlueprint() throws Exception {
		// Port 0 takes a free port. Every path returns the same page with two links, and only
		// /gone.html answers 404.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			byte[] body = "<a href='/add.html'>add</a> <a href='/gone.html'>gone</a>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gone.html") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		try {
			write("template.json", new JSONObject().put("blueprint", new JSONObject().put("url", "http://127.0.0.1:"
					+ site.getAddress().getPort() + "/index.html").put("browser", "chrome").put("maxBrowsers", 2).put("delay", 500)).toString());
			write("supportFiles/BlueprintReportTemplate.html", "<h1>PROJECTNAME</h1>BLUEPRINTREPORTS");
			write("supportFiles/SmokeTestTemplate.html", "<h2>code STATUS_CODE</h2>TABLELIST");
			write("supportFiles/ResponseTimeReportTemplate.html", "<h2>over MAX_DURATION ms</h2>TABLELIST");
			ant("<createblueprint projectName='calc' template='template.json' aiqCreds='controller.json' outputFolder='bp'"
					+ " forceNewScan='true'/>");
		} finally {
			// Placed in finally so the server stops even when the task throws.
			site.stop(0);
		}
		JSONArray smoke = new JSONArray(read(new File(base, "bp/Smoke-test-report.json")));
		// Of the three pages only /gone.html failed, so it is the single smoke-test entry.
		assertEquals(1, smoke.length());
		assertTrue(smoke.getJSONObject(0).getString("Request").endsWith("/gone.html"));
		assertEquals("404", smoke.getJSONObject(0).getString("Code"));
		String report = read(new File(base, "bp/BlueprintReport.html"));
		// The template placeholders come back as code 400 and 2000 ms, although neither value is
		// set in template.json or in the task attributes.
		assertTrue(report, report.contains("Project Name: calc") && report.contains("code 400") && report.contains("over 2000 ms")
				&& report.contains("/gone.html</td>"));
		JSONObject saved = new JSONObject(read(new File(work, "calc.abp")));
		// The saved blueprint keeps delay as the string "500" and lists the three requested pages.
		assertEquals("500", saved.getString("delay"));
		assertEquals(3, saved.getJSONArray("requests").length());
	}

	@Test
	public void generateScenarioUploadsBlueprintAndLogsAndGeneratesScripts() throws Exception {
		write("shop.abp", "{\n\"widgetLibrary\": \"C:/widgets.json\",\n\"url\": \"http://shop\"\n}\n");
		write("logs/access.log", "\"GET /shop/index.html HTTP/1.1\" 200\n\"POST /shop/cart HTTP/1.1\" 302\n");
		write("config.json", "{\"MasterKey\": {}, \"ServerLogs\": {}, \"Output\": {}}");
		File out = new File(work, "out");
		out.mkdir();
		// An old script in the output folder must be gone after generation.
		Files.write(new File(out, "stale.script").toPath(), new byte[0]);
		ant("<generatescenario fileConfig='config.json' aiqCreds='controller.json' abpFile='shop.abp' logsFolder='logs' outputFolder='out'/>");
		// The uploaded blueprint has its widgetLibrary path replaced.
		assertEquals("{abp}/smartTagsWithMenu.json", new JSONObject(read(new File(work, "shop.abp"))).getString("widgetLibrary"));
		// Each log line becomes a method-and-path line in a script named after the log file.
		assertEquals("GET /shop/index.html\nPOST /shop/cart\n", read(new File(out, "access.log.script")));
		assertTrue(read(new File(out, "shop.scenario")).contains("resource=\"access.log.script\""));
		assertFalse(new File(out, "stale.script").exists());

		// a missing blueprint fails the build before anything is uploaded
		new File(base, "shop.abp").delete();
		assertTrue(antFails("<generatescenario fileConfig='config.json' aiqCreds='controller.json' abpFile='shop.abp' logsFolder='logs' outputFolder='out'/>")
				.contains("shop.abp"));
		assertEquals("{abp}/smartTagsWithMenu.json", new JSONObject(read(new File(work, "shop.abp"))).getString("widgetLibrary"));
	}

	@Test
	public void executeScenarioFailsOnMissingInputsRefusedLoginMissingScenarioAndNoSuccess() throws Exception {
		scenario("history");
		assertTrue(antFails("<executescenario dir='calc' scenario='calc.scenario'/>").contains("aiqCreds"));
		assertTrue(antFails("<executescenario aiqCreds='wrong.json' dir='calc' scenario='calc.scenario'/>").contains("Unable to login"));
		// The refused login stops the task before the scenario is uploaded.
		assertFalse(new File(work, "calc.scenario").exists());
		assertTrue(antFails("<executescenario aiqCreds='controller.json' dir='calc' scenario='missing.scenario'/>")
				.contains("Scenario file not found: " + work.getAbsolutePath() + "/missing.scenario"));
		// The only testcase, history, has no script, so no transaction succeeds.
		assertTrue(antFails("<executescenario aiqCreds='controller.json' dir='calc' scenario='calc.scenario'/>")
				.contains("No successful transactions."));
		// None of the failing runs wrote JUnit reports.
		assertFalse(new File(base, "junit").exists());
	}

	@Test
	public void refusedLoginFailsGenerateScenarioButOnlyReportsInCreateBlueprint() throws Exception {
		write("template.json", "{\"blueprint\": {\"url\": \"http://127.0.0.1:1/\"}}");
		// The site URL is port 1 on 127.0.0.1. The refused login doesn't fail this build, but no
		// output folder is created.
		ant("<createblueprint projectName='calc' template='template.json' aiqCreds='wrong.json' outputFolder='bp'/>");
		assertFalse(new File(base, "bp").exists());
		write("shop.abp", "{}");
		write("config.json", "{\"MasterKey\": {}, \"ServerLogs\": {}, \"Output\": {}}");
		assertTrue(antFails("<generatescenario fileConfig='config.json' aiqCreds='wrong.json' abpFile='shop.abp' logsFolder='logs' outputFolder='out'/>")
				.contains("HTTP 401"));
		// The refused login also leaves the blueprint unuploaded.
		assertFalse(new File(work, "shop.abp").exists());
	}
}
