/*
 * Exercises ScenarioReader on a copy of the sample scenarios in a fresh temporary folder per test,
 * so variants written beside shop.scenario resolve its includes and data files the same way.
 * variant derives each altered scenario by a single text replacement, loadConfig reads it, and a
 * console listener writes every report into an in-memory buffer the tests inspect. Successful
 * loads are checked for an empty buffer; failing ones go through loadFails, which returns the
 * reason the listener holds after the expected ScenariosInitException.
 */
package com.peldaria.enterprise.scenarioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.Bundle;
import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestcasePerIteration;
import com.peldaria.enterprise.scenarioeditor.BrokenScenarioListener.Reason;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScenarioReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One bulk run over the pages/ folder with a *.js wildcard; tests splice it in, double it or
	 * remove it, so its text must match shop.scenario exactly, which variant asserts.
	 */
	private static final String PAGE = "<run name=\"Page\" langtype=\"bulkjs\" resource=\"pages/\" regex=\"*.js\"/>";

	/**
	 * Written through an autoflushing PrintStream so each report is readable at once; JUnit makes
	 * a new instance per test method, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final ConsoleBrokenScenarioListener listener = new ConsoleBrokenScenarioListener(
			new PrintStream(printed, true));

	/**
	 * Copies the sample scenarios (src/test/resources/scenarios) into dir and returns the copy.
	 */
	static File samples(File dir) throws Exception {
		Path from = Paths.get(ScenarioReaderTest.class.getResource("/scenarios").toURI());
		// Files.walk returns a folder before its contents, so each target folder exists before
		// files are copied into it; try-with-resources closes the stream.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path path : (Iterable<Path>) files::iterator) {
				// relativize is turned into a string before resolving, since the source and target
				// paths may belong to different file systems.
				Path to = dir.toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					// Files.copy without a replace option would fail on an existing target; the
					// fresh temporary root per test keeps that from happening.
					Files.copy(path, to);
				}
			}
		}
		return dir;
	}

	/**
	 * Writes a copy of shop.scenario with one text replaced and returns its path.
	 */
	static String variant(File dir, String name, String text, String replacement) throws Exception {
		// Reads the copy in dir, so the variant keeps the same relative includes and data paths;
		// the assertion stops a test whose search text no longer appears instead of writing an
		// unchanged copy.
		String shop = new String(Files.readAllBytes(new File(dir, "shop.scenario").toPath()), StandardCharsets.UTF_8);
		assertTrue(shop.contains(text));
		File file = new File(dir, name);
		Files.write(file.toPath(), shop.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private ScenarioReader reader() {
		// A new reader per call, but all share the one listener and buffer, so reports from
		// several loads in a test pile up until reset.
		ScenarioReader reader = new ScenarioReader();
		reader.addBrokenScenarioListner(listener);
		return reader;
	}

	private Reason loadFails(String file) {
		try {
			// If loading succeeds, fail throws an AssertionError, which the catch below does not
			// take.
			reader().loadConfig(file);
			fail("loaded " + file);
		} catch (ScenariosInitException e) {
			// reported to the listener before the exception
		}
		return listener.getReason();
	}

	/**
	 * The sample scenario, its include and its bulk testcase end up in one model.
	 */
	@Test
	public void readsSampleScenario() throws Exception {
		File dir = samples(folder.getRoot());
		Scenario scenario = reader().loadConfig(new File(dir, "shop.scenario").getPath());

		// An empty buffer means no report reached the listener during the load.
		assertEquals("", printed.toString());
		assertEquals("shop", scenario.getBasic(Scenario.Basic.Name));
		assertEquals(Scenario.ScenarioType.Loadtest, scenario.scenarioType);
		// localpath is the canonical path of the copied file, while name keeps only the file name.
		assertEquals(new File(dir, "data/users.csv").getCanonicalPath(), scenario.resources.get(0).localpath);
		assertEquals("users.csv", scenario.resources.get(0).name);
		assertEquals("http://localhost:8080/agent", scenario.testnodes.get(0).url);
		assertEquals("1", scenario.getOptionsFor("apc").get("RampUpUsers"));
		assertEquals("Database", scenario.log.type);

		Call dpl = scenario.dpls.get("users");
		assertEquals("HashDPL", dpl.type);
		assertEquals("users.csv", dpl.args.get(0).value);
		assertTrue(scenario.dpls.containsKey("TheLocker"));

		Call login = scenario.testcases.get("login").test.runs.get(0);
		assertEquals("high", scenario.testcases.get("login").importance);
		assertEquals("shop.Login", login.testclass);
		Argument user = login.args.get(0);
		assertEquals("users", user.dpl);
		assertEquals("getNextData", user.method);
		assertEquals("true", login.args.get(1).value);
		// A plain value argument has no nested arguments: the list stays null rather than empty.
		assertNull(login.args.get(1).arguments);

		assertEquals(Integer.valueOf(3), scenario.controllers.get("ramp").rounds.get(0).userTestcasesGoals.get("login"));

		// the include brings its bundle and its setup call
		assertTrue(scenario.bundles.contains(new Bundle("shop", "2.1")));
		assertEquals("Reset", scenario.setup.get(0).name);

		// the bulk testcase becomes one testcase per matching file of data/pages
		assertFalse(scenario.testcases.containsKey("browse"));
		// The bulk test's own name is gone; each matching file becomes test name, a dash and the
		// file name, e.g. browse and home.js give browse-home.js, while notes.txt fails *.js.
		Call page = scenario.testcases.get("browse-home.js").test.runs.get(0);
		assertEquals("js", page.langtype);
		// resource is the run's folder joined with the file name.
		assertEquals("pages/home.js", page.resource);
		assertTrue(scenario.testcases.containsKey("browse-cart.js"));
		assertFalse(scenario.testcases.containsKey("browse-notes.txt"));

		Iteration first = scenario.iterations.get(0);
		assertEquals("ramp", first.controller);
		ArrayList<String> names = new ArrayList<String>();
		for (TestcasePerIteration tc : first.testcases) {
			names.add(tc.testcaseName + "x" + tc.users);
		}
		// Three entries: login with 2 users and each generated page testcase with 1.
		assertEquals(3, names.size());
		assertTrue(names.contains("loginx2"));
		assertTrue(names.contains("browse-home.jsx1"));
		assertTrue(names.contains("browse-cart.jsx1"));
	}

	/**
	 * getScenario(String) reads the XML as written: includes stay imports, bulk testcases stay.
	 */
	@Test
	public void getScenarioReadsXmlAsWritten() throws Exception {
		File dir = samples(folder.getRoot());
		String xml = new String(Files.readAllBytes(new File(dir, "shop.scenario").toPath()), StandardCharsets.UTF_8);
		// No listener and no file, so nothing gives a folder to resolve includes or resources
		// from.
		Scenario scenario = new ScenarioReader().getScenario(xml);

		assertTrue(scenario.imports.contains("common.scenario"));
		assertEquals("bulkjs", scenario.testcases.get("browse").test.runs.get(0).langtype);
		assertEquals("*.js", scenario.testcases.get("browse").test.runs.get(0).regex);
		// Contrasts with loadConfig on the same file, whose resources and TheLocker dpl are
		// present.
		assertTrue(scenario.resources.isEmpty());
		assertFalse(scenario.dpls.containsKey("TheLocker"));
	}

	/**
	 * Each include resolves from the including file's folder, and that file stays the scenario's
	 * path.
	 */
	@Test
	public void includesInSubFoldersResolveFromTheIncludingFile() throws Exception {
		File dir = samples(folder.getRoot());
		new File(dir, "shared").mkdir();
		// Both copies exist, so the shared/ one being read shows the include path is taken
		// relative to the including file.
		Files.copy(new File(dir, "common.scenario").toPath(), new File(dir, "shared/common.scenario").toPath());
		new File(dir, "extra").mkdir();
		// A minimal scenario whose only content is a ledger bundle, so its bundle arriving proves
		// the second include was read.
		Files.write(new File(dir, "extra/ledger.scenario").toPath(), ("<testscenario xmlns=\"www.pushtotest.com/tm5\" version=\"5.0\">"
				+ "<basics><name>ledger</name></basics><bundles><bundle name=\"ledger\" version=\"1.0\"/></bundles></testscenario>").getBytes());
		// The one include of shop.scenario becomes two, one per sub-folder.
		String bank = variant(dir, "bank.scenario", "<include>common.scenario</include>",
				"<include>shared/common.scenario</include><include>extra/ledger.scenario</include>");

		Scenario scenario = reader().loadConfig(bank);
		assertEquals("", printed.toString());
		assertTrue(scenario.bundles.contains(new Bundle("shop", "2.1")));
		assertTrue(scenario.bundles.contains(new Bundle("ledger", "1.0")));
		assertEquals("Reset", scenario.setup.get(0).name);
		// The absolute path, not the canonical one, of the including file.
		assertEquals(new File(bank).getAbsolutePath(), scenario.path);
	}

	/**
	 * ScenarioWriter.getScenario(Scenario) writes the resource paths as read.
	 */
	@Test
	public void scenarioAsXmlReadsBackWithItsResources() throws Exception {
		File dir = samples(folder.getRoot());
		Scenario read = reader().loadConfig(new File(dir, "shop.scenario").getPath());
		// Writes the loaded model back to XML.
		String xml = new ScenarioWriter().getScenario(read);

		// getScenario does not expand bulk calls, so equal keys show the written XML already lists
		// browse-home.js and browse-cart.js as ordinary testcases.
		assertEquals(read.testcases.keySet(), new ScenarioReader().getScenario(xml).testcases.keySet());
		File again = new File(dir, "again.scenario");
		// Written into the same folder, so the relative resource paths resolve to the same files.
		Files.write(again.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Scenario reread = reader().loadConfig(again.getPath());
		assertEquals(2, reread.resources.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(read.resources.get(i).path, reread.resources.get(i).path);
			assertEquals(read.resources.get(i).localpath, reread.resources.get(i).localpath);
		}
	}

	@Test
	public void templatedScenarioTakesThePropertiesValues() throws Exception {
		File dir = samples(folder.getRoot());
		// The name, node name and node URL checked below come from the properties file's values.
		Scenario scenario = reader().loadConfig(new File(dir, "templated.scenario").getPath(),
				new File(dir, "templated.properties").getPath(), true);

		assertEquals("templated shop", scenario.getBasic(Scenario.Basic.Name));
		assertEquals("staging", scenario.testnodes.get(0).name);
		assertEquals("http://localhost:8081/agent", scenario.testnodes.get(0).url);
	}

	/**
	 * Each fault reaches the listener with its reason, under the path of the file being read, and
	 * ends in a ScenariosInitException.
	 */
	@Test
	public void brokenScenariosReachTheListener() throws Exception {
		File dir = samples(folder.getRoot());

		// The report quotes the element the parser rejected.
		assertEquals(Reason.XMLSyntax, loadFails(new File(dir, "broken.scenario").getPath()));
		assertTrue(printed.toString().contains("local:\"step\")"));

		// Reset between cases so each check sees only the current load's report.
		printed.reset();
		assertEquals(Reason.MissingResource, loadFails(new File(dir, "absent.scenario").getPath()));
		assertTrue(printed.toString().contains("File doesn't exists"));

		printed.reset();
		// The new resource is missing from the copy; the report names it resolved against dir,
		// built the same way as new File(dir, ...).
		loadFails(variant(dir, "missing.scenario", "data/users.csv", "data/clients.csv"));
		assertTrue(printed.toString().contains("MissingResource: Resource " + new File(dir, "data/clients.csv") + " doesn't exists"));

		printed.reset();
		// Removes the whole browse test with its tabs and newlines, so the search text must match
		// the sample's indentation exactly.
		String noTest = variant(dir, "notest.scenario", "<test name=\"browse\">\n\t\t\t\t" + PAGE + "\n\t\t\t</test>", "");
		loadFails(noTest);
		// startsWith pins the report layout: a Scenario path broken header line, then the reason,
		// a colon and the message.
		assertTrue(printed.toString(), printed.toString().startsWith("Scenario " + noTest + " broken\n"
				+ "MissingResource: Scenario template should have a test\n"));
	}

	/**
	 * Bulk calls: only one per test, only in the runs, and their folder must be a declared
	 * resource; regex is a file-name wildcard.
	 */
	@Test
	public void bulkCallsFollowTheirRules() throws Exception {
		File dir = samples(folder.getRoot());

		// h?me.* matches home.js but not cart.js: ? takes the single o.
		Scenario scenario = reader().loadConfig(variant(dir, "one.scenario", "*.js", "h?me.*"));
		assertTrue(scenario.testcases.containsKey("browse-home.js"));
		assertFalse(scenario.testcases.containsKey("browse-cart.js"));

		// Doubling PAGE puts two bulk runs into one test.
		loadFails(variant(dir, "two.scenario", PAGE, PAGE + PAGE));
		assertTrue(printed.toString().contains("UnacceptableAttribute: Only one bulk script accepted per Testcase"));

		printed.reset();
		// Replacing run with setup in PAGE puts the bulk call into a setup element of the test.
		loadFails(variant(dir, "setup.scenario", "<test name=\"browse\">", "<test name=\"browse\">" + PAGE.replace("run", "setup")));
		assertTrue(printed.toString().contains("UnacceptableAttribute: Bulk no accepted in setup or teardown"));

		printed.reset();
		// Every pages/ becomes scripts/, so the bulk call's folder is no longer among the declared
		// resources.
		loadFails(variant(dir, "undeclared.scenario", "pages/", "scripts/"));
		assertTrue(printed.toString().contains("Directory for Bulk Scenario not added scripts/"));
	}

}
