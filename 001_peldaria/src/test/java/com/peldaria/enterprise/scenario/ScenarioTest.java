/*
 * Exercises the scenario model without any reader: type parsing, option lookup, iteration and node
 * queries, deep cloning of testcases, equality of per-iteration testcases, bundle merging on
 * override, and resolution of file resources. The two helpers build small Call and
 * TestcasePerIteration objects that the tests then edit or compare. Each test builds its own
 * objects. Only the resource locator test touches the file system, inside a temporary folder that
 * JUnit creates before each test and deletes after it.
 */
package com.peldaria.enterprise.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScenarioTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The single "user" argument gives the clone test a nested argument list it can mutate, to
	 * check whether that list is shared.
	 */
	private static Call call(Testcase parent, String langtype, String resource) {
		Call call = new Call(parent);
		call.name = "run";
		call.langtype = langtype;
		call.resource = resource;
		call.args.add(new Argument("user", "Users", "next"));
		return call;
	}

	/**
	 * Every listed location gets exactly one user, so two such objects differ only in name and in
	 * which locations they hold.
	 */
	private static TestcasePerIteration perIteration(String testcase, String... locations) {
		TestcasePerIteration tc = new TestcasePerIteration();
		tc.testcaseName = testcase;
		for (String location : locations) {
			tc.usersPerLocation.put(location, 1);
		}
		return tc;
	}

	/**
	 * A scenario as the reader builds it: type, options per engine, iterations and nodes.
	 */
	@Test
	public void scenarioModelAnswersItsQueries() throws Exception {
		Scenario scenario = new Scenario();
		// Type names match regardless of case, so "LOADTEST" and "functional" both resolve.
		assertEquals(Scenario.ScenarioType.Loadtest, scenario.getScenarioType("LOADTEST"));
		assertEquals(Scenario.ScenarioType.Functional, scenario.getScenarioType("functional"));

		// The upper-case "TRUE" still enables the proxy; the next test shows that "yes" does not.
		scenario.getOptionsFor("global").put("ConsoleAsProxy", "TRUE");
		assertTrue(scenario.consoleAsProxy());
		// Only engines whose options were asked for are listed, and getOptionsFor("global")
		// created this one.
		assertEquals("[global]", scenario.getAvailableOptions().toString());

		Iteration iteration = new Iteration("ramp");
		iteration.testcases.add(perIteration("login"));
		iteration.testcases.add(perIteration("search"));
		scenario.iterations.add(iteration);
		// Index 0 is the first iteration added. Testcases are found by name, and an unknown name
		// gives null rather than an exception.
		assertEquals("search", scenario.getTestcase(0, "search").testcaseName);
		assertNull(scenario.getTestcase(0, "checkout"));

		scenario.testnodes.add(new TestNode("madrid", "node1", "http://127.0.0.1:8080", null));
		Cloud cloud = new Cloud();
		cloud.amount = 3;
		scenario.clouds.add(cloud);
		// One fixed node plus a cloud of amount 3 gives 4, so a cloud counts by its amount, not as
		// one node.
		assertEquals(4, scenario.getTotalTestNodes());
		assertEquals("http://127.0.0.1:8080", scenario.getTestNode("node1").url);

		assertFalse(scenario.configurationExists("default"));
		// An empty option map is enough for the configuration's name to be listed.
		scenario.addConfigurations("default", new HashMap<String, String>());
		assertEquals("[default]", scenario.getConfigurations().toString());
	}

	@Test
	public void unknownTypesAndMissingOptions() {
		Scenario scenario = new Scenario();
		// Unknown, empty and null type names are all refused the same way, as MissingResource.
		for (String type : new String[] { "stress", "", null }) {
			try {
				scenario.getScenarioType(type);
				fail("type " + type + " must be refused");
			} catch (ScenariosInitException e) {
				assertEquals(ScenariosInitException.ExceptionType.MissingResource, e.exceptionType());
			}
		}
		assertFalse(scenario.consoleAsProxy());
		// Only a true value enables the console proxy; "yes" leaves it off.
		scenario.getOptionsFor("global").put("ConsoleAsProxy", "yes");
		assertFalse(scenario.consoleAsProxy());
		// With no iterations, index 0 throws instead of returning null, unlike an unknown testcase
		// name.
		try {
			scenario.getTestcase(0, "login");
			fail("there is no iteration 0");
		} catch (IndexOutOfBoundsException e) {
			// expected
		}
	}

	/**
	 * The reader expands a bulk testcase into copies and rewrites the copy's run call in place: the
	 * original must stay as it was, and the copy's call must still equal the bulk call to be found.
	 */
	@Test
	public void testcaseCloneIsDeep() {
		Testcase bulk = new Testcase();
		bulk.name = "bulk";
		bulk.importance = "high";
		bulk.test = new com.peldaria.enterprise.scenario.Test();
		Call run = call(bulk, "bulkjava", "scripts/");
		bulk.test.runs.add(run);
		bulk.setup.add(call(bulk, "java", "setup.jar"));

		// The copy must equal the bulk testcase, and its run and setup calls must point back to
		// the copy rather than to the original.
		Testcase copy = bulk.cloneTestcase();
		assertEquals(bulk, copy);
		Call copied = copy.test.runs.get(0);
		assertTrue(copied.equals(run));
		assertSame(copy, copied.parentTestcase);
		assertSame(copy, copy.setup.get(0).parentTestcase);
		assertEquals("high", copy.importance);

		// These edits turn "bulkjava" into "java" (substring(4)) and "scripts/" into
		// "scripts/A.java"; none of them may reach the original.
		copy.name += "-A.java";
		copied.langtype = copied.langtype.substring(4);
		copied.resource += "A.java";
		// Adding a nested argument checks that argument lists are copied, not shared between the
		// copy and the original.
		copied.args.get(0).arguments.add(new Argument("id", "7"));
		assertEquals("bulk", bulk.name);
		assertEquals("bulkjava", run.langtype);
		assertEquals("scripts/", run.resource);
		assertTrue(run.args.get(0).arguments.isEmpty());
		assertFalse(copied.equals(run));
	}

	/**
	 * ScenarioVerifier finds a testcase used twice at the same locations through a HashSet.
	 */
	@Test
	public void testcasePerIterationEqualityAndClone() {
		HashSet<TestcasePerIteration> used = new HashSet<>();
		// The same testcase with its locations in another order is a duplicate; a different set of
		// locations or a different name is not.
		assertTrue(used.add(perIteration("login", "madrid", "paris")));
		assertFalse(used.add(perIteration("login", "paris", "madrid")));
		assertTrue(used.add(perIteration("login", "madrid")));
		assertTrue(used.add(perIteration("search", "madrid")));
		assertFalse(used.add(perIteration("search", "madrid")));

		TestcasePerIteration original = perIteration("bulk", "madrid");
		original.users = 5;
		original.options.put("RampUpUsers", "2");
		// The clone carries over the users count of 5 but must own its location map and option
		// map, so the edits below leave the original's one location and its "RampUpUsers"
		// untouched.
		TestcasePerIteration clone = original.cloneTestcasePerIteration();
		clone.testcaseName = "bulk-A.java";
		clone.usersPerLocation.put("paris", 2);
		clone.options.clear();
		assertEquals(Integer.valueOf(5), clone.users);
		assertEquals(1, original.usersPerLocation.size());
		assertEquals("2", original.options.get("RampUpUsers"));
		assertNotEquals(original, clone);
	}

	/**
	 * Overriding a scenario merges its bundles: the same bundle twice is kept once.
	 */
	@Test
	public void overriteMergesBundles() {
		Scenario scenario = new Scenario();
		scenario.bundles.add(new Bundle("tool", "1.0"));
		Scenario params = new Scenario();
		params.bundles.add(new Bundle("tool", "1.0"));
		params.bundles.add(new Bundle("tool", "2.0"));
		// Three bundles go in (one here, two in params). The duplicate "tool" "1.0" collapses,
		// leaving 2, and the log is taken over from params as the same instance.
		scenario.overrite(params);
		assertEquals(2, scenario.bundles.size());
		assertSame(params.log, scenario.log);
	}

	/**
	 * "{scenario}" is the folder of the last scenario file; relative resources come from the default
	 * directory, or from the scenario's folder when there is none.
	 */
	@Test
	public void fileResourceLocatorResolvesResources() throws Exception {
		File root = folder.getRoot();
		File main = new File(root, "main");
		FileResourceLocator locator = new FileResourceLocator();
		// The returned file is the scenario file itself; its parent, "main", is what "{scenario}"
		// stands for from now on.
		assertEquals(new File(main, "test.scenario"), locator.setScenarioLocation("me", new File(main, "test.scenario").getPath()));

		locator.setDefaultDirectory("me", "{scenario}/data");
		// A relative name goes under the default directory, which is itself expanded from
		// "{scenario}/data".
		assertEquals(new File(main, "data/users.csv"), locator.downloadResource("me", "users.csv"));
		// A name that starts with "{scenario}" bypasses the default directory.
		assertEquals(new File(main, "lib/a.jar"), locator.downloadResource("me", "{scenario}/lib/a.jar"));
		File absolute = new File(root, "shared/b.csv");
		assertEquals(absolute, locator.downloadResource("me", absolute.getPath()));

		// Three default-directory forms in turn: none falls back to the scenario folder, a
		// relative one is taken under that folder, and an absolute one is used as is.
		locator.setDefaultDirectory("me", null);
		assertEquals(new File(main, "users.csv"), locator.downloadResource("me", "users.csv"));
		locator.setDefaultDirectory("me", "data");
		assertEquals(new File(main, "data/users.csv"), locator.downloadResource("me", "users.csv"));
		locator.setDefaultDirectory("me", root.getPath());
		assertEquals(new File(root, "users.csv"), locator.downloadResource("me", "users.csv"));

		File include = new File(root, "include/common.scenario");
		// A new scenario location, as for an included file, moves "{scenario}" to that file's
		// folder.
		locator.setScenarioLocation("me", include.getPath());
		assertEquals(new File(root, "include/x.csv"), locator.downloadResource("me", "{scenario}/x.csv"));
	}

}
