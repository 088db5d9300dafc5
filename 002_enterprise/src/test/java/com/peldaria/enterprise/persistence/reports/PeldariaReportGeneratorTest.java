/*
 * Builds a MariaDB database from the schema script, fills it, then checks what one pooled
 * PeldariaReportGenerator reads back from it. Most rows are inserted directly through small SQL
 * helpers that mirror the engine and the summary writer; the per-run details come from a real
 * DatabaseResultLogger pointed at a local HTTP stub. store() runs once before every test and fills
 * the static ids and runs list that the tests compare against. The tests share that database, and
 * two of them add rows of their own: a second iteration, and an execution that is then deleted.
 */
package com.peldaria.enterprise.persistence.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.charting.FunctionalTestcaseExecution;
import com.peldaria.enterprise.executer.SummaryManager;
import com.peldaria.enterprise.executer.TMPrintStream;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.results.DatabaseResultLogger;
import com.peldaria.enterprise.results.TestcaseExecutionRecord;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.tmclient.ReqResInfo;
import com.peldaria.enterprise.tmclient.TestcaseExecutionInfo;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;
import com.peldaria.utp.persistence.SchemaScript;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.Definition;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report generators the way the product's server drives them: a generator from
 * PoolConnections over MariaDB database utp_reports_test (rebuilt here from the shipped schema),
 * reading an execution whose testcases DatabaseResultLogger stored, plus the summary the engine's
 * summary writer leaves, written here in SQL.
 */
public class PeldariaReportGeneratorTest {

	/**
	 * Every helper connects to this URL as root with an empty password, and options() hands the
	 * same URL to the logger and the pool, so all of them read and write the same rows.
	 */
	static final String DB = "jdbc:mariadb://127.0.0.1:3306/utp_reports_test";
	/**
	 * Used both as the execution id and as the time base: the iteration runs from EXECUTION + 1000
	 * to EXECUTION + 21000, a 20000 ms span.
	 */
	static final long EXECUTION = 1700000000000L;
	/**
	 * One generator shared by all tests, created at the end of store() once every row is in place.
	 */
	static PeldariaReportGenerator reports;
	/**
	 * Row ids created in store(): anchor owns every summary and detailed element, and global,
	 * login, open and madrid are SummaryElement ids that tests compare with returned summaryId and
	 * id fields.
	 */
	static int anchor, iteration, global, login, open, madrid;
	/** login's runs (detailed element ids) at offsets 0, 10 (passed) and 20 (failed, Wrong password) */
	static List<Integer> runs;

	/**
	 * Returns a new map on each call, so a test can change its own copy without touching the
	 * settings the shared generator was pooled under.
	 */
	static HashMap<String, String> options() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("hibernate.connection.url", DB);
		options.put("hibernate.connection.username", "root");
		options.put("hibernate.connection.password", "");
		return options;
	}

	/**
	 * The order matters: the schema comes first, then definitions and execution rows, then the
	 * logger (which needs the iteration and node rows), then the summary tree, and the generator
	 * last.
	 */
	@BeforeClass
	public static void store() throws Exception {
		// Connects without naming a database, because the script is given the database name to
		// build.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
			SchemaScript.load(c, "utp_reports_test");
		}
		// The id is computed from the execution and position 1 rather than generated, so the row
		// inserted below and every later lookup by iteration agree.
		iteration = UTPEntitiesGenerator.getIterationId(EXECUTION, 1);
		// the engine's part: execution "shop" of alice, iteration 1 with testcase login, node1 in Madrid
		for (Definition def : UTPEntitiesGenerator.defaults) {
			// Stores every default definition through the same setDefinition procedure that def()
			// calls.
			def(def.getDefinitionValue());
		}
		// A fresh Anchor row; every summary and detailed element below hangs from it.
		anchor = sql("insert into Anchor () values ()");
		// The seven values follow the table's column order: computed id, timestamp, scenario path,
		// name, type, owning user and anchor.
		sql("insert into UTPScenarioExecution values (?, ?, ?, ?, ?, ?, ?)", UTPEntitiesGenerator.getScenarioExecutionID(EXECUTION),
				EXECUTION, def("/scenarios/shop.xml"), def("shop"), def("Loadtest"), def("alice"), anchor);
		// Root of the details tree, given nested Testcase, login and Testcase levels, each typed
		// by a definition.
		int details = sql("insert into DetailedElement (Anchor) values (?)", anchor);
		detailed(detailed(detailed(details, "Testcase"), "login"), "Testcase");
		// Root of the summary tree; it is filled only after the logger has run.
		int summary = element();
		// RampupDone 5 and RampdownStarted 15 are read back by the iteration-info test. Duration
		// is written as 0, yet that test expects 20, matching the 20000 ms between StartTime and
		// EndTime.
		sql("insert into UTPIterationPerExecution (IterationPerExecutionID, ScenarioExecution, Position, IterationName, Duration,"
				+ " StartTime, EndTime, RampupDone, RampdownStarted, Summary, Details) values (?, ?, 1, ?, 0, ?, ?, 5, 15, ?, ?)",
				iteration, UTPEntitiesGenerator.getScenarioExecutionID(EXECUTION), def("Iteration 1"), EXECUTION + 1000,
				EXECUTION + 21000, summary, details);
		// The id comes from the same name and address that log() passes to setNode and setIp.
		sql("insert into NodeDefinition values (?, 'node1', '127.0.0.1')", UTPEntitiesGenerator.getNodeDefinitionId("node1", "127.0.0.1"));
		// Stores the location definition that log() passes to setNode.
		def("Madrid");
		log();
		// Ordering by Offset makes index 0, 1 and 2 mean offsets 0, 10 and 20, even though the
		// logger stored the run at 10 first.
		runs = ids("select DetailedElementID from DetailedTypeTestcase order by `Offset`");

		// the summary writer's part: ticks 0, 10, 20 of the iteration; Global > Iteration, Testcase > login > 1) open
		global = summaryChild(summary, "Global");
		summaryChild(global, "Iteration");
		login = summaryChild(summaryChild(global, "Testcase"), "login");
		open = summaryChild(login, "1) open");
		madrid = summaryChild(summaryChild(summary, "Location"), "Madrid");
		// One row per tick. For example, at tick 20 there are 3 requests and 3 steps, 2 successes
		// and 1 failure, which the over-time tests read back as hits, success and failure series.
		int[][] loginTicks = { // users, active users, requests, steps, success, failures
				{ 1, 1, 1, 1, 1, 0 }, { 2, 2, 2, 2, 2, 0 }, { 2, 1, 3, 3, 2, 1 } };
		// Ticks are written at 20, 0, 10, so tests see whether results come back ordered by offset
		// ([0, 10, 20]) rather than in insert order.
		for (int t : new int[] { 2, 0, 1 }) { // written out of order
			// A bare tick on the root at each offset, with no attributes.
			tick(summary, t * 10);
			int[] v = loginTicks[t];
			int r = tick(login, t * 10);
			count(r, "Users", v[0]);
			count(r, "ActiveUsers", v[1]);
			count(r, "Requests", v[2]);
			count(r, "Steps", v[3]);
			count(r, "Success", v[4]);
			count(r, "Failures", v[5]);
			// Repeats the same success and failure counts in a combined SuccessFailure attribute.
			sql("insert into TypeSuccessFailure values (?, ?, ?)", attribute(r, "SuccessFailure"), v[4], v[5]);
			// avg, max, min, std dev, median, mode, 85th, 90th, 95th
			stats(r, "Duration", t == 0 ? new double[] { 100, 100, 100, 0, 100, 100, 100, 100, 100 }
					: new double[] { 110, 120, 100, 10, 110, 100, 118, 119, 120 });
			// The same size figures at every tick; the average of 1536 feeds the throughput and
			// avgSize checks.
			stats(r, "Size", 1536, 2048, 1024, 512, 1536, 1024, 1843, 1946, 2000);
			// The step gets the same success and failure counts as its testcase, and durations 20
			// ms lower (80 and 90 on average).
			r = tick(open, t * 10);
			sql("insert into TypeSuccessFailure values (?, ?, ?)", attribute(r, "SuccessFailure"), v[4], v[5]);
			stats(r, "Duration", t == 0 ? new double[] { 80, 80, 80, 0, 80, 80, 80, 80, 80 }
					: new double[] { 90, 100, 80, 10, 90, 80, 98, 99, 100 });
		}
		// Each of login and its step gets a "Wrong password" failure child with one failure at
		// tick 20.
		for (int parent : new int[] { login, open }) {
			int failure = element();
			sql("insert into FailSummaryElement values (?, ?, ?)", failure, parent, def("Wrong password"));
			// count() returns the attribute id, so the same Failures attribute also gets a
			// TypeDouble value of 150.
			int failures = count(tick(failure, 20), "Failures", 1);
			sql("insert into TypeDouble values (?, 150)", failures);
		}
		// custom data "payment" on Global: visa 1 at 10; visa 2, cash 1 at 20
		customData(tick(global, 10), "visa", 1);
		int r = tick(global, 20);
		customData(r, "visa", 2);
		customData(r, "cash", 1);
		// monitoring of db01 with template cpu
		int cpu = summaryChild(summaryChild(summaryChild(summary, "Monitoring"), "db01"), "cpu");
		for (int t = 1; t < 3; t++) {
			r = tick(cpu, t * 10);
			// Gives 35.5 and 40.5, which the usage test expects as 35 and 40, the series holding
			// Integer values. Memory likewise gives 501 and 502.
			sql("insert into TypeDouble values (?, ?)", attribute(r, "CPU"), 30.5 + t * 5);
			sql("insert into TypeDouble values (?, ?)", attribute(r, "Memory"), 500.0 + t);
		}

		// Requested with a fresh but equal map; the pool test expects this same instance for equal
		// settings later.
		reports = PoolConnections.getReportGenerator(options());
	}

	/** Lists, Pairs and Trios as text: "a=b", "a,b,c", items joined by spaces. */
	static String str(Object o) {
		// Recurses into both halves. For example, Pair(0, 1) gives "0=1", and a list of two such
		// pairs gives "0=1 10=2"; null falls through to String.valueOf as "null".
		if (o instanceof Pair) {
			return str(((Pair<?, ?>) o).first) + "=" + str(((Pair<?, ?>) o).second);
		}
		if (o instanceof Trio) {
			Trio<?, ?, ?> t = (Trio<?, ?, ?>) o;
			return str(t.first) + "," + str(t.second) + "," + str(t.third);
		}
		if (o instanceof List) {
			StringJoiner items = new StringJoiner(" ");
			for (Object item : (List<?>) o) {
				items.add(str(item));
			}
			return items.toString();
		}
		return String.valueOf(o);
	}

	@Test
	public void executionsAreListedWithTheirIterationsLocationsAndNodes() throws Exception {
		// Only this execution exists unless the deletion test's extra execution is present at that
		// moment.
		assertEquals(EXECUTION + "=shop", str(reports.getExecutions()));
		assertEquals("shop Loadtest", reports.getExecutionName(EXECUTION) + " " + reports.getExecutionScenarioType(EXECUTION));
		// users see their own executions, the admin all
		assertEquals("shop", reports.getExecutionDetails("alice", "user").get(0).getString("ScenarioName"));
		// With role "user", someone other than the owner sees no executions; with role "admin",
		// the same name sees the single stored one.
		assertEquals(0, reports.getExecutionDetails("bob", "user").size());
		assertEquals(1, reports.getExecutionDetails("bob", "admin").size());
		assertEquals(0, reports.getRecentExecutions("bob", "user", 5).size());
		JSONObject recent = reports.getRecentExecutions("alice", "user", 5).get(0);
		assertEquals("/scenarios/shop.xml Loadtest " + EXECUTION, recent.getString("ScenarioPath") + " " + recent.getString("SubType") + " "
				+ recent.getLong("ExecutionTime"));
		// The details JSON for the iteration is expected to equal the first recent execution's
		// JSON, field by field.
		assertTrue(recent.similar(reports.getScenarioExecutionDetailsInfo(iteration)));

		assertEquals(iteration + "=Iteration 1", str(reports.getIterations(EXECUTION)));
		JSONObject it = reports.getIterationsJSON(EXECUTION).getJSONObject(0);
		JSONObject location = it.getJSONArray("locations").getJSONObject(0);
		// The iteration's summaryId is the Global element, not the root summary, while the
		// location's summaryId is the Madrid element.
		assertEquals(global + " Madrid " + madrid, it.getInt("summaryId") + " " + location.getString("name") + " " + location.getInt("summaryId"));
		assertEquals(UTPEntitiesGenerator.getDefinitionId("Madrid") + "=Madrid", str(reports.getLocations(EXECUTION)));
		// the node's own output and error, kept by the logger
		int node = reports.getTestNodes(EXECUTION).get("node1");
		// The output is expected to hold a line written by the logger itself during the commit.
		assertTrue(reports.getTestNode(node, false).contains("Committing final results"));
		// The error stream holds the line that log() printed to System.err while TMPrintStream was
		// installed.
		assertTrue(reports.getTestNode(node, true).contains("node1 ready"));
	}

	@Test
	public void iterationInfoNamesTheTestcasesStepsAndRequests() throws Exception {
		JSONObject info = reports.getIterationInfo(iteration);
		// 20 is the span between the two times in seconds, and rampup 5 and rampdown 15 are the
		// values stored in store().
		String header = "Iteration 1 20 " + (EXECUTION + 1000) + " " + (EXECUTION + 21000) + " 5 15 " + global;
		assertEquals(header, info.getString("name") + " " + info.getInt("duration") + " " + info.getLong("startTime") + " "
				+ info.getLong("endTime") + " " + info.getLong("rampupDone") + " " + info.getLong("rampdownStarted") + " " + info.getInt("summaryId"));
		JSONObject testcase = info.getJSONArray("testcases").getJSONObject(0);
		// This view lists the testcase with no steps; getFullIterationInfo below is the one that
		// includes them.
		assertEquals("login " + login + " 0", testcase.getString("name") + " " + testcase.getInt("id") + " " + testcase.getJSONArray("steps").length());
		JSONObject last = reports.getLastExecIterationInfo(iteration);
		// The last-execution view keeps the end time but has no testcases key at all.
		assertEquals(info.getLong("endTime") + " false", last.getLong("endTime") + " " + last.has("testcases"));
		JSONObject step = reports.getFullIterationInfo(iteration).getJSONArray("testcases").getJSONObject(0).getJSONArray("steps").getJSONObject(0);
		assertEquals("1) open " + open, step.getString("name") + " " + step.getInt("id"));

		// the details tree: each stored run of login with its step and the request named by its report URL
		JSONArray names = reports.getIterationNames(iteration);
		// One entry for each of the three runs the logger stored.
		assertEquals(3, names.length());
		JSONObject run = names.getJSONObject(0);
		JSONObject request = run.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0);
		// The request is named by reportURL, without the ?at= query that actualURL carries.
		assertEquals("login testcase 1) open http://shop/login request", run.getString("name") + " " + run.getString("type") + " "
				+ run.getJSONArray("children").getJSONObject(0).getString("name") + " " + request.getString("name") + " " + request.getString("type"));
	}

	@Test
	public void detailsOfARunItsStepAndRequestAreWhatTheLoggerStored() throws Exception {
		// Index 2 is the run at offset 20, the only one that failed.
		int failed = runs.get(2);
		List<String> responses = new ArrayList<String>();
		for (Object run : reports.getDetailedTree(EXECUTION)) {
			JSONObject step = ((JSONObject) run).getJSONArray("steps").getJSONObject(0);
			responses.add(((JSONObject) run).getString("name") + " " + step.getString("name") + " "
					+ step.getJSONArray("requests").getJSONObject(0).getString("response"));
		}
		// Sorted because the order of getDetailedTree is not relied on; two passed runs share the
		// welcome body.
		Collections.sort(responses);
		assertEquals("[login 1) open <html>denied</html>, login 1) open <html>welcome</html>, login 1) open <html>welcome</html>]", responses.toString());
		List<ReqResInfo> lines = reports.getRequestResponses(failed);
		// The first line is the step summary, with 100 ms = 80 + 20 from run(). The second line is
		// the actual URL of the offset-20 request.
		assertEquals("1) open.   Failure. 100 msec.|http://shop/login?at=20", lines.get(0).value + "|" + lines.get(1).value);
		// The variant taking 10 still yields the same request id on its second line.
		assertEquals(lines.get(1).reqresId, reports.getRequestResponsesNat(failed, 10).get(1).reqresId);
		int request = lines.get(1).reqresId;
		// Testcase duration 150 = 100 + 20 * 2 + 10 and request duration 90 = 70 + 20, both from
		// run(), plus the 401 of the failed run and its md5 as a hex string.
		assertEquals("150 90 401 a12d8befd981d53b76e7bcd34164994f", reports.getDetailedInfo(failed, "testcase", "duration") + " "
				+ reports.getDetailedInfo(request, "request", "duration") + " " + reports.getDetailedInfo(request, "request", "responseCode")
				+ " " + reports.getDetailedInfo(request, "request", "md5"));
		// Returns the mime type and the stored body bytes.
		assertEquals("text/html <html>denied</html>", reports.getRequest(request).first + " " + new String(reports.getRequest(request).second));
		// Expected text: the response code, then the responseHeaders set in run(), then <br> and
		// the requestHeaders.
		assertEquals("Response Code: 401\nHTTP/1.1 401 OK\nContent-Type: text/html\nDate: Sun, 13 Dec 2026 10:00:00 GMT<br>Request headers: Accept: text/html",
				reports.getRequestResponsesHeaders(request).headers);
		// The outLog that run() set for offset 20.
		assertEquals("login at 20", reports.getTestcaseExecutionOuput(failed, false));

		// integrations: the testcase's browser, the step's screenshot (read back by blob type and id), the request's tags
		JSONObject integrations = reports.getIntegrations(failed, "/scenarios/shop.xml");
		// The testcase-level String integration, "browser".
		assertEquals("browser firefox", integrations.getJSONArray("integrations").getJSONObject(0).getString("name") + " "
				+ integrations.getJSONArray("integrations").getJSONObject(0).getString("value"));
		JSONObject screenshot = integrations.getJSONArray("steps").getJSONObject(0).getJSONArray("integrations").getJSONObject(0);
		String img = screenshot.getString("value"); // <img src='...getData?file=...&type=t&contentType=image%2Fpng&dataId=8' ...
		// The type is the single character right after "&type=", which is 6 characters long.
		// substring(1) drops the leading 0x89 byte, leaving "PNG".
		assertEquals("PNG", new String(reports.getData(img.charAt(img.indexOf("&type=") + 6), screenshot.getJSONObject("contentData").getInt("id")))
				.substring(1));
		// The StringArray integration comes back as a JSON array, in the order it was stored.
		assertEquals("[\"XSS\",\"CSRF\"]", integrations.getJSONArray("steps").getJSONObject(0).getJSONArray("requests").getJSONObject(0)
				.getJSONArray("integrations").getJSONObject(0).get("value").toString());
		// Each tag pairs with the set of actual URLs that carried it; all three runs tagged CSRF.
		List<Pair<String, HashSet<String>>> tags = reports.getIntegration(iteration, "security");
		assertEquals("XSS CSRF [http://shop/login?at=0, http://shop/login?at=10, http://shop/login?at=20]", tags.get(0).first + " "
				+ tags.get(1).first + " " + new TreeSet<String>(tags.get(1).second));
		List<Pair<String, String>> page = reports.getTransaction(failed, "cfg", "default");
		// The first four pairs are the run's headline fields, in this order.
		assertEquals("Success=false Offset=20 Testcase=login Duration=150", str(page.subList(0, 4)));
		assertTrue(str(page), str(page).contains("Step 1 - 100 ms=1) open Integration=screenshot"));
		// The request link carries the given config name and the request id found above.
		assertTrue(str(page), str(page).contains("getRequest?config=cfg&requestId=" + request + "'>http://shop/login?at=20</a>"));
		// the run at 10 carries an Html integration: its link only
		String passed = str(reports.getTransaction(runs.get(1), "cfg", "default"));
		// Only the run at offset 10 has the Html "page" integration; its page shows as a link with
		// the encoded content type.
		assertTrue(passed, passed.contains("page=") && passed.contains("contentType=text%2Fhtml"));
		assertFalse(passed, passed.contains("TestDesigner Integration"));

		// The first HAR entry of the failed run; fileContent holds the response body.
		HarHolder har = reports.getHarFromTestCaseExecution(failed).get(0);
		JSONObject response = har.json.getJSONObject("response");
		assertEquals("HTTP/1.1 401 <html>denied</html>", response.getString("httpVersion") + " " + response.getInt("status") + " "
				+ new String(har.fileContent));
		JSONObject date = response.getJSONArray("headers").getJSONObject(1); // a value with colons
		// The header name ends at the first colon; the colons that follow stay in the value.
		assertEquals("Date: Sun, 13 Dec 2026 10:00:00 GMT", date.getString("name") + ": " + date.getString("value"));
		// Reached through the iteration name, then the node name. Index 0 is the run at offset 20,
		// as the failed step and its 401 show.
		FunctionalTestcaseExecution newest = reports.getFunctionalReport(EXECUTION, 4).reports.get("Iteration 1").reports.get("node1").transactions.get(0);
		assertEquals("false Wrong password 1) open Wrong password 401", newest.success + " " + newest.failure + " " + newest.steps.get(0).name + " "
				+ newest.steps.get(0).failure + " " + newest.steps.get(0).requests.get(0).responseCode);
	}

	@Test
	public void summariesOverTimeFollowTheTicks() throws Exception {
		assertEquals("[0, 10, 20]", reports.getTicks(iteration).toString());
		// Follows the active-users column (1, 2, 1), not the users column.
		assertEquals("0=1 10=2 20=1", str(reports.getIterTotalUsers(iteration)));
		// The requests column, 1, 2, 3, shown as total hits per tick.
		assertEquals("0=1 10=2 20=3", str(reports.getIterTotalHits(iteration)));
		assertEquals("0=1 10=2 20=2", str(reports.getIterSuccess(iteration)));
		assertEquals("0=0 10=0 20=1", str(reports.getIterFailures(iteration)));
		// Durations in seconds: 100 ms gives 0.1 and 110 ms gives 0.11.
		assertEquals("0=0.1 10=0.11 20=0.11", str(reports.getResourceOnTime(login, "avgDuration", false)));
		assertEquals("0=0 10=0 20=1", str(reports.getResourceOnTime(login, "failureCount", true)));
		StringJoiner figures = new StringJoiner(" ");
		// Several figures can be named, comma-separated; with 1.0 the durations stay in
		// milliseconds (100, 120, 120).
		for (Object entry : reports.getResourceOnTime(login, "failureCount,duration95", 1.0)) {
			figures.add(((JSONObject) entry).getString("name") + "@" + ((JSONObject) entry).get("offset") + "=" + ((JSONObject) entry).getDouble("value"));
		}
		assertEquals("failureCount@0=0.0 failureCount@10=0.0 failureCount@20=1.0 duration95@0=100.0 duration95@10=120.0 duration95@20=120.0", figures.toString());
		List<String> usage = new ArrayList<String>();
		for (Pair<String, ArrayList<Pair<Integer, Integer>>> series : reports.getResourceUsage(iteration, "db01", "cpu", true)) {
			usage.add(series.first + ":" + str(series.second));
		}
		Collections.sort(usage);
		// Sorted because the order of the series is not relied on.
		assertEquals("[CPU:10=35 20=40, Failures:20=150, Memory:10=501 20=502, Success:0=100 10=120]", usage.toString());
		assertEquals("Iteration 1,2,0.1", str(reports.getTPS(EXECUTION)));
		// The last tick's values: 2 successes and 1 failure for login.
		assertEquals("login,2,1", str(reports.getTotalTxT(iteration)));
		SummaryManager total = reports.getTotalTx(iteration, false).get(0);
		// Users 2, success 2 and 1 failure, as written at tick 20.
		assertEquals("login 2 2 1", total.testcaseName + " " + total.users + " " + total.success + " " + total.failureCount);
	}

	@Test
	public void failuresNameTheTestcaseScriptAndCount() throws Exception {
		// The only failure, at tick 20 under the step, has no inner step below it.
		assertEquals("[1 x login / 1) open / <no inner step got executed>: Wrong password]", reports.getFailures(iteration, 20).toString());
		// another iteration: checkout's script 1) pay failed twice, once in each of its inner steps card and confirm
		int summary = element(), other = UTPEntitiesGenerator.getIterationId(EXECUTION + 2, 1);
		int checkout = summaryChild(summaryChild(summaryChild(summary, "Global"), "Testcase"), "checkout");
		// The top-level failure counts 2, like the step's own failure; card and confirm each count
		// 1.
		failure(checkout, "Declined", 2);
		failure(summaryChild(checkout, "1) pay"), "Declined", 2);
		failure(summaryChild(checkout, "card"), "Declined", 1);
		failure(summaryChild(checkout, "confirm"), "Declined", 1);
		// Only the columns needed for a failure lookup; ScenarioExecution and Details are left
		// unset.
		sql("insert into UTPIterationPerExecution (IterationPerExecutionID, Position, Duration, Summary) values (?, 1, 0, ?)", other, summary);
		// card and confirm are children of checkout, yet both are expected under 1) pay, confirm
		// first.
		assertEquals("[1 x checkout / 1) pay / confirm: Declined, 1 x checkout / 1) pay / card: Declined]", reports.getFailures(other, 20).toString());
	}

	@Test
	public void customDataListsItsOperationsAtAnOffset() throws Exception {
		// The custom data name maps to its definition id, given as text; the test expects the id
		// to equal the name's hashCode.
		assertEquals("[{\"payment\":\"" + "payment".hashCode() + "\"}]", reports.getCustomData(global).toString());
		assertEquals("visa".hashCode() + "=visa", str(reports.getSummaryCustomData(global, 10)));
		// At 20 both operations, cash listed before visa.
		assertEquals("cash".hashCode() + "=cash " + "visa".hashCode() + "=visa", str(reports.getSummaryCustomData(global, 20)));
	}

	@Test
	public void thePoolKeepsOneGeneratorPerConfiguration() throws Exception {
		assertSame(reports, PoolConnections.getReportGenerator(options()));
		// A lookup by getHashCode of equal settings gives the same instance as a lookup by the
		// map.
		assertSame(reports, PoolConnections.getReportGenerator(PoolConnections.getHashCode(options())));
		// settings that join into the same text are still two configurations
		HashMap<String, String> ann = options(), anna = options();
		ann.put("hibernate.connection.username", "ann");
		ann.put("hibernate.connection.password", "apass");
		anna.put("hibernate.connection.username", "anna");
		anna.put("hibernate.connection.password", "pass");
		// The two username and password pairs join into the same text, yet their hash codes must
		// differ.
		assertNotEquals(PoolConnections.getHashCode(ann), PoolConnections.getHashCode(anna));
		HashMap<String, String> other = options();
		// A changed URL is a different configuration, so a second generator is pooled for it.
		other.put("hibernate.connection.url", DB + "?connectTimeout=5000");
		PeldariaReportGenerator second = PoolConnections.getReportGenerator(other);
		assertNotSame(reports, second);
		assertEquals("shop", second.getExecutionName(EXECUTION));
		StringJoiner connections = new StringJoiner(" ");
		for (Object c : PoolConnections.availableConnections()) {
			JSONObject connection = (JSONObject) c;
			// One entry per pooled configuration: its URL, its maximum and the connections
			// currently available.
			connections.add(connection.getString("url") + "," + connection.getInt("max") + "," + connection.getInt("available"));
		}
		// every report has closed its session
		assertTrue(connections.toString(), connections.toString().contains(DB + ",16,16"));
		assertTrue(connections.toString(), connections.toString().contains(DB + "?connectTimeout=5000,16,16"));
	}

	@Test
	public void percentilesAndAveragesKeepTheirFiguresAndUnits() throws Exception {
		// the walk and the getSummary procedure agree: P1, P2, P3 are the 85th, 90th, 95th; seconds; sizes in KB
		SummaryManager walked = reports.getSummary(global, false, 20, false, "testcase").get(0);
		// The stored-procedure form divides by 1000.0 and must match the walked result for each
		// figure below.
		JSONObject procedure = reports.getSummary(iteration, global, "summary", 20, 1000.0).getJSONObject(0);
		for (String figure : new String[] { "avgDuration", "maxDuration", "minDuration", "stdDevDuration", "duration50", "durationMode",
				"duration85", "duration90", "duration95", "avgSize", "maxSize", "size50", "size85", "size90", "size95" }) {
			// Read by reflection, so each listed name must be a public field of SummaryManager
			// holding a Double.
			assertEquals(figure, procedure.getDouble(figure), (Double) SummaryManager.class.getField(figure).get(walked), 1e-9);
		}
		// Tick 20 values: users 2, active 1, success 2, failures 1, requests 3, steps 3;
		// percentiles 118, 119, 120 ms as seconds; avgSize 1.5 from the stored 1536.
		assertEquals("login 2 1 2 1 3 3 0.118 0.119 0.12 1.5", walked.testcaseName + " " + walked.users + " " + walked.activeUsers + " "
				+ walked.success + " " + walked.failureCount + " " + walked.totalRequest + " " + walked.totalSteps + " " + walked.duration85 + " "
				+ walked.duration90 + " " + walked.duration95 + " " + walked.avgSize);
		assertEquals("login 2 3", procedure.getString("testcaseName") + " " + procedure.getInt("users") + " " + procedure.getInt("totalRequest"));
		// milliseconds kept; the steps below the testcase
		SummaryManager at10 = reports.getIterationSummary(iteration, false, 10, true, "step").get(0);
		// Children are keyed by the step's definition id.
		SummaryManager step = at10.children.get(UTPEntitiesGenerator.getDefinitionId("1) open"));
		// At tick 10 the step keeps milliseconds: average 90 and 90th percentile 99.
		assertEquals("110.0 1) open 90.0 99.0", at10.avgDuration + " " + step.stepName + " " + step.avgDuration + " " + step.duration90);
		PercentileEntry times = reports.getStepTimes(iteration, login, true).get(0).second;
		// Values from the step's tick-20 figures and counts: max 100, min 80, 95th 100, average
		// 90, median 90, mode 80.
		assertEquals("3 2 1 100 80 100 90 90 80", times.total + " " + times.success + " " + times.failures + " " + times.max + " " + times.min
				+ " " + times.p3 + " " + times.avg + " " + times.median + " " + times.mode);
		// hits per second: the requests so far over the offset, not cut to whole hits (tick 0 has no time yet)
		assertEquals("0=Infinity 10=0.2 20=0.15", str(reports.getIterAverageHits(iteration)));
		// throughput: the average sizes in KB summed up to each tick, over the offset
		List<Pair<Integer, Double>> throughput = reports.getIterTotalThroughput(iteration);
		// Two ticks so far at offset 10, each adding 1.536, over 10 seconds; at 20 there are three
		// ticks over 20 seconds.
		assertEquals(1.536 * 2 / 10, throughput.get(1).second, 1e-9);
		assertEquals(1.536 * 3 / 20, throughput.get(2).second, 1e-9);
	}

	@Test
	public void runsAreOrderedByOffset() throws Exception {
		// stored 10 first: the iteration's runs by offset, the named testcase's in stored order
		Pair<ArrayList<Trio<Integer, Integer, Integer>>, ArrayList<Trio<Integer, Integer, Integer>>> all = reports.getFullTransactions(iteration, null);
		// Each trio is offset, duration and run id. The first list holds the passed runs (100,
		// 120) and the second the failed one (150).
		assertEquals("0,100," + runs.get(0) + " 10,120," + runs.get(1) + " / 20,150," + runs.get(2), str(all.first) + " / " + str(all.second));
		Pair<ArrayList<Trio<Integer, Integer, Integer>>, ArrayList<Trio<Integer, Integer, Integer>>> named = reports.getFullTransactions(iteration, "login");
		// For a named testcase the list keeps the order of storage (10, then 0), not offset order.
		assertEquals("10,120," + runs.get(1) + " 0,100," + runs.get(0), str(named.first));
		// newest first
		StringJoiner newest = new StringJoiner(" ");
		for (TestcaseExecutionInfo run : reports.getTestcaseExecutions(EXECUTION)) {
			newest.add(run.testcaseExecutionId + ":" + run.duration + ":" + run.success + ":" + run.node);
		}
		// Newest first, by offset: 20, then 10, then 0, each with its duration, success flag and
		// node.
		assertEquals(runs.get(2) + ":150:false:node1 " + runs.get(1) + ":120:true:node1 " + runs.get(0) + ":100:true:node1", newest.toString());
		List<TestcaseExecutionInfo> latest = reports.getLastestTestcaseExecutions(iteration, 2);
		// Limited to two, the runs at 20 and 10; the type is the 'l' set in run().
		assertEquals(runs.get(2) + " " + runs.get(1) + " l", latest.get(0).testcaseExecutionId + " " + latest.get(1).testcaseExecutionId + " " + latest.get(1).type);
		// Capped at 2, the first transaction is still the newest run, at offset 20.
		assertEquals("login at 20", reports.getFunctionalReport(EXECUTION, 2).reports.get("Iteration 1").reports.get("node1").transactions.get(0).ouput);
		// the ticks were written at 20, 0, 10
		assertEquals(20, reports.getLastTick(iteration));
	}

	@Test
	public void aDeletedExecutionLeavesNothingBehindAndIsNoLongerFound() throws Exception {
		// A second execution with its own anchor, so that only its rows should vanish.
		long gone = EXECUTION + 1;
		int goneAnchor = sql("insert into Anchor () values ()");
		sql("insert into UTPScenarioExecution values (?, ?, ?, ?, ?, ?, ?)", UTPEntitiesGenerator.getScenarioExecutionID(gone), gone,
				def("/scenarios/cart.xml"), def("cart"), def("Loadtest"), def("alice"), goneAnchor);
		sql("insert into UTPIterationPerExecution (IterationPerExecutionID, ScenarioExecution, Position, Duration, Summary, Details)"
				+ " values (?, ?, 1, 0, ?, ?)", UTPEntitiesGenerator.getIterationId(gone, 1), UTPEntitiesGenerator.getScenarioExecutionID(gone),
				sql("insert into SummaryElement (Anchor) values (?)", goneAnchor), sql("insert into DetailedElement (Anchor) values (?)", goneAnchor));
		// With role "admin" both executions are listed before the delete.
		assertEquals(2, reports.getRecentExecutions("x", "admin", 5).size());

		reports.deleteScenarioExecution(gone);
		// Four counts joined with union all, one for each table the execution touches; each must
		// be 0.
		assertEquals("[0, 0, 0, 0]", ids("select count(*) from UTPScenarioExecution where Anchor = ? union all select count(*) from"
				+ " UTPIterationPerExecution where ScenarioExecution = ? union all select count(*) from SummaryElement where Anchor = ?"
				+ " union all select count(*) from DetailedElement where Anchor = ?", goneAnchor, UTPEntitiesGenerator.getScenarioExecutionID(gone),
				goneAnchor, goneAnchor).toString());
		assertEquals(EXECUTION + "=shop", str(reports.getExecutions()));
		// Any exception counts as the expected outcome.
		try {
			reports.getExecutionName(gone);
			fail("a deleted execution has no name");
		} catch (Exception expected) {
		}
	}

	/** DatabaseResultLogger stores login's runs at offsets 10, then 0 and 20 (failed). */
	private static void log() throws Exception {
		// A stub controller on a free port answers 200 with "{}" on every path, so the logger's
		// REST calls succeed.
		HttpServer controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		controller.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("{}".getBytes());
			x.close();
		});
		controller.start();
		// Both streams are swapped for TMPrintStream and restored in finally, even if the logger
		// fails.
		PrintStream out = System.out, err = System.err;
		System.setOut(new TMPrintStream(out));
		System.setErr(new TMPrintStream(err));
		try {
			DatabaseResultLogger logger = new DatabaseResultLogger();
			logger.setOptions(options());
			logger.setScenario(new Scenario());
			logger.setIteration(1);
			logger.setExecutionId(EXECUTION);
			logger.setNode("node1", "Madrid");
			logger.setIp("127.0.0.1");
			logger.setPeldariaClient(new PeldariaRestClient("http://127.0.0.1:" + controller.getAddress().getPort()));
			long start = System.currentTimeMillis();
			logger.setupLogger();
			System.err.println("node1 ready");
			// the run at 10 is stored first; the others follow together
			logger.addTransaction(run(start + 10500, 10));
			long end = System.currentTimeMillis() + 60000;
			while (ids("select DetailedElementID from DetailedTypeTestcase").isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			logger.addTransaction(run(start + 500, 0));
			logger.addTransaction(run(start + 20500, 20));
			// Commits at offset 20, then polls the status until DONE, bounded by the same deadline
			// as the first wait.
			logger.commitResults(20);
			while (!"DONE".equals(logger.getCommitResultsStatus()) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// Ends the setup with a failure if the commit did not finish in time.
			assertEquals("DONE", logger.getCommitResultsStatus());
		} finally {
			System.setOut(out);
			System.setErr(err);
			controller.stop(0);
		}
	}

	private static TestcaseExecutionRecord run(long ts, int offset) {
		// Runs at 0 and 10 pass and the run at 20 fails. Durations: testcase 100 + 2 * offset,
		// plus 10 when failed (150 at 20); step 80 + offset; request 70 + offset.
		boolean success = offset < 20;
		TestcaseExecutionRecord tx = new TestcaseExecutionRecord();
		tx.testcase = "login";
		tx.recordDetails = true;
		tx.ts = ts;
		tx.type = 'l';
		tx.success = success;
		tx.failure = success ? null : "Wrong password";
		tx.duration = 100 + offset * 2 + (success ? 0 : 10);
		tx.outLog = "login at " + offset;
		tx.integrations.put("browser", new Pair<String, Object>("String", "firefox"));
		// Only the run at 10 carries an Html integration.
		if (offset == 10) {
			tx.integrations.put("page", new Pair<String, Object>("Html", "<p>paid</p>".getBytes()));
		}
		TestcaseExecutionRecord.Step step = new TestcaseExecutionRecord.Step();
		step.stepName = "1) open";
		step.success = success;
		step.failure = tx.failure;
		step.duration = 80 + offset;
		step.size = 1024;
		// Only the failed run carries a screenshot.
		if (!success) {
			step.integrations.put("screenshot", new Pair<String, Object>("PNG", new byte[] { (byte) 0x89, 'P', 'N', 'G' }));
		}
		TestcaseExecutionRecord.Request request = new TestcaseExecutionRecord.Request();
		request.actualURL = "http://shop/login?at=" + offset;
		request.reportURL = "http://shop/login";
		request.mime = "text/html";
		request.httpResponseCode = success ? 200 : 401;
		request.duration = 70 + offset;
		request.response = (success ? "<html>welcome</html>" : "<html>denied</html>").getBytes();
		// The status line always ends in "OK", even for 401.
		request.responseHeaders = "HTTP/1.1 " + request.httpResponseCode + " OK\nContent-Type: text/html\nDate: Sun, 13 Dec 2026 10:00:00 GMT";
		request.requestHeaders = "Accept: text/html";
		request.integrations.put("security", new Pair<String, Object>("StringArray", new ArrayList<String>(Arrays.asList("XSS", "CSRF"))));
		step.requests.add(request);
		tx.steps.add(step);
		return tx;
	}

	/**
	 * Opens a new connection per call and returns the first generated key, or 0 when the statement
	 * yields none (procedure calls, inserts with explicit ids).
	 */
	static int sql(String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "root", "");
				PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			return keys.next() ? keys.getInt(1) : 0;
		}
	}

	/**
	 * Returns column one of each row as an int, for both id lists and count queries.
	 */
	static List<Integer> ids(String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<Integer> ids = new ArrayList<Integer>();
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
			return ids;
		}
	}

	/**
	 * The id is computed from the text and stored through the procedure. Repeated texts such as
	 * "Failures" call it again with the same id and value.
	 */
	private static int def(String value) throws Exception {
		sql("call setDefinition(?, ?)", UTPEntitiesGenerator.getDefinitionId(value), value);
		return UTPEntitiesGenerator.getDefinitionId(value);
	}

	/**
	 * Adds a detailed element under the shared anchor and links it to the parent, typed by a
	 * definition.
	 */
	private static int detailed(int parent, String type) throws Exception {
		int child = sql("insert into DetailedElement (Anchor) values (?)", anchor);
		sql("insert into DetailedElementChild values (?, ?, ?)", child, parent, def(type));
		return child;
	}

	private static int element() throws Exception {
		return sql("insert into SummaryElement (Anchor) values (?)", anchor);
	}

	/**
	 * Adds a summary element and links it under the parent, typed by a definition; the new child's
	 * id is returned for further nesting.
	 */
	private static int summaryChild(int parent, String type) throws Exception {
		int child = element();
		sql("insert into SummaryChildElement values (?, ?, ?)", child, parent, def(type));
		return child;
	}

	/**
	 * Adds a ResultOnTime row for the element at the given offset and returns its id, which
	 * attributes then reference.
	 */
	private static int tick(int element, int offset) throws Exception {
		return sql("insert into ResultOnTime (SummaryElement, `Offset`) values (?, ?)", element, offset);
	}

	private static int attribute(int resultOnTime, String name) throws Exception {
		return sql("insert into SummaryAttribute (ResultOnTime, AttributeName) values (?, ?)", resultOnTime, def(name));
	}

	/**
	 * Returns the attribute id rather than the int row, so callers can give the same attribute a
	 * TypeDouble or custom-data link.
	 */
	private static int count(int resultOnTime, String name, int content) throws Exception {
		int attr = attribute(resultOnTime, name);
		sql("insert into TypeInt values (?, ?)", attr, content);
		return attr;
	}

	/**
	 * v[0] to v[5] fill the stats row in column order, and v[6] to v[8] become P1 to P3 (85th,
	 * 90th, 95th).
	 */
	private static void stats(int resultOnTime, String name, double... v) throws Exception {
		int attr = attribute(resultOnTime, name);
		sql("insert into SummaryStatsOnTime (SummaryAttribute, Avg, Max, Min, StdDev, Median, ModeValue) values (?, ?, ?, ?, ?, ?, ?)",
				attr, v[0], v[1], v[2], v[3], v[4], v[5]);
		sql("insert into DefaultPercentil (SummaryAttribute, P1, P2, P3) values (?, ?, ?, ?)", attr, v[6], v[7], v[8]);
	}

	/** A failure of the element with its count at 20 and 150 ms in all. */
	private static void failure(int parent, String message, int count) throws Exception {
		int failure = element();
		sql("insert into FailSummaryElement values (?, ?, ?)", failure, parent, def(message));
		// One tick at 20, whose Failures attribute gets both the count and a double of 150.
		sql("insert into TypeDouble values (?, 150)", count(tick(failure, 20), "Failures", count));
	}

	private static void customData(int resultOnTime, String operation, int content) throws Exception {
		// Links the new "payment" attribute to the Global element and the operation's definition,
		// so global must already be set.
		sql("insert into CustomSummaryAttribute values (?, ?, ?)", count(resultOnTime, "payment", content), global, def(operation));
	}
}
