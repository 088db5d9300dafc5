/*
 * Converts an in-memory Scenario into the JAXB types generated for the scenario XML schema and
 * marshals the result as formatted XML, to a file or to a string. Each public entry point passes
 * into the private writeScenario, which builds a TestscenarioT section by section through the
 * create helpers and then marshals it. Two flags shape the output. The remote flag points the
 * default directory and resource paths at the scenario's own folder, drops notifications and node
 * credentials, and replaces cloud definitions with supplied machine nodes. referenceNoPath chooses
 * between recomputed and stored resource paths. Sections backed by maps or sets come out in their
 * collection's iteration order.
 */
package com.peldaria.enterprise.scenarioeditor;

import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.AssertEntry;
import com.peldaria.enterprise.scenario.AssertEntry.AssertElement;
import com.peldaria.enterprise.scenario.Bundle;
import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.Cloud;
import com.peldaria.enterprise.scenario.Controller;
import com.peldaria.enterprise.scenario.Integrator;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Log;
import com.peldaria.enterprise.scenario.Notification;
import com.peldaria.enterprise.scenario.Resource;
import com.peldaria.enterprise.scenario.Round;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.Scenario.Basic;
import com.peldaria.enterprise.scenario.Scenario.ScenarioType;
import com.peldaria.enterprise.scenario.StoreEntry;
import com.peldaria.enterprise.scenario.StoreEntry.StoreElement;
import com.peldaria.enterprise.scenario.Test;
import com.peldaria.enterprise.scenario.TestNode;
import com.peldaria.enterprise.scenario.Testcase;
import com.peldaria.enterprise.scenario.TestcasePerIteration;
import com.peldaria.enterprise.scenarioeditor.xml.ArgumentT;
import com.peldaria.enterprise.scenarioeditor.xml.AssertEntryT;
import com.peldaria.enterprise.scenarioeditor.xml.AssertSuiteT;
import com.peldaria.enterprise.scenarioeditor.xml.AssertT;
import com.peldaria.enterprise.scenarioeditor.xml.BasicsT;
import com.peldaria.enterprise.scenarioeditor.xml.BundleT;
import com.peldaria.enterprise.scenarioeditor.xml.BundlesT;
import com.peldaria.enterprise.scenarioeditor.xml.CallT;
import com.peldaria.enterprise.scenarioeditor.xml.CloudT;
import com.peldaria.enterprise.scenarioeditor.xml.ControllerT;
import com.peldaria.enterprise.scenarioeditor.xml.DatasourcesT;
import com.peldaria.enterprise.scenarioeditor.xml.ExecutionT;
import com.peldaria.enterprise.scenarioeditor.xml.GeneraloptionsT;
import com.peldaria.enterprise.scenarioeditor.xml.IntegrationT;
import com.peldaria.enterprise.scenarioeditor.xml.IntegrationsT;
import com.peldaria.enterprise.scenarioeditor.xml.IterationT;
import com.peldaria.enterprise.scenarioeditor.xml.LogT;
import com.peldaria.enterprise.scenarioeditor.xml.LogsT;
import com.peldaria.enterprise.scenarioeditor.xml.MonitoringT;
import com.peldaria.enterprise.scenarioeditor.xml.NodeT;
import com.peldaria.enterprise.scenarioeditor.xml.NotificationsMail;
import com.peldaria.enterprise.scenarioeditor.xml.NotificationsT;
import com.peldaria.enterprise.scenarioeditor.xml.ObjectFactory;
import com.peldaria.enterprise.scenarioeditor.xml.OptionT;
import com.peldaria.enterprise.scenarioeditor.xml.OptionsT;
import com.peldaria.enterprise.scenarioeditor.xml.OptionsType;
import com.peldaria.enterprise.scenarioeditor.xml.ReportType;
import com.peldaria.enterprise.scenarioeditor.xml.ReportsT;
import com.peldaria.enterprise.scenarioeditor.xml.ResourceT;
import com.peldaria.enterprise.scenarioeditor.xml.ResourcesT;
import com.peldaria.enterprise.scenarioeditor.xml.RoundT;
import com.peldaria.enterprise.scenarioeditor.xml.RoundTestcaseT;
import com.peldaria.enterprise.scenarioeditor.xml.StoreEntryT;
import com.peldaria.enterprise.scenarioeditor.xml.StoreSuiteT;
import com.peldaria.enterprise.scenarioeditor.xml.StoreT;
import com.peldaria.enterprise.scenarioeditor.xml.TargethostType;
import com.peldaria.enterprise.scenarioeditor.xml.TemplateiterationT;
import com.peldaria.enterprise.scenarioeditor.xml.TemplatelocationT;
import com.peldaria.enterprise.scenarioeditor.xml.TemplatelocationsT;
import com.peldaria.enterprise.scenarioeditor.xml.TemplatesT;
import com.peldaria.enterprise.scenarioeditor.xml.TestT;
import com.peldaria.enterprise.scenarioeditor.xml.TestcaseT;
import com.peldaria.enterprise.scenarioeditor.xml.TestcaseiterationT;
import com.peldaria.enterprise.scenarioeditor.xml.TestnodesT;
import com.peldaria.enterprise.scenarioeditor.xml.TestscenarioT;
import com.peldaria.enterprise.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;

/**
 * Holds no fields, so one instance can serve any number of writes; each write creates its own
 * ObjectFactory and JAXB context.
 */
public class ScenarioWriter {

	/**
	 * Writes a local scenario to the named file with resource paths recomputed relative to that
	 * file's folder; the file's base name also replaces the scenario name.
	 */
	public void writeScenario(Scenario scenario, String scenarioFile)
			throws Exception {
		try (FileOutputStream out = new FileOutputStream(scenarioFile)) {
			writeScenario(scenario, false, null, out, scenarioFile, true);
		}
	}

	/**
	 * Same as the two-argument form, except that referenceNoPath picks between paths recomputed
	 * from each resource's local file (true) and the paths stored on the resources (false).
	 */
	public void writeScenario(Scenario scenario, String scenarioFile,
			boolean referenceNoPath) throws Exception {
		try (FileOutputStream out = new FileOutputStream(scenarioFile)) {
			writeScenario(scenario, false, null, out, scenarioFile, referenceNoPath);
		}
	}

	/**
	 * Writes a copy meant to run elsewhere: resources are referenced as "./" plus their file name,
	 * and cloudMachineNodes replace the cloud definitions, so it must not be null.
	 */
	public void writeRemoteScenario(Scenario scenario, String scenarioFile,
			ArrayList<TestNode> cloudMachineNodes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(scenarioFile)) {
			writeScenario(scenario, true, cloudMachineNodes, out, scenarioFile, true);
		}
	}

	/**
	 * Marshals into an in-memory buffer and returns its text, so nothing is written to disk.
	 */
	public String getScenario(Scenario scenario) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A null file name keeps the name stored in the scenario basics, and the resource paths
		// are written as they were read.
		writeScenario(scenario, false, null, baos, null, false);
		return baos.toString();
	}

	/**
	 * Builds every section before the marshaller is created, so an exception in any create step
	 * leaves nothing written to out. scenarioFile may be null only when referenceNoPath is false
	 * or the write is remote, because the local relative-path branch needs the file's folder.
	 */
	private void writeScenario(Scenario scenario, boolean isRemote,
			ArrayList<TestNode> cloudMachineNodes, OutputStream out,
			String scenarioFile, boolean referenceNoPath ) throws Exception {

		ObjectFactory of = new ObjectFactory();

		TestscenarioT snr = of.createTestscenarioT();
		// The wrapper holds the same snr object, so every section set on snr below ends up in the
		// marshalled root.
		JAXBElement<TestscenarioT> jbxroot = of.createTestscenario(snr);
		BasicsT basics = createBasics(scenario, of, isRemote);
		// without a target file the name from the scenario basics is kept
		if (scenarioFile != null) {
			// Keeps only the base name: for "/home/x/s1.xml" with "/" as separator, lastIndexOf
			// gives 7, idx becomes 8 and the name is "s1.xml"; a name without a separator gives
			// idx 0 and is used whole.
			int idx = scenarioFile.lastIndexOf(File.separator) + 1;
			if (idx == -1)
				idx = 0;
			basics.setName(scenarioFile.substring(idx));
		}
		snr.setBasics(basics);

		// referenceNoPath arrives in createResources as its usePath switch.
		snr.setResources(createResources(scenarioFile, scenario, of,
				isRemote, referenceNoPath));
		snr.setTemplates(createTemplate(scenario, of));
		snr.setBundles(createBundles(scenario.bundles, of));
		snr.setOptions(createOptions(scenario, of));
		snr.setDatasources(createDatasources(scenario.dpls, of));
		snr.setExecution(createExecution(scenario, of));
		snr.setLogs(createLogs(scenario.log, of));
		snr.setMonitoring(createMonitoring(scenario, of));
		// With no integration list on the scenario, the integrations element is left unset.
		if (scenario.integration != null)
			snr.setIntegrations(createIntegrations(scenario.integration, of, referenceNoPath));
		// Remote copies carry no mail notifications.
		if (!isRemote) 
			snr.setNotifications(createNotifications(scenario, of));
		
		// Test nodes are built last; in remote mode cloudMachineNodes supplies the node list that
		// replaces the clouds.
		snr.setTestnodes(createTestnodes(scenario, of, isRemote,
				cloudMachineNodes));

		// The context is built from TestscenarioT on every write; the nested generated types are
		// reached through it.
		JAXBContext jbc = JAXBContext
				.newInstance(TestscenarioT.class);
		Marshaller marshaller = jbc.createMarshaller();
		// Formatted output puts each element on its own indented line.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(jbxroot, out);
		out.close();

	}

	/**
	 * Emits one mail element per notification in list order, copying server, port, sender, login
	 * and SSL settings as they are held on the notification.
	 */
	private NotificationsT createNotifications(Scenario scenario, ObjectFactory of) {
		NotificationsT nts = of.createNotificationsT();
		for (Notification notification : scenario.notifications) {
			NotificationsMail mail = of.createNotificationsMail();
			nts.getEmail().add(mail);
			mail.setEmail(notification.email);
			mail.setMessage(notification.message);
			// The trigger is written through its toString form.
			mail.setOn(notification.trigger.toString());
			mail.setSubject(notification.subject);
			mail.setHost(notification.server);
			mail.setPort(notification.port);
			mail.setFrom(notification.from);
			mail.setPassword(notification.password);
			mail.setUsername(notification.username);
			mail.setSsl(notification.ssl);			
		}
		return nts;
	}

	/**
	 * Appends one OptionT per map entry to the list passed in, which callers take from the target
	 * element's own option list, so no setter is needed afterwards.
	 */
	private void addOptions(ObjectFactory of,
			HashMap<String, String> options, List<OptionT> optsXML) {
		Iterator<Entry<String, String>> it = options.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, String> opt = it.next();
			OptionT opTXML = of.createOptionT();
			optsXML.add(opTXML);
			opTXML.setName(opt.getKey());
			opTXML.setValue(opt.getValue());
		}
	}

	/**
	 * Scenario test nodes are always written; what follows them depends on the remote flag: cloud
	 * definitions locally, supplied machine nodes remotely.
	 */
	private TestnodesT createTestnodes(Scenario scenario, ObjectFactory of,
			boolean isRemote, ArrayList<TestNode> cloudMachineNodes)
			throws Exception {
		TestnodesT testnodesT = of.createTestnodesT();

		for (TestNode node : scenario.testnodes) {
			NodeT nodeT = of.createNodeT();
			nodeT.setName(node.name);
			nodeT.setLocationName(node.locationName);

			nodeT.setLocation(node.url);
			addOptions(of, node.options, nodeT.getOpt());
			nodeT.setMonitor(node.monitor);
			// Node username and password are written only for local output.
			if (!isRemote) {
				nodeT.setUsername(node.username);
				nodeT.setPassword(node.password);
			}
			testnodesT.getNode().add(nodeT);
		}
		if (!isRemote) {
			// Each cloud's enum-valued settings (instantiate, reboot, terminate, type) are written
			// through their toString form.
			for (Cloud cloud : scenario.clouds) {
				CloudT cloudT = of.createCloudT();
				
				cloudT.setAmount(cloud.amount);
				cloudT.setConfig(cloud.config);
				cloudT.setInstantiate(cloud.instantiate.toString());
				cloudT.setName(cloud.name);
				cloudT.setReboot(cloud.reboot.toString());
				cloudT.setTerminate(cloud.terminate.toString());
				addOptions(of, cloud.options, cloudT.getOpt());
				cloudT.setType(cloud.type.toString());
				cloudT.setUsername(cloud.username);
				cloudT.setPassword(cloud.password);
				testnodesT.getCloud().add(cloudT);
			}
		} else {

			// These nodes stand in for the cloud definitions and carry no credentials; the loop
			// throws if the list is null.
			for (TestNode node : cloudMachineNodes) {
				NodeT nodeT = of.createNodeT();
				nodeT.setName(node.name);
				nodeT.setLocation(node.url);
				nodeT.setLocationName(node.locationName);
				addOptions(of, node.options, nodeT.getOpt());
				nodeT.setMonitor(node.monitor);

				testnodesT.getNode().add(nodeT);
			}
		}

		return testnodesT;
	}

	/**
	 * Writes the node-monitoring switch and one target host per entry of monitorTargets, using the
	 * key as host name and the value as its location.
	 */
	private MonitoringT createMonitoring(Scenario scenario, ObjectFactory of)
			throws Exception {
		MonitoringT monitoringXML = of.createMonitoringT();
		monitoringXML
				.setEnablednodes(scenario.nodesMonitoringEnabled);
		Iterator<Entry<String, String>> it = scenario.monitorTargets
				.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> targetHost = it.next();
			TargethostType t = of.createTargethostType();
			t.setName(targetHost.getKey());
			t.setLocation(targetHost.getValue());
			monitoringXML.getHost().add(t);
		}
		return monitoringXML;
	}
	
	/**
	 * Builds one report element per report definition, named by the definition string.
	 */
	private ReportsT createReporting(Scenario scenario, ObjectFactory of) {
		ReportsT reporting = of.createReportsT();
		for (String definition : scenario.reports) {
			ReportType ct = of.createReportType();
			ct.setName(definition.toString());
			reporting.getReport().add(ct);
		}

		return reporting;
	}

	/**
	 * Copies id, path, default directory and name from the scenario basics; the name may later be
	 * replaced by the target file name in writeScenario.
	 */
	private BasicsT createBasics(Scenario scenario, ObjectFactory of,
			boolean isRemote) throws Exception {
		BasicsT bxML = of.createBasicsT();
		bxML.setId(scenario.getBasic(Basic.Id));
		bxML.setPath(scenario.getBasic(Basic.Path));
		// Remote copies use the "{scenario}" placeholder in place of the scenario's own default
		// directory.
		if (isRemote)
			bxML.setDefaultdirectory("{scenario}");
		else
			bxML.setDefaultdirectory(scenario
					.getBasic(Basic.DefaultDirectory));
		bxML.setName(scenario.getBasic(Basic.Name));

		// Each scenario import becomes an include entry, in list order.
		for (String scenarioInclude : scenario.imports) {
			bxML.getInclude().add(scenarioInclude);
		}
		return bxML;
	}

	/**
	 * usePath picks the source of each resource path: false writes the stored path, true derives
	 * it from the resource's local file, in a form that depends on isRemote.
	 */
	private ResourcesT createResources(String scenarioFile, Scenario scenario,
			ObjectFactory of, boolean isRemote, boolean usePath)
			throws Exception {
		ResourcesT resourcesT = of.createResourcesT();
		for (Resource resource : scenario.resources) {
			ResourceT resourceT = of.createResourceT();
			resourceT.setCache(resource.cache);
			resourceT.setType(resource.type);
			resourceT.setName(resource.name);
			if (usePath) {
				if (isRemote) {
					// Remote paths keep only the file name next to the scenario: a localpath of
					// "/data/res/app.jar" becomes "./app.jar".
					resourceT.setPath("./"
							+ new File(resource.localpath).getName());
				} else {
					// Locally the path is what RelativePath computes for the resource's local file
					// against the folder that holds scenarioFile, so scenarioFile must not be null
					// here.
					resourceT
							.setPath(RelativePath.getRelativePath((new File(scenarioFile)).getParentFile(), 
											new File( resource.localpath)));
					
				}
			} else {
				// Used by getScenario and by callers that pass referenceNoPath false, so paths
				// round-trip as they were read.
				resourceT.setPath(resource.path);
			}
			resourcesT.getResource().add(resourceT);
		}
		return resourcesT;
	}

	/**
	 * Turns each named assert suite into an AssertSuiteT: one entry per AssertEntry in list order,
	 * each with its nested assert elements.
	 */
	private List<AssertSuiteT> createAssertSuites(Scenario scenario,
			ObjectFactory of) throws Exception {
		List<AssertSuiteT> assertSuitesXML = new ArrayList<AssertSuiteT>();
		Iterator<Entry<String, ArrayList<AssertEntry>>> iterator = scenario.assertSuites
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<AssertEntry>> assertSuiteEntry = iterator
					.next();
			AssertSuiteT assertSuiteXML = of.createAssertSuiteT();
			assertSuitesXML.add(assertSuiteXML);
			assertSuiteXML.setName(assertSuiteEntry.getKey());
			for (AssertEntry assertEntry : assertSuiteEntry.getValue()) {
				AssertEntryT assertEntryXML = of.createAssertEntryT();
				assertSuiteXML.getAssertentry().add(assertEntryXML);
				assertEntryXML.setStep(assertEntry.step);
				assertEntryXML.setRequest(assertEntry.request);
				assertEntryXML.setType(assertEntry.type);
				assertEntryXML.setTestcase(assertEntry.testcase);
				for (AssertElement assertElement : assertEntry.assertList) {
					AssertT assertXML = of.createAssertT();
					assertEntryXML.getAssert().add(assertXML);
					assertXML.setType(assertElement.type);
					assertXML.setFormat(assertElement.format);
					assertXML.setTarget(assertElement.target);
					assertXML.setValue(assertElement.value);
					assertXML.setPostprocessing(assertElement.postprocessing);
				}
			}
		}
		return assertSuitesXML;
	}

	/**
	 * Mirrors createAssertSuites for store suites: one StoreSuiteT per map key, one entry per
	 * StoreEntry, each with its nested store elements.
	 */
	private List<StoreSuiteT> createStoreSuites(Scenario scenario,
			ObjectFactory of) throws Exception {
		List<StoreSuiteT> storeSuitesXML = new ArrayList<StoreSuiteT>();
		Iterator<Entry<String, ArrayList<StoreEntry>>> iterator = scenario.storeSuites
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, ArrayList<StoreEntry>> storeSuiteEntry = iterator
					.next();
			StoreSuiteT storeSuiteXML = of.createStoreSuiteT();
			storeSuitesXML.add(storeSuiteXML);
			storeSuiteXML.setName(storeSuiteEntry.getKey());
			for (StoreEntry storeEntry : storeSuiteEntry.getValue()) {
				StoreEntryT storeEntryXML = of.createStoreEntryT();
				storeSuiteXML.getStoreentry().add(storeEntryXML);
				storeEntryXML.setStep(storeEntry.step);
				storeEntryXML.setRequest(storeEntry.request);
				storeEntryXML.setType(storeEntry.type);
				storeEntryXML.setTestcase(storeEntry.testcase);
				for (StoreElement storeElement : storeEntry.storeList) {
					StoreT storeXML = of.createStoreT();
					storeEntryXML.getStore().add(storeXML);
					storeXML.setFormat(storeElement.format);
					storeXML.setName(storeElement.name);
					storeXML.setTarget(storeElement.target);
					storeXML.setPostprocessing(storeElement.postprocessing);
				}
			}
		}
		return storeSuitesXML;
	}

	/**
	 * Fills the templates section in a fixed order: test cases, then controllers with their
	 * rounds, then assert suites, then store suites.
	 */
	private TemplatesT createTemplate(Scenario scenario, ObjectFactory of)
			throws Exception {
		TemplatesT templatesXML = of.createTemplatesT();
		Iterator<Testcase> testcaseIterator = scenario.testcases.values()
				.iterator();
		while (testcaseIterator.hasNext()) {
			Testcase testcase = testcaseIterator.next();
			TestcaseT testcaseXML = of.createTestcaseT();
			templatesXML.getTestcase().add(testcaseXML);
			testcaseXML.setName(testcase.name);
			testcaseXML.setImportance(testcase.importance);
			// A test case has its own setup and teardown around the test, which carries a further
			// setup, run and teardown list.
			testcaseXML.getSetup().addAll(createCalls(testcase.setup, of));
			testcaseXML.getTeardown()
					.addAll(createCalls(testcase.teardown, of));
			Test test = testcase.test;
			TestT testXML = of.createTestT();
			testcaseXML.setTest(testXML);
			testXML.getSetup().addAll(createCalls(test.setup, of));
			testXML.getRun().addAll(createCalls(test.runs, of));
			testXML.getTeardown().addAll(createCalls(test.teardown, of));
		}

		Iterator<Controller> controllerIterator = scenario.controllers
				.values().iterator();
		while (controllerIterator.hasNext()) {
			Controller controller = controllerIterator.next();
			ControllerT controllerXML = of.createControllerT();
			templatesXML.getController().add(controllerXML);
			controllerXML.setName(controller.name);
			// Each round keeps its per-user iterations, time in minutes, total executions and an
			// optional while condition.
			for (Round round : controller.rounds) {
				RoundT roundXML = of.createRoundT();
				controllerXML.getRound().add(roundXML);
				roundXML.setIterations(round.executionPerUser);
				roundXML.setTime(round.minutes);
				roundXML.setTotalexecutions(round.totalExecutions);
				if (round.condition != null)
					roundXML.setWhile(getArgument(round.condition, of));
				// Test cases named in either goal map get one element: with totals {A:10} and user
				// goals {A:2, B:5}, A gets totalexecutions 10 and executions 2, while B gets only
				// executions 5.
				HashSet<String> testcasesMerge = new HashSet<String>();
				HashMap<String, Integer> goals = round.totalTestcasesExecutions;
				HashMap<String, Integer> userTestcasesGoals = round.userTestcasesGoals;
				testcasesMerge.addAll(goals.keySet());
				testcasesMerge.addAll(userTestcasesGoals.keySet());
				for (String testcase : testcasesMerge) {
					RoundTestcaseT roundTestcaseXML = of
							.createRoundTestcaseT();
					roundXML.getTestcase().add(roundTestcaseXML);
					roundTestcaseXML.setName(testcase);
					if (goals.containsKey(testcase))
						roundTestcaseXML
								.setTotalexecutions(goals.get(testcase));
					if (userTestcasesGoals.containsKey(testcase))
						roundTestcaseXML
								.setExecutions(userTestcasesGoals
										.get(testcase));

				}

			}

		}
		// Suites are appended after test cases and controllers so they follow them inside the
		// templates element.
		templatesXML.getAssertsuite().addAll(createAssertSuites(scenario, of));
		templatesXML.getStoresuite().addAll(createStoreSuites(scenario, of));

		return templatesXML;
	}

	/**
	 * Converts calls one by one, keeping list order, as setup, run and teardown sequences depend
	 * on it.
	 */
	private ArrayList<CallT> createCalls(ArrayList<Call> calls, ObjectFactory of) {
		ArrayList<CallT> callsXML = new ArrayList<CallT>();
		for (Call call : calls) {
			callsXML.add(createCall(call, of));
		}
		return callsXML;
	}

	/**
	 * Copies the call's fields one to one and converts its argument list, including nested
	 * arguments.
	 */
	private CallT createCall(Call call, ObjectFactory of) {
		CallT callXML = of.createCallT();
		callXML.setInstance(call.instance);
		callXML.setLangtype(call.langtype);
		callXML.setMethod(call.method);
		callXML.setResource(call.resource);
		callXML.setName(call.name);
		callXML.setTestclass(call.testclass);
		callXML.setStore(call.store);
		callXML.setType(call.type);
		callXML.setOs(call.os);
		callXML.setRegex(call.regex);
		callXML.setDictionary(call.dictionary);
		callXML.getArgument().addAll(getArguments(call.args, of));
		return callXML;
	}

	/**
	 * Keeps argument order; each argument may itself carry nested arguments.
	 */
	private ArrayList<ArgumentT> getArguments(ArrayList<Argument> args,
			ObjectFactory of) {
		ArrayList<ArgumentT> argsXML = new ArrayList<ArgumentT>();
		for (Argument arg : args) {
			argsXML.add(getArgument(arg, of));
		}
		return argsXML;
	}

	/**
	 * Recursive: nested arguments are converted through getArguments, which calls back here for
	 * each child.
	 */
	private ArgumentT getArgument(Argument arg, ObjectFactory of) {
		ArgumentT argXML = of.createArgumentT();
		argXML.setDpl(arg.dpl);
		argXML.setMethod(arg.method);
		argXML.setName(arg.name);
		argXML.setValue(arg.value);
		// A null nested list is treated as no nested arguments.
		if (arg.arguments != null)
			argXML.getArgument().addAll(getArguments(arg.arguments, of));
		return argXML;
	}

	/**
	 * Bundles come from a HashSet, so their order in the output follows the set's iteration order.
	 */
	private BundlesT createBundles(HashSet<Bundle> bundles, ObjectFactory of) {
		BundlesT bundlesXML = of.createBundlesT();
		for (Bundle bundle : bundles) {
			BundleT bundleXML = of.createBundleT();
			bundleXML.setName(bundle.name);
			bundleXML.setVersion(bundle.version);
			bundlesXML.getBundle().add(bundleXML);
		}
		return bundlesXML;
	}

	/**
	 * Writes one options group per option type the scenario reports as available, each holding
	 * that type's name/value pairs.
	 */
	private GeneraloptionsT createOptions(Scenario scenario, ObjectFactory of) {
		GeneraloptionsT generalOptionsXML = of.createGeneraloptionsT();
		for (String generalOption : scenario.getAvailableOptions()) {
			OptionsT optionsXML = of.createOptionsT();
			generalOptionsXML.getOptions().add(optionsXML);
			optionsXML.setType(generalOption);
			HashMap<String, String> options = scenario
					.getOptionsFor(generalOption);
			Iterator<Entry<String, String>> it = options.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				OptionT optionXML = of.createOptionT();
				optionsXML.getOpt().add(optionXML);
				optionXML.setName(entry.getKey());
				optionXML.setValue(entry.getValue());
			}

		}
		return generalOptionsXML;
	}

	/**
	 * Always returns a logs element, but it holds a log only when the scenario log has at least
	 * one option.
	 */
	private LogsT createLogs(Log log, ObjectFactory of) {
		
		LogsT logsT = of.createLogsT();
		LogT logT = of.createLogT();
		HashMap<String, String> options = log.options;
		for (String key: options.keySet())
		{
			String value = options.get(key);
			OptionT optionXML = of.createOptionT();
            // The type is set inside the loop, so a log without options gets no type either.
            logT.setType(log.type);
            logT.getOpt().add(optionXML);
            optionXML.setName(key);
            optionXML.setValue(value);
		}
		// With no options the log child stays unset and the logs element is written empty.
		if (logT.getOpt().size()>0)
		{
			logsT.setLog(logT);
		}	
		
		return logsT;
	}

	/**
	 * Each integrator becomes one integration element whose type is the integrator's name and
	 * whose options are its entries in list order.
	 */
	private IntegrationsT createIntegrations(
			ArrayList<Integrator> integration, ObjectFactory of, boolean consolidateScenario) {
		IntegrationsT integrationsT = of.createIntegrationsT();
		for (Integrator integrator : integration) {
			IntegrationT integrationT = of.createIntegrationT();
			integrationT.setType(integrator.name);
			for (Pair<String, String> entry : integrator.entries) {
				OptionT optionXML = of.createOptionT();
				integrationT.getOpt().add(optionXML);
				optionXML.setName(entry.first);
				optionXML.setValue(entry.second);
			}
			integrationsT.getIntegration().add(integrationT);
		}
		return integrationsT;
	}

	/**
	 * Writes every data provider call as a dpl element except those internalCall rejects.
	 */
	private DatasourcesT createDatasources(HashMap<String, Call> dpls,
			ObjectFactory of) {
		DatasourcesT ds = of.createDatasourcesT();
		Iterator<Call> dpl = dpls.values().iterator();
		while (dpl.hasNext()) {
			Call call = dpl.next();
			if (internalCall(call))
				continue;
			ds.getDpl().add(createCall(call, of));
		}
		return ds;
	}

	/**
	 * Rejects calls named "Resources" or "TheLocker"; any other name, including null, returns
	 * false.
	 */
	private boolean internalCall(Call call) {
		if ("Resources".equals(call.name))
			return true;
		if ("TheLocker".equals(call.name))
			return true;
		return false;
	}

	/**
	 * Returns null when the scenario has no iterations, so the execution element stays unset.
	 */
	private ExecutionT createExecution(Scenario scenario, ObjectFactory of) {
		if (scenario.iterations.isEmpty())
			return null; 
		ExecutionT executionXML = of.createExecutionT();
		executionXML.setSubtype(scenario.subtype);
		// Functional scenarios are written with the type "functionaltest"; other types use their
		// toString form.
		if (ScenarioType.Functional.equals(scenario.scenarioType))
			executionXML.setType("functionaltest");
		else
			executionXML.setType(scenario.scenarioType.toString());
		executionXML.getSetup().addAll(createCalls(scenario.setup, of));
		executionXML.getTeardown().addAll(createCalls(scenario.teardown, of));
		for (Iteration iter : scenario.iterations) {
			IterationT iterXML = of.createIterationT();
			executionXML.getIteration().add(iterXML);
			iterXML.setName(iter.name);
			iterXML.setController(iter.controller);
			// The list overload converts the per-iteration test cases, while the map overload
			// below builds the template from the iteration parameters.
			iterXML.getTestcase().addAll(getTemplateIteration(iter.testcases, of));

			iterXML.setTemplate(getTemplateIteration(iter.parameters, of));
		}
		return executionXML;
	}

	/**
	 * Builds one TestcaseiterationT per test case in list order, with name and user count and,
	 * when present, users per location and options.
	 */
	private ArrayList<TestcaseiterationT> getTemplateIteration(
			ArrayList<TestcasePerIteration> testcases, ObjectFactory of) {
		ArrayList<TestcaseiterationT> templatesXML = new ArrayList<TestcaseiterationT>();
		for (int i = 0; i < testcases.size(); i++) {
			TestcaseiterationT tciXML = of.createTestcaseiterationT();
			templatesXML.add(tciXML);
			TestcasePerIteration tcPerIter = testcases.get(i);
			tciXML.setName(tcPerIter.testcaseName);
			tciXML.setUsers(tcPerIter.users);
			// The locations element is created only when at least one location has users assigned,
			// so empty maps add nothing.
			if (!tcPerIter.usersPerLocation.isEmpty()) {
				TemplatelocationsT xmlLocations = of.createTemplatelocationsT();
				tciXML.setLocations(xmlLocations);
				Iterator<Entry<String, Integer>> locs = tcPerIter.usersPerLocation
						.entrySet().iterator();
				while (locs.hasNext()) {
					Entry<String, Integer> locInfo = locs.next();
					TemplatelocationT xmlLocation = of.createTemplatelocationT();
					xmlLocations.getLocation().add(xmlLocation);
					xmlLocation.setName(locInfo.getKey());
					xmlLocation.setUsers(locInfo.getValue());
				}
			}
			// Likewise, options are written only when the test case has some for this iteration.
			if (!tcPerIter.options.isEmpty()) {
				OptionsType optionsType = of.createOptionsType();
				tciXML.setOptions(optionsType);
				Iterator<Entry<String, String>> options = tcPerIter.options
						.entrySet().iterator();
				while (options.hasNext()) {
					Entry<String, String> option = options.next();
					OptionT xmlOption = of.createOptionT();
					optionsType.getOpt().add(xmlOption);
					xmlOption.setName(option.getKey());
					xmlOption.setValue(option.getValue());
				}
			}
		}
		return templatesXML;
	}

	/**
	 * Always returns a template element, empty when the map has no entries; each parameter becomes
	 * a name/value attribute in key iteration order.
	 */
	private TemplateiterationT getTemplateIteration(
			HashMap<String, String> templates, ObjectFactory of) {
		TemplateiterationT templateXML = of.createTemplateiterationT();
		Iterator<String> it = templates.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			OptionT paramXML = of.createOptionT();
			templateXML.getAttribute().add(paramXML);
			paramXML.setName(key);
			paramXML.setValue(templates.get(key));

		}
		return templateXML;
	}

}
