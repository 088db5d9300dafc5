/*
 * Turns scenario XML files into Scenario objects. The public loadConfig methods start a fresh
 * Scenario and hand it to the private loadConfig. That method finds the file through the
 * ResourceLocator and may first render it as a Velocity template. It then unmarshals it with JAXB
 * and passes the TestscenarioT tree to fulfillScenario. fulfillScenario copies resources and
 * basics and then the install or execution section. Includes are loaded recursively into the same
 * Scenario, so locator state and the path fields are shared across the recursion and restored
 * after each include. Problems go to every BrokenScenarioListener through broken(), and most are
 * also thrown as ScenariosInitException.
 */
package com.peldaria.enterprise.scenarioeditor;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.ScenariosInitException.ExceptionType;
import com.peldaria.enterprise.scenario.Argument;
import com.peldaria.enterprise.scenario.AssertEntry;
import com.peldaria.enterprise.scenario.AssertEntry.AssertElement;
import com.peldaria.enterprise.scenario.Bundle;
import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.Cloud;
import com.peldaria.enterprise.scenario.Controller;
import com.peldaria.enterprise.scenario.FileResourceLocator;
import com.peldaria.enterprise.scenario.Integrator;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Log;
import com.peldaria.enterprise.scenario.Notification;
import com.peldaria.enterprise.scenario.Resource;
import com.peldaria.enterprise.scenario.ResourceLocator;
import com.peldaria.enterprise.scenario.Round;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.StoreEntry;
import com.peldaria.enterprise.scenario.StoreEntry.StoreElement;
import com.peldaria.enterprise.scenario.Test;
import com.peldaria.enterprise.scenario.TestNode;
import com.peldaria.enterprise.scenario.Testcase;
import com.peldaria.enterprise.scenario.TestcasePerIteration;
import com.peldaria.enterprise.scenarioeditor.BrokenScenarioListener.Reason;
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
import com.peldaria.enterprise.scenarioeditor.xml.OptionT;
import com.peldaria.enterprise.scenarioeditor.xml.OptionsT;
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
import com.peldaria.enterprise.scenarioeditor.xml.TemplatesT;
import com.peldaria.enterprise.scenarioeditor.xml.TestT;
import com.peldaria.enterprise.scenarioeditor.xml.TestcaseT;
import com.peldaria.enterprise.scenarioeditor.xml.TestcaseiterationT;
import com.peldaria.enterprise.scenarioeditor.xml.TestnodesT;
import com.peldaria.enterprise.scenarioeditor.xml.TestscenarioT;
import com.peldaria.enterprise.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class ScenarioReader {

	/**
	 * Receivers of every problem report; the same listeners are also registered on the verifier so
	 * both sources reach them.
	 */
	private final ArrayList<BrokenScenarioListener> listeners;
	/**
	 * Runs semantic checks after each file is filled, and link checks once after a consolidated
	 * top-level load.
	 */
	private ScenarioVerifier verifier = new ScenarioVerifier();
	/**
	 * Parent directory of the file currently being filled; set in fulfillScenario and put back to
	 * the including file's directory after each include.
	 */
	private String scenarioPath;

	/**
	 * Passed to every locator call; it stays null until setUsername is called.
	 */
	private String username;
	/**
	 * Resolves scenario files and downloads resources; a FileResourceLocator unless one is
	 * supplied.
	 */
	private ResourceLocator locator;

	/**
	 * Database settings merged into the log options of consolidated execution scenarios, only for
	 * keys the XML log does not set.
	 */
	private HashMap<String, String> consoleDBCreds;

	public ScenarioReader() {
		listeners = new ArrayList<BrokenScenarioListener>();
		locator = new FileResourceLocator();
		consoleDBCreds = new HashMap<String, String>();
	}

	/**
	 * Calls this() first so the listener list and credential map exist before the default locator
	 * is replaced.
	 */
	public ScenarioReader(ResourceLocator theLocator) {
		this();
		this.locator = theLocator;
	}

	public void setLocator(ResourceLocator theLocator) {
		locator = theLocator;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Merges rather than replaces, so repeated calls accumulate keys and a later value replaces an
	 * earlier one for the same key.
	 */
	public void setConsoleDBCreds(HashMap<String, String> theCreds) {
		consoleDBCreds.putAll(theCreds);
	}

	/**
	 * Registering on both this reader and the verifier lets one listener see syntax, resource and
	 * verification problems alike.
	 */
	public void addBrokenScenarioListner(BrokenScenarioListener bsl) {
		listeners.add(bsl);
		verifier.addBrokenScenarioListner(bsl);
	}

	/**
	 * With no listeners registered the report goes nowhere; callers that also throw still signal
	 * the failure through the exception.
	 */
	private void broken(String status, Reason reason) {
		for (BrokenScenarioListener bsl : listeners) {
			bsl.broken(status, reason);
		}
	}

	/**
	 * Loads with consolidation on and no template properties, which is the full load path.
	 */
	public Scenario loadConfig(String theScenarioFile)
			throws ScenariosInitException {
		return loadConfig(theScenarioFile, null, true);
	}

	/**
	 * Same as the three-argument form without a template properties file.
	 */
	public Scenario loadConfig(String theScenarioFile,
			boolean consolidateScenario) throws ScenariosInitException {
		return loadConfig(theScenarioFile, null, consolidateScenario);
	}

	/**
	 * With consolidateScenario false, includes are kept as names in imports, bulk testcases are
	 * not expanded, and no defaults or link checks are added.
	 */
	public Scenario loadConfig(String theScenarioFile, String templates,
			boolean consolidateScenario) throws ScenariosInitException {
		
		Scenario scenario = new Scenario();
		
		// Seeds the default directory with the "{scenario}" placeholder when the new Scenario has
		// none; fulfillScenario passes this value to the locator before any basics are read.
		if (scenario.getBasic(Scenario.Basic.DefaultDirectory) == null){
			scenario.setBasic(Scenario.Basic.DefaultDirectory, "{scenario}");
		}

		loadConfig(scenario, theScenarioFile, templates, consolidateScenario);
		
		// Runs only once for the top file, after all includes are merged, so defaults and link
		// checks see the combined scenario.
		if (consolidateScenario) {
			setDefaultOptions(scenario);
			try {
				verifier.verifyScenarioLinks(scenario);
			} catch (ScenariosInitException e) {
				// A link failure is only reported, not thrown, so the caller still receives the
				// scenario.
				broken(e.getMessage(), Reason.MissingResource);
			}
		}
		return scenario;
	}

	/**
	 * Adds four built-in data sources under fixed names. Because dpls.put replaces, a data source
	 * of the same name from the XML is overwritten by these. Bundles are handled differently: the
	 * defaults are added only when no bundle of that name exists.
	 */
	private void setDefaultOptions(Scenario scenario) {

		Call locker = new Call("TheLocker", "java");
		locker.type = "TheLocker";
		locker.method = "setup";

		Call localWhiteboard = new Call("LocalWhiteboard", "java");
		localWhiteboard.type = "LocalWhiteboard";
		localWhiteboard.method = "setup";

		Call arrayGenerator = new Call("ArrayGenerator", "java");
		arrayGenerator.type = "ArrayGenerator";
		arrayGenerator.method = "setup";

		// "Resources" gets a plain dpl call; the other three are java calls whose type matches
		// their name and whose method is setup.
		scenario.dpls.put("Resources", new Call("Resources", "dpl"));
		scenario.dpls.put("TheLocker", locker);
		scenario.dpls.put("LocalWhiteboard", localWhiteboard);
		scenario.dpls.put("ArrayGenerator", arrayGenerator);
		
		addDefault(scenario, "tool", "1.0");
		addDefault(scenario, "apc", "1.0");
		
	}
	
	/**
	 * Looks for any bundle with exactly this name, ignoring versions, so a bundle from the XML
	 * keeps its own version. Example: a scenario listing "tool" at version 2.0 keeps 2.0, and only
	 * "apc" 1.0 is added.
	 */
	private void addDefault(Scenario scenario, String name, String defaultVersion) {
		
		boolean exists = false;
		
		for (Bundle bundle : scenario.bundles) {
			if (bundle.name.equals(name)) {
				exists = true;
			}
		}
		
		if(!exists) {
			scenario.bundles.add(new Bundle(name, defaultVersion));	
		}
	}


	/**
	 * JAXB event handler that turns each validation event into a readable report and records that
	 * a report was made.
	 */
	class Validator implements ValidationEventHandler {

		private String file;
		/**
		 * Read by loadConfig's catch block so a failure already reported here is not reported a
		 * second time.
		 */
		private boolean errorFound;

		public Validator(String theFile) {
			file = theFile;
			errorFound = false;
		}

		public boolean handleEvent(ValidationEvent e) {

			int col = e.getLocator().getColumnNumber();
			int line = e.getLocator().getLineNumber();
			int offset = e.getLocator().getOffset();

			StringBuilder sb = new StringBuilder();
			sb.append("Error on file " + file + ":");

			if (line != -1) {
				sb.append("\n    Line " + line);
			}
			if (col != -1) {
				sb.append("\n    Column " + col);
			}
			if (offset != -1) {
				sb.append("\n    Offset " + offset);
			}
			String issue = e.getMessage();
			if (issue != null) {
				sb.append("\n    Issue:  ").append(issue);
			}
			sb.append("\n");
			broken(sb.toString(), Reason.XMLSyntax);
			errorFound = true;
			return false;
		}

	}

	/**
	 * Only when templates names an existing file is the scenario treated as a Velocity template.
	 * Each entry of that properties file becomes a string context variable, and the merged output
	 * goes to a new temp file that the caller parses and then deletes. Otherwise the scenario file
	 * itself is returned and the caller sees the same File object.
	 */
	private File getTemplate(File scenario, String templates) throws Exception {

		if (templates != null && new File(templates).isFile()) {

			Properties props = new Properties();
			props.put("resource.loader", "file");
			props.put("file.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.FileResourceLoader");
			// An empty loader path lets the absolute scenario path below be found as a template
			// name.
			props.put("file.resource.loader.path", "");
			props.put("file.resource.loader.cache", "true");

			Velocity.init(props);
			VelocityContext context = new VelocityContext();
			Template template = Velocity.getTemplate(scenario.getAbsolutePath());

			// The temp file is deleted by loadConfig once it is parsed.
			File temp = File.createTempFile("PTT-SCN", ".scenario");
			FileWriter fw = new FileWriter(temp);

			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(templates)) {
				properties.load(in);
			}

			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				context.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}

			template.merge(context, fw);
			fw.close();
			return temp;
		}

		return scenario;

	}

	/**
	 * Parses scenario XML held in a string, without the locator, templates or consolidation.
	 * Resources are not filled here, and includes only land in imports. No Validator is attached,
	 * so listeners receive no syntax report. Any failure prints the stack trace and yields null.
	 */
	public Scenario getScenario(String scenarioXML) {

		try {

			JAXBContext jContext = JAXBContext
					.newInstance("com.peldaria.enterprise.scenarioeditor.xml");
			Unmarshaller unmarshaller = jContext.createUnmarshaller();
			@SuppressWarnings("unchecked")
			JAXBElement<TestscenarioT> jbxroot = (JAXBElement<TestscenarioT>) unmarshaller
					.unmarshal(new ByteArrayInputStream(scenarioXML.getBytes()));
			TestscenarioT root = jbxroot.getValue();

			Scenario scenario = new Scenario();
			// With consolidation off, fillBasics never reads scenario.path, so a Scenario without
			// a path is fine here.
			fillBasics(scenario, null, root.getBasics(), false);

			if (root.getInstall() != null) {
				fillInstallScenario(scenario, root);
			} else {
				fillExecutionScenario(scenario, root, false);
			}

			return scenario;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;

	}

	/**
	 * Loads one file into the given Scenario and is re-entered for each include through
	 * fillBasics, so one Scenario can be filled by a chain of files. A missing file is reported
	 * and thrown as MissingResource. A parse error is reported once, either by the Validator or
	 * here, and thrown as ScenarioXMLError.
	 */
	private void loadConfig(Scenario scenario, String theScenarioFile,
			String templates, boolean consolidateScenario)
			throws ScenariosInitException {

		// Restores URL-encoded plus signs, for example "a%2Bb.scenario" becomes "a+b.scenario",
		// before the path is used anywhere.
		if (theScenarioFile.contains("%2B")) {
			theScenarioFile = theScenarioFile.replaceAll("%2B", "+");
		}

		// Listeners learn the path first so that every report made while loading names this file.
		for (BrokenScenarioListener bsl : listeners) {
			bsl.setScenarioPath(theScenarioFile);
		}

		// The locator resolves the name against the user and the current scenario location, and is
		// left pointing at this file.
		File configFile = locator.setScenarioLocation(username,
				theScenarioFile);
		if (configFile.exists()) {

			Validator vali = new Validator(theScenarioFile);
			TestscenarioT root;
			// Starting from configFile means the finally block deletes nothing when getTemplate
			// throws before producing a temp file.
			File source = configFile;

			try {

				JAXBContext jContext = JAXBContext
						.newInstance("com.peldaria.enterprise.scenarioeditor.xml");
				Unmarshaller unmarshaller = jContext.createUnmarshaller();
				unmarshaller.setEventHandler(vali);

				source = getTemplate(configFile, templates);
				@SuppressWarnings("unchecked")
				JAXBElement<TestscenarioT> jbxroot = (JAXBElement<TestscenarioT>) unmarshaller
						.unmarshal(source);
				root = jbxroot.getValue();

			} catch (Exception ex) {

				// If the Validator already reported, only the exception is thrown. Otherwise the
				// cause's message, when present, is preferred because it holds the underlying
				// parser text.
				if (!vali.errorFound) {
					String message = ex.getMessage();
					if (ex.getCause() != null) {
						message = ex.getCause().getMessage();
					}
					// This parser message means the file does not begin with XML, so a plainer
					// hint is given instead of the raw text.
					if (message
							.startsWith("Content is not allowed in prolog")) {
						broken("Incorrect XML Syntax: Is this a XML file?\n",
								Reason.XMLSyntax);
					} else {
						broken("Incorrect XML Syntax\n" + message,
								Reason.XMLSyntax);
					}
				}
				ex.printStackTrace();
				throw new ScenariosInitException("Error with scenario "
						+ theScenarioFile, ex,
						ExceptionType.ScenarioXMLError);
			} finally {
				// Deletes the rendered temp file whether or not parsing succeeded; the original
				// scenario file is never deleted.
				if (source != configFile)
					source.delete();
			}

			// Any failure while filling or verifying, whatever its type, is reported as a missing
			// resource and rethrown as MissingResource. A failing include is therefore wrapped
			// again by each including file on the way up.
			try {
				fulfillScenario(scenario, templates, root, theScenarioFile,
						consolidateScenario);

				verifier.verifyScenarioSemantic(scenario);

			} catch (Exception e) {
				e.printStackTrace();
				broken(e.getMessage(), Reason.MissingResource);
				throw new ScenariosInitException("Missing resources",
						ExceptionType.MissingResource);
			}

		} else {
			broken("File doesn't exists " + theScenarioFile,
					Reason.MissingResource);
			throw new ScenariosInitException(ExceptionType.MissingResource);
		}

	}

	/**
	 * Order matters here. The locator gets the default directory as it stands before this file's
	 * basics are read: "{scenario}" for the top file, otherwise the value left by whichever file
	 * last set it. Resources are read before basics, so the resources of includes are appended
	 * after this file's own.
	 */
	private void fulfillScenario(Scenario scenario, String templates,
			TestscenarioT src, String theScenarioFile,
			boolean consolidateScenario) throws ScenariosInitException {

		locator.setDefaultDirectory(username,
				scenario.getBasic(Scenario.Basic.DefaultDirectory));
		// Uses the path as given, not the resolved configFile, so it is relative to the working
		// directory. fillBasics points the locator and both paths back here after each include.
		scenario.path = new File(theScenarioFile).getAbsoluteFile().getPath();
		scenarioPath = new File(scenario.path).getParent();
		scenario.resources.addAll(fulfillResources(src.getResources(),
				consolidateScenario));
		// Includes are loaded here, before this file's execution section, so maps filled later by
		// this file replace same-named entries from its includes.
		fillBasics(scenario, templates, src.getBasics(), consolidateScenario);
		// The includes loaded by fillBasics set their own paths on the listeners.
		for (BrokenScenarioListener bsl : listeners) {
			bsl.setScenarioPath(theScenarioFile);
		}

		if (src.getInstall() != null) {
			fillInstallScenario(scenario, src);
		} else {
			fillExecutionScenario(scenario, src, consolidateScenario);
		}

	}

	/**
	 * Returns an empty list when there is no email notification element. The "on" value must spell
	 * a Trigger constant exactly or valueOf throws IllegalArgumentException. A missing port
	 * becomes 465, and a missing ssl flag leaves the Notification default untouched.
	 */
	public ArrayList<Notification> fulFillNotifications(TestscenarioT src) {

		ArrayList<Notification> notifications = new ArrayList<Notification>();

		if (src.getNotifications() == null
				|| src.getNotifications().getEmail() == null) {
			return notifications;
		}

		for (NotificationsMail notes : src.getNotifications().getEmail()) {
			Notification notification = new Notification();
			notifications.add(notification);
			notification.email = notes.getEmail();
			notification.message = notes.getMessage();
			notification.subject = notes.getSubject();
			notification.trigger = Notification.Trigger.valueOf(notes.getOn());
			notification.password = notes.getPassword();
			notification.server = notes.getHost();
			notification.username = notes.getUsername();
			notification.from = notes.getFrom();
			if (notes.getPort() != null) {
				notification.port = notes.getPort();
			} else {
				notification.port = 465;
			}
			if (notes.isSsl() != null) {
				notification.ssl = notes.isSsl();
			}
		}

		return notifications;
	}

	/**
	 * With consolidation, each non-empty include is resolved to a local path and loaded into the
	 * same Scenario. The locator and both path fields are then set back to the including file's
	 * values, which are captured before the loop. Without consolidation the raw include strings go
	 * to imports. The scalar basics are set after all includes, so the including file's values
	 * replace those of its includes, even when its own value is null.
	 */
	private void fillBasics(Scenario scenario, String templates,
			BasicsT src, boolean consolidateScenario)
			throws ScenariosInitException {

		if (src != null) {

			// Captured once because each loadConfig call inside the loop moves scenario.path and
			// the locator to the included file.
			String includingFile = scenario.path;
			String defaultDirectory = scenario.getBasic(Scenario.Basic.DefaultDirectory);
			for (String include : src.getInclude()) {
				if (consolidateScenario) {
					if (include == null || include.isEmpty()) {
						System.err.println("Ignoring empty include");
						continue;
					}
					// Downloads or resolves the include and turns it into a canonical local path;
					// an include that cannot be found throws here.
					include = getLocalResourcesPath(include);
					loadConfig(scenario, include, templates, true);
					// The next include, and what is resolved after them, is relative to this file.
					locator.setScenarioLocation(username, includingFile);
					locator.setDefaultDirectory(username, defaultDirectory);
					scenario.path = includingFile;
					scenarioPath = new File(includingFile).getParent();
				} else {
					scenario.imports.add(include);
				}
			}

			// There are values with "" ignoring them
			if (src.getBasicName() != null && !src.getBasicName().isEmpty()) {
				scenario.author = src.getBasicName();
			}
			scenario.setBasic(Scenario.Basic.Name, src.getName());
			scenario.setBasic(Scenario.Basic.DefaultDirectory,
					src.getDefaultdirectory());
			scenario.setBasic(Scenario.Basic.Categorization, src.getCategorization());

		}

	}

	/**
	 * Install scenarios only record their type; none of the execution sections are read for them.
	 */
	private void fillInstallScenario(Scenario scenario, TestscenarioT src) {
		scenario.scenarioType = Scenario.ScenarioType.Install;
	}

	/**
	 * Fills the execution parts in a fixed order. Testcases come first because their bulk
	 * expansion map is needed by iterations. Controllers must be stored before fulfillIterations,
	 * which looks them up by name. List sections are appended and map sections merged, so content
	 * from includes accumulates with this file's.
	 */
	private void fillExecutionScenario(Scenario scenario, TestscenarioT src,
			boolean consolidateScenario) throws ScenariosInitException {

		// Id and Path are copied only when an id is present; otherwise any values from an include
		// stay.
		if (src.getBasics() != null && src.getBasics().getId() != null) {
			scenario.setBasic(Scenario.Basic.Id, src.getBasics().getId());
			scenario.setBasic(Scenario.Basic.Path, src.getBasics().getPath());

		}

		ExecutionT execution = src.getExecution();
		if (execution != null) {
			scenario.subtype = execution.getSubtype();
		}
		// A missing execution element yields the type name "Template".
		scenario.scenarioType = scenario.getScenarioType(getScenarioType(execution));

		HashMap<String, ArrayList<String>> expandedTestcases = fulfillTestcases(
				src.getTemplates(), scenario, consolidateScenario);

		scenario.testnodes.addAll(fulfillTestnodes(src.getTestnodes()));
		scenario.dpls.putAll(fulfillDPL(src.getDatasources()));
		scenario.clouds.addAll(fulfillClouds(src.getTestnodes()));
		scenario.bundles.addAll(fulfillBundle(src.getBundles()));

		scenario.monitorTargets.putAll(fulfillMonitoringTargets(src
				.getMonitoring()));
		scenario.nodesMonitoringEnabled = nodesEnabled(src.getMonitoring(),
				scenario.nodesMonitoringEnabled);

		if (src.getTemplates() != null) {
			scenario.assertSuites.putAll(fulfillAssert(src.getTemplates()
					.getAssertsuite()));
			scenario.storeSuites.putAll(fulfillStore(src.getTemplates()
					.getStoresuite()));
		}

		fulfillLogs(scenario.log, src.getLogs());

		if (consolidateScenario) {
			// Only absent keys are added, so the XML log options win. Example: XML sets url and
			// console creds hold url and user, so only user is added.
			HashMap<String, String> options = scenario.log.options;
			Log creds = getConsoleDBCreds();
			for (Map.Entry<String, String> entry : creds.options.entrySet()) {
				if (!options.containsKey(entry.getKey())) {
					options.put(entry.getKey(), entry.getValue());
				}
			}
		}

		ArrayList<Integrator> integration = fulfillIntegrations(src
				.getIntegrations());
		// A null result means no integrations element, and existing integrations are left as they
		// are.
		if (integration != null)
			scenario.integration.addAll(integration);
		scenario.notifications.addAll(fulFillNotifications(src));

		if (src.getTemplates() != null
				&& src.getTemplates().getController() != null) {
			scenario.controllers.putAll(fulfillControllers(src.getTemplates()
					.getController()));
		}

		scenario.iterations.addAll(fulfillIterations(execution, scenario,
				expandedTestcases));

		ArrayList<String> reports = createReportDefinitions(src.getReports());
		// Reports are replaced only when the XML lists them, so a file without a reports element
		// keeps earlier reports.
		if (reports != null) {
			scenario.reports = reports;
		}

		if (execution != null) {
			if (execution.getSetup() != null) {
				scenario.setup.addAll(createCalls(execution.getSetup(), null));
			}
			if (execution.getTeardown() != null) {
				scenario.teardown
						.addAll(createCalls(execution.getTeardown(), null));
			}

			// Setup calls followed by teardown calls form one sequence for marking the last use of
			// each instance.
			ArrayList<Call> setupTeardown = new ArrayList<Call>();
			setupTeardown.addAll(scenario.setup);
			setupTeardown.addAll(scenario.teardown);
			checkInstanceReused(setupTeardown);

		}
		fulfillOptions(scenario, src.getOptions());
		// Bulk calls are rejected in scenario-level setup and teardown; these checks run even when
		// execution is null and the lists came only from includes.
		verifyBulkValid(scenario.setup, false);
		verifyBulkValid(scenario.teardown, false);

	}

	/**
	 * Wraps a copy of the configured credentials as a Database log; the caller reads only its
	 * options.
	 */
	private Log getConsoleDBCreds() {
		Log log = new Log();
		log.type = "Database";
		log.options.putAll(consoleDBCreds);
		return log;
	}

	/**
	 * Builds one Cloud per cloud element and returns an empty list when there are none. Type and
	 * reboot are lowercased before valueOf, but terminate and instantiate are not, so they must
	 * match their enum constants exactly. The config path must resolve locally or
	 * getLocalResourcesPath throws.
	 */
	private ArrayList<Cloud> fulfillClouds(TestnodesT src)
			throws ScenariosInitException {

		ArrayList<Cloud> clouds = new ArrayList<Cloud>();
		if (src == null) {
			return clouds;
		}
		if (src.getCloud() == null) {
			return clouds;
		}

		for (CloudT cloudT : src.getCloud()) {

			Cloud cloud = new Cloud();
			clouds.add(cloud);
			cloud.type = Cloud.CloudType.valueOf(cloudT.getType().toLowerCase());
			cloud.config = cloudT.getConfig();
			cloud.localConfigPath = getLocalResourcesPath(cloudT.getConfig());
			cloud.name = cloudT.getName();
			addOptions(cloud.options, cloudT.getOpt());
			cloud.reboot = Cloud.Reboot.valueOf(cloudT.getReboot().toLowerCase());
			cloud.terminate = Cloud.Termination.valueOf(cloudT.getTerminate());
			cloud.instantiate = Cloud.Instantiation.valueOf(cloudT.getInstantiate());
			cloud.amount = cloudT.getAmount();
			cloud.username = cloudT.getUsername();
			cloud.password = cloudT.getPassword();

		}
		
		return clouds;

	}

	/**
	 * Engine types are lowercased, so "Java" and "java" write into the same option map; a repeated
	 * option name keeps the last value.
	 */
	private void fulfillOptions(Scenario scenario, GeneraloptionsT options) {

		if (options == null) {
			return;
		}

		for (OptionsT engineOptions : options.getOptions()) {

			String type = engineOptions.getType().toLowerCase();
			HashMap<String, String> opts = scenario.getOptionsFor(type);
			for (OptionT option : engineOptions.getOpt()) {
				opts.put(option.getName(), option.getValue());
			}

		}

	}

	/**
	 * A later option with the same name replaces the earlier one.
	 */
	private void addOptions(HashMap<String, String> options, List<OptionT> opts) {
		for (OptionT opt : opts) {
			options.put(opt.getName(), opt.getValue());
		}
	}

	/**
	 * Only one log element is read. Its type replaces the current one only when given, and its
	 * options are merged over any options already present.
	 */
	private void fulfillLogs(Log log, LogsT src) {

		if (src == null || src.getLog() == null) {
			return;
		}

		LogT l = src.getLog();
		if (l.getType() != null) {
			log.type = l.getType();
		}

		for (OptionT option : l.getOpt()) {
			log.options.put(option.getName(), option.getValue());
		}

	}

	/**
	 * Returns null rather than an empty list when the element is absent. For repeated option
	 * names, configuration keeps only the last value, while entries keeps every pair in document
	 * order.
	 */
	private ArrayList<Integrator> fulfillIntegrations(IntegrationsT src) {

		if (src == null) {
			return null;
		}

		ArrayList<Integrator> integrations = new ArrayList<Integrator>();

		for (IntegrationT integrationT : src.getIntegration()) {

			String type = integrationT.getType();			
			Integrator integrator = new Integrator();
			integrator.name = type;
			integrations.add(integrator);
			
			for (OptionT option : integrationT.getOpt()) {
				integrator.configuration.put(option.getName(), option.getValue());
				integrator.entries.add(new Pair(option.getName(), option.getValue()));
			}
		}

		return integrations;

	}

	/**
	 * Builds controllers keyed by name, so a later controller with the same name replaces the
	 * earlier one. Each round attribute overrides the Round default only when present.
	 * Per-testcase totals and per-user goals are keyed by testcase name.
	 */
	private HashMap<String, Controller> fulfillControllers(
			List<ControllerT> src) throws ScenariosInitException {

		HashMap<String, Controller> controllers = new HashMap<String, Controller>();

		for (ControllerT control : src) {
			Controller controller = new Controller();
			controller.name = control.getName();
			for (RoundT rou : control.getRound()) {
				Round round = new Round();
				if (rou.getWhile() != null) {
					round.condition = createArgument(rou.getWhile());
				}
				if (rou.getIterations() != null) {
					round.executionPerUser = rou.getIterations();
				}
				if (rou.getTime() != null) {
					round.minutes = rou.getTime();
				}
				if (rou.getTotalexecutions() != null) {
					round.totalExecutions = rou.getTotalexecutions();
				}
				for (RoundTestcaseT testcaseRound : rou.getTestcase()) {

					if (testcaseRound.getTotalexecutions() != null) {
						round.totalTestcasesExecutions.put(testcaseRound.getName(), testcaseRound
								.getTotalexecutions());
					}

					if (testcaseRound.getExecutions() != null) {
						round.userTestcasesGoals.put(testcaseRound.getName(),
								testcaseRound.getExecutions());
					}

				}

				controller.rounds.add(round);
			}
			controllers.put(controller.name, controller);
		}

		return controllers;
	}

	/**
	 * "functionaltest", matched case-insensitively, becomes the Functional constant's name; other
	 * types pass through unchanged to scenario.getScenarioType.
	 */
	private String getScenarioType(ExecutionT src) throws ScenariosInitException {
		if (src != null) {
			if ("functionaltest".equalsIgnoreCase(src.getType())) {
				return Scenario.ScenarioType.Functional.toString();
			}
			return src.getType();
		}
		return "Template";
	}

	/**
	 * A node without a location name uses its own name as its location.
	 */
	private ArrayList<TestNode> fulfillTestnodes(TestnodesT src) {
		ArrayList<TestNode> nodes = new ArrayList<TestNode>();

		if (src != null) {
			for (NodeT node : src.getNode()) {
				String location = node.getLocationName();
				if (location == null) {
					location = node.getName();
				}
				TestNode tn = new TestNode(location, node.getName(), node
						.getLocation(), node.getMonitor());
				addOptions(tn.options, node.getOpt());
				tn.username = node.getUsername();
				tn.password = node.getPassword();
				nodes.add(tn);
			}
		}

		return nodes;

	}

	/**
	 * Empty-string attributes become null, so the rest of the code tests null only. The langtype
	 * is lowercased first, so "BulkJava" becomes "bulkjava" and the startsWith("bulk") test in
	 * verifyBulkValid matches.
	 */
	private Call createCall(int index, CallT sCall, Testcase testcase)
			throws ScenariosInitException {

		Call call = new Call(testcase);
		call.index = index;
		call.instance = getNullIfRequired(sCall.getInstance());
		String langtype = sCall.getLangtype();
		if (langtype != null) {
			langtype = langtype.toLowerCase();
		}
		call.langtype = getNullIfRequired(langtype);
		call.method = getNullIfRequired(sCall.getMethod());
		call.resource = getNullIfRequired(sCall.getResource());
		call.name = getNullIfRequired(sCall.getName());
		call.regex = getNullIfRequired(sCall.getRegex());
		call.testclass = getNullIfRequired(sCall.getTestclass());
		call.type = getNullIfRequired(sCall.getType());
		call.store = getNullIfRequired(sCall.getStore());
		call.os = getNullIfRequired(sCall.getOs());
		call.dictionary = getNullIfRequired(sCall.getDictionary());
		
		call.mustBeExecuted = checkExecutable(call.os);
		
		for (ArgumentT sArg : sCall.getArgument()) {			
			call.args.add(createArgument(sArg));
		}

		return call;

	}

	/**
	 * No os attribute means the call runs everywhere. Otherwise the value must appear inside the
	 * lowercased os.name, and the attribute itself is not lowercased. Example: os.name "Windows
	 * 10" matches "windows" but not "Windows".
	 */
	private boolean checkExecutable(String os) {
		if (os == null){
			return true;
		}
		if (System.getProperty("os.name").toLowerCase().contains(os)){
			return true;
		}
		
		return false;
	}



	/**
	 * Null, rather than an empty list, tells the caller to keep the current reports.
	 */
	private ArrayList<String> createReportDefinitions(ReportsT reporting) {

		if (reporting == null || reporting.getReport() == null) {
			return null;
		}

		ArrayList<String> reports = new ArrayList<String>();
		for (ReportType type : reporting.getReport()) {
			reports.add(type.getName());
		}
		return reports;
	}

	/**
	 * Only the exact empty string is mapped to null; null and whitespace-only values pass through
	 * unchanged.
	 */
	private String getNullIfRequired(String statement) {
		if ("".equals(statement)) {
			return null;
		}
		return statement;
	}

	/**
	 * Without a dpl the argument is a literal name and value, and nested arguments are ignored.
	 * With a dpl it names a data source and method, and nested arguments are built recursively in
	 * order.
	 */
	private Argument createArgument(ArgumentT sArg)
			throws ScenariosInitException {

		Argument argument;

		if (sArg.getDpl() == null) {
			argument = new Argument(sArg.getName(), sArg.getValue());
		} else {
			argument = new Argument(sArg.getName(), sArg.getDpl(), sArg
					.getMethod());
			for (ArgumentT subArg : sArg.getArgument()) {
				argument.arguments.add(createArgument(subArg));
			}
		}

		return argument;
	}

	/**
	 * Indexes are positions within this list only, starting at 0, so setup, run and teardown lists
	 * each number their calls from 0.
	 */
	private ArrayList<Call> createCalls(List<CallT> calls, Testcase testcase)
			throws ScenariosInitException {

		ArrayList<Call> newCalls = new ArrayList<Call>();
		int count = 0;

		for (CallT call : calls) {
			newCalls.add(createCall(count++, call, testcase));
		}

		return newCalls;
	}

	/**
	 * The reuse check runs over setup, then runs, then teardown, so an instance used in teardown
	 * is not marked as finished in setup.
	 */
	private Test createTest(TestT test, Testcase testcase)
			throws ScenariosInitException {

		Test theTest = new Test();
		theTest.name = test.getName();
		theTest.setup = createCalls(test.getSetup(), testcase);
		theTest.runs = createCalls(test.getRun(), testcase);
		theTest.teardown = createCalls(test.getTeardown(), testcase);

		ArrayList<Call> setupRunTeardown = new ArrayList<Call>();
		setupRunTeardown.addAll(theTest.setup);
		setupRunTeardown.addAll(theTest.runs);
		setupRunTeardown.addAll(theTest.teardown);

		checkInstanceReused(setupRunTeardown);

		return theTest;

	}

	/**
	 * Marks each call whose instance is not named by any later call in the list, which is its last
	 * use. Calls with no instance are always marked. Example: instances a, b, a give false, true,
	 * true.
	 */
	private void checkInstanceReused(ArrayList<Call> calls) {
		int totalCalls = calls.size();

		for (int i = 0; i < totalCalls; i++) {
			Call call = calls.get(i);
			String instance = call.instance;
			if (instance != null && !instance.isEmpty()) {
				boolean instanceNotLongerUsed = true;
				for (int j = i + 1; j < totalCalls; j++) {
					String nextInstance = calls.get(j).instance;
					if (nextInstance != null) {
						if (instance.equals(nextInstance)) {
							instanceNotLongerUsed = false;
							break;
						}
					}
				}
				call.instanceNotLongerUsed = instanceNotLongerUsed;
			} else {
				call.instanceNotLongerUsed = true;
			}
		}

	}

	/**
	 * Builds each Testcase with importance defaulting to "normal" and lowercased. Bulk calls are
	 * rejected in setup and teardown, and at most one is allowed among the test runs. When
	 * consolidating, a testcase with a bulk run is replaced by its expansions. The result maps
	 * each expanded testcase name to the names of its copies.
	 */
	private HashMap<String, ArrayList<String>> fulfillTestcases(
			TemplatesT src, Scenario scenario, boolean consolidateScenario)
			throws ScenariosInitException {

		HashMap<String, ArrayList<String>> expandedTestcases = new HashMap<String, ArrayList<String>>();

		if (src == null || src.getTestcase() == null) {
			return expandedTestcases;
		}

		for (TestcaseT tc : src.getTestcase()) {

			Testcase testcase = new Testcase();
			testcase.name = tc.getName();
			testcase.importance = tc.getImportance() == null ? "normal" : tc
					.getImportance().toLowerCase();
			testcase.setup = createCalls(tc.getSetup(), testcase);
			testcase.test = tc.getTest() == null ? null : createTest(tc.getTest(), testcase);
			testcase.teardown = createCalls(tc.getTeardown(), testcase);

			ArrayList<Call> setupTeardown = new ArrayList<Call>();
			setupTeardown.addAll(testcase.setup);
			setupTeardown.addAll(testcase.teardown);

			checkInstanceReused(setupTeardown);

			verifyBulkValid(testcase.setup, false);
			verifyBulkValid(testcase.teardown, false);
			// A testcase without a test is kept as read, so the verifier reports it.
			if (testcase.test == null) {
				scenario.testcases.put(testcase.name, testcase);
				continue;
			}
			verifyBulkValid(testcase.test.setup, false);
			verifyBulkValid(testcase.test.teardown, false);
			Call bulkFound = verifyBulkValid(testcase.test.runs, true);

			// Without consolidation the bulk testcase is stored unexpanded under its own name.
			if (consolidateScenario && bulkFound != null) {
				expandTestCases(bulkFound, testcase, scenario, expandedTestcases);
			} else {
				scenario.testcases.put(testcase.name, testcase);
			}

		}

		return expandedTestcases;

	}

	/**
	 * The bulk call's resource is split at its first slash. The part before it must be the end of
	 * a declared resource's local path, and the rest is appended to that path. Example: resource
	 * "data/csv" gives "data" and "/csv/", and a resource at /home/x/data gives /home/x/data/csv/.
	 * Each matching file in that directory yields a clone named testcase-file.
	 */
	private void expandTestCases(Call bulkFound, Testcase testcase,
			Scenario scenario,
			HashMap<String, ArrayList<String>> expandedTestcases)
			throws ScenariosInitException {

		ArrayList<String> expanded = new ArrayList<String>();
		// Registered before any checks, so iterations see the expansion list even if it stays
		// empty.
		expandedTestcases.put(testcase.name, expanded);

		String directory = bulkFound.resource;
		if (!directory.endsWith("/")) {
			directory += "/";
		}
		int index = directory.indexOf("/");
		String initialDir = directory.substring(0,index);
		String finalPath = directory.substring(index);
		
		boolean finalPathFound = false;
		// The first declared resource ending in initialDir gives the local directory.
		for (Resource r : scenario.resources) {
			if (r.localpath.endsWith(initialDir)){
				finalPathFound = true;
				finalPath = r.localpath + finalPath;
				break;
			}
		}
		
		if (!finalPathFound){
			throw new ScenariosInitException("Directory for Bulk Scenario not added "
					+ bulkFound.resource, ExceptionType.MissingResource);
		}
		File finalLocalDir = new File(finalPath);

		// Throws when the combined path is missing or is a plain file.
		if (!finalLocalDir.isDirectory()) {
			throw new ScenariosInitException(
					"Resource for Bulk script is not a directory "
							+ bulkFound.resource, ExceptionType.MissingResource);
		}

		// listFiles does not promise any order, so the order of expanded names follows the file
		// system.
		for (File file : finalLocalDir.listFiles()) {
			String resourceName = file.getName();

			if (WildCard.matches(resourceName, bulkFound.regex)) {
				Testcase newTestcase = testcase.cloneTestcase();
				newTestcase.name += "-" + resourceName;
				scenario.testcases.put(newTestcase.name, newTestcase);
				expanded.add(newTestcase.name);
				// In the clone, the run call equal to the bulk call has its first four characters
				// removed from the langtype, for example "bulkjava" becomes "java", and has the
				// file name appended to its resource.
				for (Call call : newTestcase.test.runs) {
					if (call.equals(bulkFound)) {
						call.langtype = call.langtype.substring(4);
						call.resource += resourceName;
						break;
					}
				}
			}
		}

	}

	/**
	 * With acceptable true, returns the single bulk call or null, and reports and throws on a
	 * second one. With acceptable false, any bulk call is reported and thrown at once.
	 */
	private Call verifyBulkValid(ArrayList<Call> calls, boolean acceptable)
			throws ScenariosInitException {

		Call callFound = null;

		for (Call call : calls) {
			if (call.langtype.startsWith("bulk")) {
				if (acceptable) {
					if (callFound == null) {
						callFound = call;
					} else {
						broken(
								"Only one bulk script accepted per Testcase. 2 or more Bulk Scripts found",
								Reason.UnacceptableAttribute);
						throw new ScenariosInitException(
								"Only one bulk script accepted per Testcase. 2 or more Bulk Scripts found",
								ExceptionType.ScenarioXMLError);
					}
				} else {
					broken("Bulk no accepted in setup or teardown",
							Reason.UnacceptableAttribute);
					throw new ScenariosInitException(
							"Only one bulk script accepted per Testcase. 2 or more Bulk Scripts found",
							ExceptionType.ScenarioXMLError);
				}
			}
		}

		return callFound;
	}

	/**
	 * Each resource must resolve to an existing local path or getLocalResourcesPath throws. When
	 * consolidating, the name is the last segment of the local path rather than the XML name.
	 */
	private ArrayList<Resource> fulfillResources(ResourcesT src,
			boolean consolidate) throws ScenariosInitException {

		ArrayList<Resource> resources = new ArrayList<Resource>();

		if (src != null) {
			for (ResourceT rsc : src.getResource()) {
				Resource res = new Resource(rsc.getPath(), rsc.getType());
				res.localpath = getLocalResourcesPath(rsc.getPath());
				if (consolidate) {
					res.name = new File(res.localpath).getName();
				} else {
					res.name = rsc.getName();
				}

				resources.add(res);
			}
		}

		return resources;

	}

	/**
	 * Data sources are calls with no testcase, keyed by name; a repeated name keeps the last one.
	 */
	private HashMap<String, Call> fulfillDPL(DatasourcesT src)
			throws ScenariosInitException {

		HashMap<String, Call> dpls = new HashMap<String, Call>();

		if (src != null) {
			ArrayList<Call> calls = createCalls(src.getDpl(), null);
			for (Call dpl : calls) {
				dpls.put(dpl.name, dpl);
			}
		}

		return dpls;

	}

	/**
	 * Every iteration's controller must already be stored, including controllers from includes. A
	 * missing one is thrown as InitError without a listener report.
	 */
	private ArrayList<Iteration> fulfillIterations(ExecutionT src,
			Scenario scenario, HashMap<String, ArrayList<String>> expandedTestcases)
			throws ScenariosInitException {

		ArrayList<Iteration> iterations = new ArrayList<Iteration>();

		if (src != null) {
			for (IterationT iter : src.getIteration()) {

				Controller controller = scenario.controllers.get(iter
						.getController());
				if (controller == null) {
					throw new ScenariosInitException(
							"Missing controller for iteration " + iter.getName(), ExceptionType.InitError);
				}

				iterations.add(createIteration(iter, expandedTestcases));
			}
		}

		return iterations;

	}

	/**
	 * A nameless iteration is reported and thrown. Testcases flagged as commented are skipped. A
	 * testcase that was bulk-expanded becomes one entry per copy, each a clone carrying the same
	 * users, locations and options.
	 */
	private Iteration createIteration(IterationT src,
			HashMap<String, ArrayList<String>> expandedTestcases)
			throws ScenariosInitException {

		String name = src.getName();
		if (name == null) {
			String issue = "There is a iteration without name, iterations must have a name";

			broken(issue, Reason.MissingAttribute);
			throw new ScenariosInitException(issue,
					ScenariosInitException.ExceptionType.ScenarioXMLError);
		}

		Iteration iter = new Iteration(name);
		iter.controller = getNullIfRequired(src.getController());

		TemplateiterationT ti = src.getTemplate();
		if (ti != null) {
			for (OptionT ot : ti.getAttribute()) {
				iter.parameters.put(ot.getName(), ot.getValue());
			}
		}

		TestcaseiterationT xmlTestcase;

		for (Iterator<TestcaseiterationT> itTestcase = src.getTestcase()
				.iterator(); itTestcase.hasNext();) {

			xmlTestcase = itTestcase.next();
			Boolean commented = false;
			if (xmlTestcase.isCommented() != null) {
				commented = xmlTestcase.isCommented();
			}

			if (!commented) {

				TestcasePerIteration tcPerIter = new TestcasePerIteration();

				if (xmlTestcase.getLocations() != null) {
					TemplatelocationT xmlLoc;
					for (Iterator<TemplatelocationT> itLocations = xmlTestcase
							.getLocations().getLocation().iterator(); itLocations
							.hasNext();) {
						xmlLoc = itLocations.next();
						// Unboxed into int, so the users count per location is required.
						int users = xmlLoc.getUsers();
						tcPerIter.usersPerLocation.put(xmlLoc.getName(), users);
					}
				}
				if (xmlTestcase.getOptions() != null) {
					for (OptionT option : xmlTestcase.getOptions().getOpt()) {
						tcPerIter.options.put(option.getName(), option
								.getValue());
					}
				}
				if (xmlTestcase.getUsers() != null) {
					tcPerIter.users = xmlTestcase.getUsers();
				}

				String testcaseName = xmlTestcase.getName();

				if (expandedTestcases.containsKey(testcaseName)) {
					for (String newTestcaseName : expandedTestcases.get(testcaseName)) {
						TestcasePerIteration expandedTC = tcPerIter.cloneTestcasePerIteration();
						expandedTC.testcaseName = newTestcaseName;
						iter.testcases.add(expandedTC);
					}

				} else {
					tcPerIter.testcaseName = testcaseName;
					iter.testcases.add(tcPerIter);
				}

			}

		}

		return iter;

	}

	/**
	 * Empty name or version attributes are stored as null.
	 */
	private ArrayList<Bundle> fulfillBundle(BundlesT src)
			throws ScenariosInitException {

		ArrayList<Bundle> bundles = new ArrayList<Bundle>();

		if (src != null) {
			for (BundleT bundle : src.getBundle()) {
				Bundle b = new Bundle();
				b.name = getNullIfRequired(bundle.getName());
				b.version = getNullIfRequired(bundle.getVersion());
				bundles.add(b);
			}
		}

		return bundles;

	}

	/**
	 * Builds assert suites keyed by suite name, so a repeated suite name replaces the earlier one.
	 * Entries and their assert elements are copied field by field in document order.
	 */
	private HashMap<String, ArrayList<AssertEntry>> fulfillAssert(
			List<AssertSuiteT> assertSuitesXML) {

		HashMap<String, ArrayList<AssertEntry>> assertSuite = new HashMap<String, ArrayList<AssertEntry>>();

		if (assertSuitesXML == null) {
			return assertSuite;
		}

		for (AssertSuiteT assertSuiteXML : assertSuitesXML) {

			ArrayList<AssertEntry> entries = new ArrayList<AssertEntry>();
			assertSuite.put(assertSuiteXML.getName(), entries);

			for (AssertEntryT assertEntryXML : assertSuiteXML.getAssertentry()) {
				AssertEntry assertEntry = new AssertEntry();
				entries.add(assertEntry);
				assertEntry.request = assertEntryXML.getRequest();
				assertEntry.step = assertEntryXML.getStep();
				assertEntry.type = assertEntryXML.getType();
				assertEntry.testcase = assertEntryXML.getTestcase();
				for (AssertT assertXML : assertEntryXML.getAssert()) {
					AssertElement element = new AssertElement();
					assertEntry.assertList.add(element);
					element.type = assertXML.getType();
					element.format = assertXML.getFormat();
					element.postprocessing = assertXML.getPostprocessing();
					element.target = assertXML.getTarget();
					element.value = assertXML.getValue();
				}
			}

		}

		return assertSuite;

	}

	/**
	 * Builds store suites the same way as fulfillAssert, keyed by suite name, with store elements
	 * copied in order.
	 */
	private HashMap<String, ArrayList<StoreEntry>> fulfillStore(
			List<StoreSuiteT> storeSuitesXML) {

		HashMap<String, ArrayList<StoreEntry>> storeSuite = new HashMap<String, ArrayList<StoreEntry>>();

		if (storeSuitesXML == null) {
			return storeSuite;
		}

		for (StoreSuiteT storeSuiteXML : storeSuitesXML) {

			ArrayList<StoreEntry> entries = new ArrayList<StoreEntry>();
			storeSuite.put(storeSuiteXML.getName(), entries);

			for (StoreEntryT storeEntryXML : storeSuiteXML.getStoreentry()) {
				StoreEntry storeEntry = new StoreEntry();
				entries.add(storeEntry);
				storeEntry.type = storeEntryXML.getType();
				storeEntry.request = storeEntryXML.getRequest();
				storeEntry.step = storeEntryXML.getStep();
				storeEntry.testcase = storeEntryXML.getTestcase();
				for (StoreT storeXML : storeEntryXML.getStore()) {
					StoreElement element = new StoreElement();
					storeEntry.storeList.add(element);
					element.name = storeXML.getName();
					element.format = storeXML.getFormat();
					element.target = storeXML.getTarget();
					element.postprocessing = storeXML.getPostprocessing();
				}
			}

		}

		return storeSuite;

	}

	/**
	 * Maps each monitored host name to its location; a repeated name keeps the last location.
	 */
	private HashMap<String, String> fulfillMonitoringTargets(MonitoringT monitor) {

		HashMap<String, String> targets = new HashMap<String, String>();

		if (monitor == null || monitor.getHost() == null) {
			return targets;
		}

		for (TargethostType target : monitor.getHost()) {
			targets.put(target.getName(), target.getLocation());
		}

		return targets;

	}

	/**
	 * The current flag is kept unless the XML sets enablednodes explicitly.
	 */
	private boolean nodesEnabled(MonitoringT monitor, boolean current) {

		if (monitor != null && monitor.isEnablednodes() != null) {
			return monitor.isEnablednodes();
		}

		return current;

	}

	/**
	 * The locator downloads or locates the resource and returns a local file. If the absolute path
	 * holds a colon, everything before the character ahead of the last colon is dropped. Example:
	 * /work/C:/data/f.ds becomes C:/data/f.ds, while C:/data/f.ds, whose colon is at index 1, is
	 * left as is. An existing path returns in canonical form; anything else is reported and
	 * thrown.
	 */
	protected String getLocalResourcesPath(String path)
			throws ScenariosInitException {

		// A null path is reported as a missing attribute and thrown as ScenarioXMLError.
		if (path == null) {
			broken("One or more resources don't have paths",
					Reason.MissingAttribute);
			throw new ScenariosInitException("One or more resources don't have paths",
					ExceptionType.ScenarioXMLError);
		}

		try {
			path = locator.downloadResource(username, path).getAbsolutePath();
			if (path.contains(":")) {
				int idxColon = 0;
				try {
					idxColon = path.lastIndexOf(":") - 1;
					if (idxColon > 0) {
						path = path.substring(idxColon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (new File(path).exists()) {
				return new File(path).getCanonicalPath();
			}
		} catch (IOException io) {
			// An IOException falls through to the same report and exception as a missing file.
			io.printStackTrace();
		}

		broken("Resource " + path + " doesn't exists", Reason.MissingResource);
		throw new ScenariosInitException("Resource " + path
				+ " doesn't exists", ScenariosInitException.ExceptionType.ScenarioXMLError);

	}

	/**
	 * Runs getLocalResourcesPath with the default FileResourceLocator on a fixed Windows-style
	 * path and prints the result; it throws if that path does not exist.
	 */
	public static void main(String[] args) throws ScenariosInitException {

		String value = new ScenarioReader()
				.getLocalResourcesPath("C:\\docs\\Tickets\\3397\\..\\..\\..\\..\\E:\\3397\\Apple_nodescription.ds");
		System.out.println("Found: " + value);

	}

}
