/*
 * Scenario is the in-memory model of a test scenario: its nodes, clouds, iterations, controllers,
 * test cases, option maps per engine and named configurations. The constructor creates every
 * collection and a fresh Log, so lookups and adds never meet a null container. Options are created
 * on demand per engine. Iterations are reached by list index, and controllers are reached through
 * the name an iteration holds.
 */
package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Scenario implements Serializable {

	public enum ScenarioType implements Serializable {
		Template, Install, Loadtest, Functional, Monitor, Security, Penetration;
	}
	
	/**
	 * Normalizes case before lookup, e.g. "loadTEST" becomes "Loadtest" and matches; null, an
	 * empty string or an unknown name raises an exception that is reported as
	 * ScenariosInitException.
	 */
	public ScenarioType getScenarioType(String type) throws ScenariosInitException{
		try {
			return ScenarioType.valueOf(type.substring(0, 1).toUpperCase()+type.substring(1).toLowerCase());
		}catch(Exception e) {
			throw new ScenariosInitException("Unknown scenario type", ScenariosInitException.ExceptionType.MissingResource);
		}
	}

	public enum Basic {
		Name, DefaultDirectory, Id, Path, Categorization
	}

	/**
	 * The type argument is not read; the result always holds exactly the one current log.
	 */
	public ArrayList<Log> getLog(String type) {
		ArrayList<Log> logs = new ArrayList<>();
		logs.add(log);
		return logs;
	}

	public String author;
	public String subtype;

	public String path;
	public ScenarioType scenarioType;
	public boolean nodesMonitoringEnabled;

	public HashMap<String, String> monitorTargets;
	public ArrayList<String> reports;
	public ArrayList<Call> setup;
	public ArrayList<Call> teardown;
	public Bundle install;
	public HashSet<Bundle> bundles;
	public ArrayList<TestNode> testnodes;
	public ArrayList<Cloud> clouds;
	public ArrayList<TestNode> monitors;
	public HashSet<String> imports;
	public ArrayList<String> assertSuiteRef;
	public ArrayList<String> storeSuiteRef;
	public HashMap<String, ArrayList<AssertEntry>> assertSuites;
	public HashMap<String, ArrayList<StoreEntry>> storeSuites;
	public ArrayList<Resource> resources;
	public HashMap<String, Call> dpls;

	/**
	 * Written only through setBasic and read only through getBasic.
	 */
	private final HashMap<Basic, String> basics;
	public HashMap<String, Controller> controllers;
	public ArrayList<Iteration> iterations;
	/**
	 * Keyed by engine name; each value maps option names to values.
	 */
	private final HashMap<String, HashMap<String, String>> options;
	public HashMap<String, Testcase> testcases;

	public Log log;

	public final ArrayList<Notification> notifications;
	public final ArrayList<Integrator> integration;

	public HashMap<String, HashMap<String, String>> configurations;

	/**
	 * Creates and stores an empty map for an unknown engine, so a caller's puts on the returned
	 * map persist, and the engine then shows up in getAvailableOptions even if nothing was added.
	 */
	public HashMap<String, String> getOptionsFor(String engine) {
		if (options.containsKey(engine)) {
			return options.get(engine);
		} else {
			HashMap<String, String> optionsForEngine = new HashMap<>();
			this.options.put(engine, optionsForEngine);
			return optionsForEngine;
		}
	}

	public ArrayList<String> getAvailableOptions() {
		return new ArrayList<>(this.options.keySet());
	}

	public String getBasic(Basic basic) {
		return this.basics.get(basic);
	}

	public void setBasic(Basic basic, String value) {
		this.basics.put(basic, value);
	}

	/**
	 * A null iteration gives null; an iteration whose controller name is not in controllers also
	 * gives null.
	 */
	public Controller getController(Iteration iter) {
		if (iter == null) {
			return null;
		} else {
			return this.controllers.get(iter.controller);
		}
	}

	/**
	 * Returns null for an unknown name.
	 */
	public HashMap<String, String> getConfigurations(String configName) {
		return configurations.get(configName);
	}
	
	public void addConfigurations(String configName, HashMap<String, String> configuration) {
		configurations.put(configName, configuration);
	}

	/**
	 * The iteration number is a list index, so a value outside 0..size-1 throws
	 * IndexOutOfBoundsException. The first entry with a matching name wins, and null means no
	 * match.
	 */
	public TestcasePerIteration getTestcase(int iteration, String testcase) {
		for (TestcasePerIteration tcPerIter : this.iterations.get(iteration).testcases) {
			if (tcPerIter.testcaseName.equals(testcase)) {
				return tcPerIter;
			}
		}
		return null;
	}

	/**
	 * Calling this registers the "global" engine. A missing key parses as false, and parseBoolean
	 * accepts "true" in any case.
	 */
	public boolean consoleAsProxy() {
		try {
			return Boolean.parseBoolean(getOptionsFor("global").get("ConsoleAsProxy"));
		} catch (Exception e) {
			return false;
		}
	}

	public ArrayList<String> getConfigurations() {
		return new ArrayList<>(configurations.keySet());
	}

	public boolean configurationExists(String config) {
		if (configurations.containsKey(config)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Linear search that returns the first node with that name, or null.
	 */
	public TestNode getTestNode(String name) {
		for (TestNode node : testnodes) {
			if (node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	public Scenario() {
		super();
		this.testcases = new HashMap<>();
		this.iterations = new ArrayList<>();
		this.options = new HashMap<>();
		this.testnodes = new ArrayList<>();
		this.monitorTargets = new HashMap<>();
		this.monitors = new ArrayList<>();
		this.setup = new ArrayList<>();
		this.teardown = new ArrayList<>();
		this.bundles = new HashSet<>();
		this.basics = new HashMap<>();
		this.controllers = new HashMap<>();
		this.dpls = new HashMap<>();
		this.imports = new HashSet<>();
		this.reports = new ArrayList<>();
		this.resources = new ArrayList<>();
		this.clouds = new ArrayList<>();
		this.notifications = new ArrayList<>();
		this.assertSuites = new HashMap<>();
		this.storeSuites = new HashMap<>();
		this.assertSuiteRef = new ArrayList<>();
		this.storeSuiteRef = new ArrayList<>();
		this.integration = new ArrayList<>();
		this.configurations = new HashMap<>();
		this.log = new Log();
	}

	/**
	 * Bundles are merged as a set union, while the log is replaced outright. Testnodes are
	 * replaced by params' list only when that list is non-empty, so afterwards both scenarios
	 * share the same list object.
	 */
	public void overrite(Scenario params) {
		this.log = params.log;

		this.bundles.addAll(params.bundles);
		if (!params.testnodes.isEmpty()) {
			this.testnodes = params.testnodes;
		}
	}

	/**
	 * Counts the fixed nodes plus each cloud's amount, e.g. 2 testnodes and clouds of 3 and 5 give
	 * 10.
	 */
	public int getTotalTestNodes() {
		int nodes = testnodes.size();
		for (Cloud cloud : this.clouds) {
			nodes = nodes + cloud.amount;
		}
		return nodes;
	}

}
