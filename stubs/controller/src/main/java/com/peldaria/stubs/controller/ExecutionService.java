/*
 * STAND-IN, not product code: the controller's scenario execution and report calls (see
 * ControllerStandIn). There are no test nodes here: startScenario loads the uploaded scenario file
 * and takes each testcase of its templates as one transaction, which passes when every resource
 * its calls name is found (through the project's FileResourceLocator, from the scenario's folder)
 * and fails naming the first missing one. Status, results, JUnit reports and the analysis page
 * are built from that execution.
 */
package com.peldaria.stubs.controller;

import com.peldaria.enterprise.scenario.FileResourceLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ExecutionService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	static class Transaction {
		int id;
		String testcase;
		String failure;
	}

	static class Execution {
		long exeId;
		String config;
		String scenario;
		final List<Transaction> txs = new ArrayList<>();
		final StringBuilder output = new StringBuilder();
	}

	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
	private final Map<String, Execution> byScenario = new ConcurrentHashMap<>();
	private final Map<Long, Execution> byId = new ConcurrentHashMap<>();
	private final Map<Integer, JSONArray> resources = new ConcurrentHashMap<>();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			switch (ControllerStandIn.lastSegment(request)) {
			case "startScenario":
				startScenario(request, response);
				break;
			case "getStatus":
				getStatus(request, response);
				break;
			case "getJUnitReport":
				getJUnitReport(request, response);
				break;
			case "analize":
				analize(request, response);
				break;
			case "addResourcesEntries":
				addResourcesEntries(request, response);
				break;
			default:
				ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No such call");
			}
		} catch (Exception e) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}
	}

	private void startScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String scenario = request.getParameter("scenario");
		String username = (String) request.getSession().getAttribute("username");
		File file = ControllerStandIn.file(request, scenario);
		if (!file.isFile()) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "Scenario file not found: " + scenario);
			return;
		}
		FileResourceLocator locator = new FileResourceLocator();
		locator.setScenarioLocation(username, file.getPath());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList testcases = factory.newDocumentBuilder().parse(file).getElementsByTagNameNS("*", "testcase");

		Execution execution = new Execution();
		execution.exeId = nextId.incrementAndGet();
		execution.scenario = scenario;
		execution.config = file.getName().replaceAll("\\.[^.]*$", "");
		for (int i = 0; i < testcases.getLength(); i++) {
			Element testcase = (Element) testcases.item(i);
			if (!"templates".equals(testcase.getParentNode().getLocalName())) {
				continue;
			}
			Transaction tx = new Transaction();
			tx.id = execution.txs.size() + 1;
			tx.testcase = testcase.getAttribute("name");
			NodeList calls = testcase.getElementsByTagNameNS("*", "*");
			for (int c = 0; c < calls.getLength() && tx.failure == null; c++) {
				String resource = ((Element) calls.item(c)).getAttribute("resource");
				if (!resource.isEmpty() && !locator.downloadResource(username, resource).exists()) {
					tx.failure = "Resource not found: " + resource;
				}
			}
			execution.txs.add(tx);
			execution.output.append(tx.testcase).append(": ").append(tx.failure == null ? "passed" : "failed, " + tx.failure).append('\n');
		}
		byScenario.put(scenario, execution);
		byId.put(execution.exeId, execution);
		ControllerStandIn.write(response, "application/json", new JSONObject().put("exeId", execution.exeId).toString());
	}

	private Execution find(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Execution execution = byScenario.get(request.getParameter("scenario"));
		if (execution == null) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No execution of " + request.getParameter("scenario"));
		}
		return execution;
	}

	private JSONObject results(Execution execution) {
		JSONObject json = new JSONObject();
		int failures = 0;
		JSONArray txs = new JSONArray();
		for (Transaction tx : execution.txs) {
			failures += tx.failure == null ? 0 : 1;
			txs.put(new JSONObject().put("id", tx.id).put("testcase", tx.testcase));
		}
		return json.put("success", execution.txs.size() - failures).put("failures", failures)
				.put("config", execution.config).put("exeId", execution.exeId).put("txs", txs);
	}

	private void getStatus(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Execution execution = find(request, response);
		if (execution == null) {
			return;
		}
		JSONObject json = "1".equals(request.getParameter("mode")) ? results(execution)
				: new JSONObject().put("status", "Finished").put("complete", true).put("output", execution.output.toString());
		ControllerStandIn.write(response, "application/json", json.toString());
	}

	private void getJUnitReport(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Execution execution = byId.get(Long.valueOf(request.getParameter("exeId")));
		if (execution == null || !execution.config.equals(request.getParameter("config"))) {
			ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No such execution");
			return;
		}
		int txId = Integer.parseInt(request.getParameter("txId"));
		for (Transaction tx : execution.txs) {
			if (tx.id == txId) {
				String name = StringEscapeUtils.escapeXml(tx.testcase);
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				xml.append("<testsuite name=\"").append(StringEscapeUtils.escapeXml(execution.config)).append("\" tests=\"1\" failures=\"")
						.append(tx.failure == null ? 0 : 1).append("\" errors=\"0\">\n  <testcase classname=\"")
						.append(StringEscapeUtils.escapeXml(execution.config)).append("\" name=\"").append(name).append("\"");
				if (tx.failure == null) {
					xml.append("/>\n");
				} else {
					xml.append(">\n    <failure message=\"").append(StringEscapeUtils.escapeXml(tx.failure)).append("\"/>\n  </testcase>\n");
				}
				ControllerStandIn.write(response, "application/xml", xml.append("</testsuite>\n").toString());
				return;
			}
		}
		ControllerStandIn.fail(response, HttpServletResponse.SC_NOT_FOUND, "No such transaction");
	}

	private void analize(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Execution execution = find(request, response);
		if (execution == null) {
			return;
		}
		StringBuilder html = new StringBuilder("<html><body><h1>").append(StringEscapeUtils.escapeHtml(execution.scenario))
				.append("</h1><table><tr><th>Transaction</th><th>Testcase</th><th>Result</th></tr>");
		for (Transaction tx : execution.txs) {
			html.append("<tr><td>").append(tx.id).append("</td><td>").append(StringEscapeUtils.escapeHtml(tx.testcase))
					.append("</td><td>").append(StringEscapeUtils.escapeHtml(tx.failure == null ? "passed" : tx.failure)).append("</td></tr>");
		}
		ControllerStandIn.write(response, "text/html", html.append("</table></body></html>").toString());
	}

	private void addResourcesEntries(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int iterationId = Integer.parseInt(request.getParameter("iterationId"));
		JSONArray entries = new JSONArray(request.getParameter("entries"));
		JSONArray stored = resources.computeIfAbsent(iterationId, id -> new JSONArray());
		synchronized (stored) {
			entries.forEach(stored::put);
			ControllerStandIn.write(response, "application/json",
					new JSONObject().put("iterationId", iterationId).put("entries", stored.length()).toString());
		}
	}
}
