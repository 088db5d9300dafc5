package com.peldaria.enterprise.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.blueprint.CSV;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The client against the controller stand-in that .ci/run starts (stubs/controller), for the calls
 * that need no file service.
 */
public class PeldariaRestClientTest {

	static final String URL = System.getProperty("peldaria.controller.url", "http://127.0.0.1:18082");
	static final String USER = "tester";
	static final String PASSWORD = "tester-pw";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static PeldariaRestClient logged() throws IOException {
		PeldariaRestClient client = new PeldariaRestClient(URL);
		assertTrue(client.logIn(USER, PASSWORD));
		return client;
	}

	@Test
	public void logInOpensTheSessionLaterCallsUse() throws Exception {
		PeldariaRestClient client = new PeldariaRestClient(URL);
		assertFalse(client.logIn(USER, "wrong"));
		try {
			client.getScanDetails();
			fail("a call without a session must be refused");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
		assertTrue(client.logIn(USER, PASSWORD));
		assertFalse(client.getVersion().isEmpty());
	}

	@Test
	public void runsAScenarioAndReadsStatusResultsAndJUnitReports() throws Exception {
		File folder = tmp.newFolder("work");
		File scenario = new File(folder, "shop.scenario");
		Files.writeString(scenario.toPath(), "<testscenario xmlns=\"www.pushtotest.com/tm5\"><templates>"
				+ "<testcase name=\"login\"><test><run resource=\"login.js\"/></test></testcase>"
				+ "<testcase name=\"buy\"><test><run resource=\"buy.js\"/></test></testcase></templates></testscenario>");
		Files.writeString(new File(folder, "login.js").toPath(), "// login");
		PeldariaRestClient client = logged();
		String path = scenario.getAbsolutePath();
		client.startScenario(path);

		JSONObject status = client.getStatus(path, 0);
		assertTrue(status.getBoolean("complete"));
		assertTrue(status.getString("output"), status.getString("output").contains("buy.js"));
		JSONObject results = client.getStatus(path, 1);
		assertEquals(1, results.getInt("success"));
		assertEquals(1, results.getInt("failures"));
		JSONObject buy = results.getJSONArray("txs").getJSONObject(1);
		assertEquals("buy", buy.getString("testcase"));
		String junit = client.getJUnitReport(results.getString("config"), results.getLong("exeId") + "", buy.getInt("id") + "");
		assertTrue(junit, junit.contains("name=\"buy\"") && junit.contains("<failure"));
		assertTrue(client.getAnalizeUrl(path).startsWith(URL + "/PeldariaServer/rest/"));

		try {
			client.startScenario(new File(folder, "missing.scenario").getAbsolutePath());
			fail("a missing scenario must be refused");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		}
	}

	@Test
	public void blueprintScanReportsAndSave() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", exchange -> {
			String page = exchange.getRequestURI().getPath();
			byte[] body = "<a href='/a,b.html'>a</a> <a href=\"/gone.html\">gone</a>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(page.equals("/gone.html") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		try {
			PeldariaRestClient client = logged();
			client.stopBlueprint();
			JSONObject template = new JSONObject().put("blueprint", new JSONObject().put("url",
					"http://127.0.0.1:" + site.getAddress().getPort() + "/index.html").put("browser", "chrome").put("maxBrowsers", 1).put("delay", 0));
			assertTrue(client.createBlueprintFromTemplate(template) > 0);
			for (int i = 0; i < 100 && client.getScanDetails(); i++) {
				Thread.sleep(100);
			}
			assertFalse(client.getScanDetails());

			File smokeTest = tmp.newFile("st.csv");
			client.getBlueprintReports(USER, 400, "ST", smokeTest);
			List<List<String>> rows = read(smokeTest);
			assertEquals("Code", rows.get(0).get(3));
			assertEquals(2, rows.size());
			assertTrue(rows.get(1).get(4).endsWith("/gone.html"));
			File times = tmp.newFile("tr.csv");
			client.getBlueprintReports(USER, 0, "TR", times);
			rows = read(times);
			assertEquals(4, rows.size());
			assertTrue(rows.get(2).get(4).endsWith("/a,b.html"));

			File abp = new File(tmp.getRoot(), "Project.abp");
			JSONObject fields = new JSONObject().put("path", "SERVER" + abp.getAbsolutePath()).put("browser", "chrome")
					.put("maxBrowsers", "1").put("delay", "0");
			assertTrue(client.saveBlueprint(URLEncoder.encode(fields.toString(), "UTF-8")));
			assertEquals(3, new JSONObject(Files.readString(abp.toPath())).getJSONArray("requests").length());
		} finally {
			site.stop(0);
		}
	}

	private static List<List<String>> read(File file) throws IOException {
		List<List<String>> rows = new ArrayList<>();
		try (FileInputStream in = new FileInputStream(file)) {
			CSV csv = new CSV(true, ',', in);
			while (csv.hasNext()) {
				rows.add(csv.next());
			}
		}
		return rows;
	}

	@Test
	public void generatesScriptsFromUploadedLogsAndDeletesTheOutput() throws Exception {
		File logs = tmp.newFolder("logs");
		File out = tmp.newFolder("out");
		Files.writeString(new File(logs, "access.log").toPath(), "\"GET /shop/index.html HTTP/1.1\" 200\n\"POST /shop/cart HTTP/1.1\" 302\n");
		File abp = tmp.newFile("shop.abp");
		Files.writeString(abp.toPath(), "{\"widgetLibrary\": \"{abp}/smartTagsWithMenu.json\"}");
		PeldariaRestClient client = logged();
		JSONObject config = new JSONObject().put("MasterKey", new JSONObject().put("Path", "SERVER" + abp.getAbsolutePath()))
				.put("ServerLogs", new JSONObject().put("Path", "SERVER" + logs.getAbsolutePath()))
				.put("Output", new JSONObject().put("outputDir", "SERVER" + out.getAbsolutePath()));
		JSONArray files = client.generateScripts(config).getJSONArray("files");
		assertEquals("access.log.script", files.getString(0));
		assertEquals("GET /shop/index.html\nPOST /shop/cart\n", Files.readString(new File(out, "access.log.script").toPath()));
		assertTrue(client.deleteOutputFolder(URLEncoder.encode(out.getAbsolutePath(), "UTF-8")));
		assertFalse(out.exists());
	}

	@Test
	public void addsResourceEntriesWithoutASession() throws Exception {
		int iteration = new Random().nextInt(Integer.MAX_VALUE);
		PeldariaRestClient node = new PeldariaRestClient(URL);
		JSONArray entries = new JSONArray().put(new JSONObject().put("resourceId", "1").put("duration", "20"));
		assertEquals(1, node.addResourcesEntries(iteration, entries).getInt("entries"));
		assertEquals(2, node.addResourcesEntries(iteration, entries).getInt("entries"));
	}
}
