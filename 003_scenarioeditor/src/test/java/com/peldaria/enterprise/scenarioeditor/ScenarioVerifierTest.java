/*
 * Tests ScenarioVerifier's semantic pass and link pass on the sample scenario that
 * ScenarioReaderTest.samples copies into a temporary folder. Each case loads a fresh copy, breaks
 * one rule in the object model and expects a ScenariosInitException after the console listener has
 * recorded a Reason. The listener prints into a byte buffer, so tests can also check the messages
 * it wrote.
 */
package com.peldaria.enterprise.scenarioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.Test;
import com.peldaria.enterprise.scenario.TestNode;
import com.peldaria.enterprise.scenario.Testcase;
import com.peldaria.enterprise.scenarioeditor.BrokenScenarioListener.Reason;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

public class ScenarioVerifierTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * One listener and buffer serve every verifier built within a test method, so printed text
	 * builds up across the cases of that method.
	 */
	private final ConsoleBrokenScenarioListener listener = new ConsoleBrokenScenarioListener(
			new PrintStream(printed, true));

	private ScenarioVerifier verifier() {
		ScenarioVerifier verifier = new ScenarioVerifier();
		verifier.addBrokenScenarioListner(listener);
		return verifier;
	}

	private Scenario sample() throws Exception {
		File dir = ScenarioReaderTest.samples(folder.newFolder());
		// Each call copies the samples into a new folder and reads them again, so a change made
		// for one case never reaches the next.
		return new ScenarioReader().loadConfig(new File(dir, "shop.scenario").getPath());
	}

	/**
	 * If verification passes, fail throws an AssertionError that the catch below does not take, so
	 * the test fails; otherwise the result is the reason the listener last recorded.
	 */
	private Reason semanticFails(Scenario scenario) {
		try {
			verifier().verifyScenarioSemantic(scenario);
			fail("verified");
		} catch (ScenariosInitException e) {
			// reported to the listener before the exception
		}
		return listener.getReason();
	}

	private Reason linksFail(Scenario scenario) {
		try {
			verifier().verifyScenarioLinks(scenario);
			fail("verified");
		} catch (ScenariosInitException e) {
			// reported to the listener before the exception
		}
		return listener.getReason();
	}

	/**
	 * The sample passes both passes; each broken rule is reported with its reason.
	 */
	@org.junit.Test
	public void semanticChecksReportTheirReasons() throws Exception {
		// Both passes on the unchanged sample must print nothing, not even a warning.
		verifier().verifyScenarioSemantic(sample());
		verifier().verifyScenarioLinks(sample());
		assertEquals("", printed.toString());

		Scenario scenario = sample();
		scenario.testnodes.add(new TestNode("local", "local", "http://localhost:8082/agent", null));
		assertEquals(Reason.DuplicateResource, semanticFails(scenario));

		scenario = sample();
		scenario.testnodes.get(0).name = "local node";
		assertEquals(Reason.UnacceptableName, semanticFails(scenario));

		scenario = sample();
		scenario.testcases.get("login").importance = "urgent";
		assertEquals(Reason.MissingAttribute, semanticFails(scenario));

		scenario = sample();
		// The first login argument reads from the users DPL, as ScenarioWriterTest checks, so also
		// giving it a literal value is expected to break the syntax.
		scenario.testcases.get("login").test.runs.get(0).args.get(0).value = "ann";
		assertEquals(Reason.XMLSyntax, semanticFails(scenario));

		scenario = sample();
		// The second argument holds a plain value, and even an empty nested argument list is
		// expected to be refused.
		scenario.testcases.get("login").test.runs.get(0).args.get(1).arguments = new java.util.ArrayList<Argument>();
		assertEquals(Reason.XMLSyntax, semanticFails(scenario));

		scenario = sample();
		// A fractional RampUpUsers is expected to be refused, as is a negative InitialRampUpDelay
		// below.
		scenario.getOptionsFor("apc").put("RampUpUsers", "1.5");
		assertEquals(Reason.UnacceptableAttribute, semanticFails(scenario));

		scenario = sample();
		scenario.iterations.get(0).testcases.get(0).options.put("InitialRampUpDelay", "-2");
		assertEquals(Reason.UnacceptableAttribute, semanticFails(scenario));

		scenario = sample();
		// The sample already has an iteration named first (see the controller message in the link
		// test), so a second one is expected to fail.
		scenario.iterations.add(new Iteration("first"));
		assertEquals(Reason.XMLSyntax, semanticFails(scenario));
	}

	@org.junit.Test
	public void linkChecksFindWhatIsMissing() throws Exception {
		Scenario scenario = sample();
		scenario.testcases.remove("login");
		assertEquals(Reason.MissingResource, linksFail(scenario));
		// printed keeps all earlier output, so contains only shows that this message appeared at
		// some point in the test.
		assertTrue(printed.toString().contains("Test case template doesn't exists \"login\""));

		scenario = sample();
		scenario.dpls.remove("users");
		assertEquals(Reason.MissingResource, linksFail(scenario));
		assertTrue(printed.toString().contains("DPL doesn't exists \"users\""));

		scenario = sample();
		scenario.controllers.clear();
		assertEquals(Reason.MissingResource, linksFail(scenario));
		assertTrue(printed.toString().contains("Missing controller for iteration first"));
	}

	/**
	 * A warning goes out once per verification, not again with the next one.
	 */
	@org.junit.Test
	public void warningsAreSentOncePerVerification() throws Exception {
		Scenario scenario = sample();
		Testcase idle = new Testcase();
		idle.name = "idle";
		idle.importance = "low";
		idle.test = new Test();
		scenario.testcases.put("idle", idle);
		ScenarioVerifier verifier = verifier();

		verifier.verifyScenarioSemantic(scenario);
		verifier.verifyScenarioSemantic(scenario);

		// The warning already ends with a newline and the listener adds the platform separator, so
		// each of the two verifications adds one warning plus one separator.
		String warning = "Testcase \"idle\" doesn't contains steps!\n";
		assertEquals(warning + System.lineSeparator() + warning + System.lineSeparator(), printed.toString());
	}

}
