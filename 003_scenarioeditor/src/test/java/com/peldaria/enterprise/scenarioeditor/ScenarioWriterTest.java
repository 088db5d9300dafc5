/*
 * Round-trip tests for ScenarioWriter: a scenario is read with ScenarioReader, written out, then
 * inspected as XML text and read back. The first test saves into a sibling folder and checks that
 * resource paths are rewritten relative to the new file and that each part of the model survives.
 * The second checks the remote form, which is parsed from a string rather than a file.
 */
package com.peldaria.enterprise.scenarioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScenarioWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A scenario written to another folder reads back the same, its resources found through
	 * paths relative to the written file.
	 */
	@Test
	public void writtenScenarioReadsBack() throws Exception {
		File dir = ScenarioReaderTest.samples(folder.newFolder("scenarios"));
		Scenario read = new ScenarioReader().loadConfig(new File(dir, "shop.scenario").getPath());
		// Saving into saved, a sibling of scenarios, forces resource paths to climb one level,
		// giving ../scenarios/data/users.csv with the platform's separator.
		File written = new File(folder.newFolder("saved"), "shop-copy.scenario");

		new ScenarioWriter().writeScenario(read, written.getPath());
		String xml = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("path=\"" + ".." + File.separator + "scenarios" + File.separator + "data"
				+ File.separator + "users.csv\""));

		Scenario again = new ScenarioReader().loadConfig(written.getPath());
		// The name read back is taken from the new file's name, not kept from the sample.
		assertEquals("shop-copy.scenario", again.getBasic(Scenario.Basic.Name));
		assertEquals(read.resources.get(1).localpath, again.resources.get(1).localpath);
		assertEquals(read.testnodes.get(0).url, again.testnodes.get(0).url);
		assertEquals(read.scenarioType, again.scenarioType);
		assertEquals(read.bundles, again.bundles);
		assertEquals(read.dpls.keySet(), again.dpls.keySet());
		assertEquals(read.getOptionsFor("apc"), again.getOptionsFor("apc"));
		assertEquals(read.log.options, again.log.options);
		assertEquals(read.setup, again.setup);
		assertEquals(read.testcases.keySet(), again.testcases.keySet());
		Call login = again.testcases.get("login").test.runs.get(0);
		assertEquals(read.testcases.get("login").test.runs.get(0), login);
		// The DPL-driven argument keeps its dpl and method, and the plain one keeps its value.
		assertEquals("users", login.args.get(0).dpl);
		assertEquals("getNextData", login.args.get(0).method);
		assertEquals("true", login.args.get(1).value);
		assertEquals(read.controllers.get("ramp").rounds.get(0).userTestcasesGoals,
				again.controllers.get("ramp").rounds.get(0).userTestcasesGoals);
		assertEquals(read.iterations.get(0).testcases, again.iterations.get(0).testcases);
	}

	/**
	 * The remote form points resources next to the scenario, lists the cloud's nodes and leaves out
	 * credentials and notifications.
	 */
	@Test
	public void remoteFormIsSelfContained() throws Exception {
		// Samples go straight into the root here, and the remote file is written beside them.
		File dir = ScenarioReaderTest.samples(folder.getRoot());
		Scenario read = new ScenarioReader().loadConfig(new File(dir, "shop.scenario").getPath());
		// A password set on the node must not appear anywhere in the remote XML.
		read.testnodes.get(0).password = "secret";
		ArrayList<TestNode> cloudNodes = new ArrayList<TestNode>();
		cloudNodes.add(new TestNode("cloud", "cloud-1", "http://localhost:9090/agent", null));
		File written = folder.newFile("remote.scenario");

		new ScenarioWriter().writeRemoteScenario(read, written.getPath(), cloudNodes);
		String xml = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);

		// Resources are pointed at ./users.csv beside the scenario, and the default directory
		// becomes the {scenario} placeholder.
		assertTrue(xml.contains("path=\"./users.csv\""));
		assertTrue(xml.contains("<defaultdirectory>{scenario}</defaultdirectory>"));
		assertTrue(xml.contains("name=\"cloud-1\""));
		assertFalse(xml.contains("secret"));
		assertFalse(xml.contains("notifications"));
		// The remote XML is read back from a string, and the test expects two test nodes once the
		// cloud node has been listed.
		Scenario again = new ScenarioReader().getScenario(xml);
		assertEquals(2, again.testnodes.size());
		assertEquals(read.testcases.keySet(), again.testcases.keySet());
	}

}
