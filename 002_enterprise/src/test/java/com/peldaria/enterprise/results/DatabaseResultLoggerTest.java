/*
 * Runs DatabaseResultLogger end to end against a live MariaDB schema. createExecution plays the
 * engine by writing an execution, its iteration tree and a node through a Hibernate session
 * factory. logger() configures a logger for that execution, and the tests add
 * TestcaseExecutionRecords, call commitResults and poll its status. Stored results are then read
 * back through plain JDBC with rows, and cache entries are checked at the local HTTP endpoint. The
 * schema, session factory and endpoint are set up once in start and shared, while each test takes
 * a fresh execution id so its rows can be told apart.
 */
package com.peldaria.enterprise.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.TMPrintStream;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.utp.persistence.SchemaScript;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.Anchor;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DatabaseResultLogger the way the engine drives it, on MariaDB database utp_log_test (rebuilt
 * here from the shipped schema), with the controller's resource entries going to a small HTTP
 * endpoint through PeldariaRestClient. The host's TMPrintStreams stand as System.out and err.
 */
public class DatabaseResultLoggerTest {

	/**
	 * JDBC URL of the rebuilt test database, also used by HibernateUtilTest and by rows; the
	 * engine side, the loggers and the queries all point here.
	 */
	public static final String DB = "jdbc:mariadb://127.0.0.1:3306/utp_log_test";
	/**
	 * Session factory playing the engine side: createExecution writes the execution tree through
	 * it, and the blob-tier test borrows its sessions.
	 */
	private static SessionFactory engine;
	/**
	 * logger() builds the REST client from the port this server actually bound.
	 */
	private static HttpServer controller;
	/**
	 * URL-decoded request bodies received by the endpoint; synchronized because the server's
	 * handler thread appends while the test thread reads.
	 */
	private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The JVM's original streams, kept so stop can put them back after the wrappers.
	 */
	private static PrintStream out, err;
	/**
	 * Each test takes the next id with a post-increment, so no two executions in a run share an
	 * id, and the missing-execution test gets an id that has no execution row.
	 */
	private static long nextExecution = System.currentTimeMillis();

	/** Drops and creates utp_log_test with the shipped schema. */
	public static void loadSchema() throws Exception {
		// Connects to the server without naming a database, since the database is being dropped
		// and created; the empty root password is used by every connection here.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
			SchemaScript.load(c, "utp_log_test");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Rebuilds the schema before anything connects to it, so each run starts from empty
		// tables.
		loadSchema();
		// Only the URL is overridden; everything else comes from the shipped configuration.
		engine = new AnnotationConfiguration().configure("com/peldaria/utp/persistence/Hibernate.cfg.xml")
				.setProperty("hibernate.connection.url", DB).buildSessionFactory();
		// Port 0 lets the system choose a free port; backlog 0 asks for the default.
		controller = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler decodes the whole form body at once, turning iterationId=...&entries=...
		// into text the test can parse, and answers 200 with an empty JSON object.
		controller.createContext("/PeldariaServer/rest/execution/addResourcesEntries", x -> {
			posted.add(URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			byte[] reply = "{}".getBytes();
			// The length is sent up front to match the bytes written next; a length of 0 would
			// switch the response to chunked encoding.
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		controller.start();
		out = System.out;
		err = System.err;
		// Installed only after the originals are saved, since each TMPrintStream wraps one; the
		// node-output assertion relies on the logger's messages passing through these wrappers.
		System.setOut(new TMPrintStream(out));
		System.setErr(new TMPrintStream(err));
	}

	@AfterClass
	public static void stop() {
		// Streams are restored before anything else; stop(0) closes the endpoint without waiting
		// for exchanges in progress.
		System.setOut(out);
		System.setErr(err);
		controller.stop(0);
		engine.close();
	}

	/**
	 * Registers one definition through the setDefinition stored procedure with the id and value
	 * the generator chose, so later rows can refer to it by id.
	 */
	private static void define(Session s, Definition def) {
		s.createSQLQuery("call setDefinition(:idParam,:valueParam)").setParameter("idParam", def.getDefinitionID())
				.setParameter("valueParam", def.getDefinitionValue()).executeUpdate();
	}

	/**
	 * Saves the element before the link because the link is built from the element's id; with a
	 * null parent the element is a root and no link is written.
	 */
	private static DetailedElement child(Session s, DetailedElement parent, Definition type, Anchor anchor) {
		DetailedElement e = new DetailedElement();
		e.setAnchor(anchor);
		s.save(e);
		if (parent != null) {
			DetailedElementChild link = new DetailedElementChild(e.getDetailedElementID());
			link.setParent(parent);
			link.setDetailedElement(e);
			link.setType(type);
			s.save(link);
		}
		return e;
	}

	/**
	 * The engine's part: an execution with iteration 1 holding testcase "login", and node "node1".
	 * Returns the execution id, its anchor id and the id of the element login's executions hang from.
	 */
	private static int[] createExecution(long executionId) {
		// Everything goes into one transaction committed before returning, so the logger's own
		// sessions can see the rows.
		Session s = engine.openSession();
		Transaction tx = s.beginTransaction();
		Definition login = UTPEntitiesGenerator.createDBDefinition("login");
		// The generator's defaults first, then login for the testcase and Madrid for the node
		// location that logger() passes to setNode.
		for (Definition def : UTPEntitiesGenerator.defaults) {
			define(s, def);
		}
		define(s, login);
		define(s, UTPEntitiesGenerator.createDBDefinition("Madrid"));
		Anchor anchor = new Anchor();
		s.save(anchor);
		UTPScenarioExecution execution = UTPEntitiesGenerator.createExecution(executionId, null, null);
		execution.setAnchor(anchor);
		s.save(execution);
		UTPIterationPerExecution iteration = UTPEntitiesGenerator.createIteration(execution, executionId, 1);
		// Builds the chain iteration details, a Testcase child, login's element of type login,
		// then toplevel of type Testcase, all under the one anchor.
		iteration.setDetails(child(s, null, null, anchor));
		DetailedElement testcases = child(s, iteration.getDetails(), UTPEntitiesGenerator.Testcase, anchor);
		DetailedElement toplevel = child(s, child(s, testcases, login, anchor), UTPEntitiesGenerator.Testcase, anchor);
		s.save(iteration);
		// merge rather than save, since every test registers the same node1 entry.
		s.merge(UTPEntitiesGenerator.createNodeDefintion("node1", "127.0.0.1"));
		tx.commit();
		s.close();
		// Index 0 is the anchor id the result queries filter on; index 1 is the element the logger
		// hangs login's executions from.
		return new int[] { anchor.getAnchorID(), toplevel.getDetailedElementID() };
	}

	private static DatabaseResultLogger logger(long executionId, boolean proxy) throws Exception {
		// Sets what the engine sets before setupLogger: database options with credentials, the
		// scenario, iteration 1, the execution, node node1 at Madrid and its IP. setupLogger is
		// left to the caller, since one test expects it to throw.
		DatabaseResultLogger logger = new DatabaseResultLogger();
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("hibernate.connection.url", DB);
		options.put("hibernate.connection.username", "root");
		options.put("hibernate.connection.password", "");
		logger.setOptions(options);
		Scenario scenario = new Scenario();
		if (proxy) {
			// The proxy tests turn this option on and then find nothing stored, only serialized
			// records to drain.
			scenario.getOptionsFor("global").put("ConsoleAsProxy", "true");
		}
		logger.setScenario(scenario);
		logger.setIteration(1);
		logger.setExecutionId(executionId);
		logger.setNode("node1", "Madrid");
		logger.setIp("127.0.0.1");
		// Points the client at the endpoint's bound port.
		logger.setPeldariaClient(new PeldariaRestClient("http://127.0.0.1:" + controller.getAddress().getPort()));
		return logger;
	}

	/**
	 * One execution of login with one step holding one request; success picks whether testcase and
	 * step carry the failure text, and responseSize sets both the step's size and the length of
	 * the response bytes, e.g. 300000 in the proxy batch test.
	 */
	private static TestcaseExecutionRecord record(boolean success, int responseCode, int responseSize) {
		TestcaseExecutionRecord tx = new TestcaseExecutionRecord();
		tx.testcase = "login";
		tx.recordDetails = true;
		// ts also goes into actualURL, so only reportURL is a fixed string the request query can
		// check.
		tx.ts = System.currentTimeMillis();
		tx.type = 'f';
		tx.success = success;
		tx.failure = success ? null : "Wrong password";
		tx.duration = 120;
		tx.outLog = "logged in";
		tx.integrations.put("browser", new Pair<String, Object>("String", "firefox"));
		TestcaseExecutionRecord.Step step = new TestcaseExecutionRecord.Step();
		step.stepName = "1) open";
		step.success = success;
		step.failure = tx.failure;
		step.duration = 100;
		step.size = responseSize;
		TestcaseExecutionRecord.Request request = new TestcaseExecutionRecord.Request();
		request.actualURL = "http://shop/login?at=" + tx.ts;
		request.reportURL = "http://shop/login";
		request.mime = "text/html";
		request.httpResponseCode = responseCode;
		request.duration = 90;
		request.response = new byte[responseSize];
		request.responseHeaders = "Content-Type: text/html";
		request.waiting = 80;
		step.requests.add(request);
		tx.steps.add(step);
		// Cache entry 7 with duration 35 is what the endpoint later receives for each added
		// transaction.
		PercentileEntry cached = new PercentileEntry();
		cached.id = 7;
		cached.duration = 35;
		tx.cacheEntries.add(cached);
		return tx;
	}

	/** Polls the commit's status until DONE. */
	private static void waitDone(DatabaseResultLogger logger) throws Exception {
		// Gives up after two minutes; the assertion's message is the commit's stack trace, so a
		// failed commit shows its cause rather than a bare timeout.
		long end = System.currentTimeMillis() + 120000;
		while (!"DONE".equals(logger.getCommitResultsStatus())) {
			assertTrue(logger.getCommitResultsStackTrace(), System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	/** The rows of a query, columns joined by ",", rows by ";". */
	public static String rows(String sql, Object... params) throws SQLException {
		// Opens its own connection per call, so it reads only committed rows.
		try (Connection c = DriverManager.getConnection(DB, "root", ""); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based.
				st.setObject(i + 1, params[i]);
			}
			ResultSet rs = st.executeQuery();
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				// Separators go between rows only: rows (1,f) and (0,f) give 1,f;0,f, and no rows
				// give an empty string. A SQL NULL is appended as the text null.
				sb.append(sb.length() > 0 ? ";" : "");
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
				}
			}
			return sb.toString();
		}
	}

	@Test
	public void storesTestcasesStepsRequestsLogsAndIntegrationsOfAnIteration() throws Exception {
		long executionId = nextExecution++;
		// setupLogger needs the execution row that createExecution commits, so this order matters.
		int[] ids = createExecution(executionId);
		int anchor = ids[0];
		DatabaseResultLogger logger = logger(executionId, false);
		logger.setupLogger();

		// Passed, with 300 response bytes; its step also gets a 300-byte PNG, an empty ZIP, and on
		// its request a tags list in reverse order.
		TestcaseExecutionRecord passed = record(true, 200, 300);
		passed.steps.get(0).integrations.put("screenshot", new Pair<String, Object>("PNG", new byte[300]));
		passed.steps.get(0).integrations.put("trace", new Pair<String, Object>("ZIP", new byte[0]));
		passed.steps.get(0).requests.get(0).integrations.put("tags",
				new Pair<String, Object>("StringArray", new ArrayList<String>(Arrays.asList("b", "a"))));
		logger.addTransaction(passed);
		// Failed with 401 and 20 response bytes.
		logger.addTransaction(record(false, 401, 20));
		TestcaseExecutionRecord unrecorded = record(true, 200, 20);
		// recordDetails false keeps this execution out of the testcase and step tables, yet its
		// cache entry is still sent.
		unrecorded.recordDetails = false;
		logger.addTransaction(unrecorded);
		// a binary integration whose content is no byte array rolls its testcase back
		TestcaseExecutionRecord broken = record(true, 200, 20);
		broken.integrations.put("video", new Pair<String, Object>("MP4", "not bytes"));
		logger.addTransaction(broken);
		// 60 becomes the iteration's Duration; the status is polled afterwards because the commit
		// finishes in the background.
		logger.commitResults(60);
		waitDone(logger);

		int iterationId = UTPEntitiesGenerator.getIterationId(executionId, 1);
		assertEquals("60", rows("select Duration from UTPIterationPerExecution where IterationPerExecutionID=?", iterationId));
		// Only the passed and failed executions leave testcase rows, ordered success first; the
		// unrecorded and the rolled-back ones leave none.
		assertEquals("1,f,120,t,n;0,f,120,t,n", rows("select Success+0, Type, DurationValue, OutputType, ErrrorType "
				+ "from DetailedTypeTestcase where IterationPerExecution=? order by Success desc", iterationId));
		// both executions hang from login's toplevel element; the failing one names its failure
		assertEquals("2", rows("select count(*) from DetailedElementChild where Parent=? and Type=?", ids[1],
				UTPEntitiesGenerator.getDefinitionId("login")));
		String failures = "select d.DefinitionValue from DetailedElementAttribute a join DetailedElement e on e.DetailedElementID=a.DetailedElement "
				+ "join DetailedTypeDefinition td on td.DetailedElementAttributeID=a.DetailedElementAttributeID "
				+ "join Definition d on d.DefinitionID=td.Definition where e.Anchor=? and a.AttributeName=?";
		// Two matches: the failing testcase and its step both carry the failure text.
		assertEquals("Wrong password;Wrong password", rows(failures, anchor, UTPEntitiesGenerator.Failure.getDefinitionID()));
		// One step row per stored testcase: script name and engine both read 1) open, sizes 300
		// and 20.
		assertEquals("1,1) open,1) open,300;0,1) open,1) open,20", rows("select s.Success+0, d.DefinitionValue, i.DefinitionValue, s.SizeValue "
				+ "from DetailedTypeStep s join DetailedElement e on e.DetailedElementID=s.DetailedElementID join Definition d on d.DefinitionID=s.ScriptName "
				+ "join Definition i on i.DefinitionID=s.Engine where e.Anchor=? order by s.Success desc", anchor));
		// ReportURL is stored rather than actualURL, whose ts makes it differ per record; the
		// request's waiting time 80 lands in DetailedDuration.
		assertEquals("200,1,b,t,n,n,text/html,http://shop/login,0,80;401,0,t,t,n,n,text/html,http://shop/login,0,80",
				rows("select r.ResponseCode, r.Success+0, r.RequestType, r.HeadersType, r.RequestHeaders, r.RequestBody, m.DefinitionValue, "
						+ "u.DefinitionValue, dd.Connecting, dd.Waiting from DetailedTypeRequest r join DetailedElement e on e.DetailedElementID=r.DetailedElementID "
						+ "join Definition m on m.DefinitionID=r.Mime join Definition u on u.DefinitionID=r.ReportURL "
						+ "join DetailedDuration dd on dd.DetailedElementID=r.DetailedElementID where e.Anchor=? order by 1", anchor));
		// integrations: named by a custom attribute, typed by the attribute's name; the empty ZIP keeps only its 'n'
		assertEquals("browser,String,firefox,;browser,String,firefox,;screenshot,PNG,b,300;tags,StringArray,,;trace,ZIP,n,",
				rows("select k.DefinitionValue, t.DefinitionValue, coalesce(v.DefinitionValue, c.Content, ''), coalesce(length(b.Content), '') "
						+ "from CustomDetailedAttribute ca join DetailedElement e on e.DetailedElementID=ca.DetailedElement "
						+ "join Definition k on k.DefinitionID=ca.Type join DetailedElementAttribute a on a.DetailedElementAttributeID=ca.CustomAttributeID "
						+ "join Definition t on t.DefinitionID=a.AttributeName "
						+ "left join DetailedTypeDefinition td on td.DetailedElementAttributeID=a.DetailedElementAttributeID "
						+ "left join Definition v on v.DefinitionID=td.Definition "
						+ "left join DetailedTypeCharacter c on c.DetailedElementAttributeID=a.DetailedElementAttributeID "
						+ "left join DetailedTypeBlob b on b.DetailedElementAttributeID=a.DetailedElementAttributeID "
						+ "where e.Anchor=? order by 1, 2", anchor));
		// The tags list was given as b, a; the query orders by value, so this checks the contents,
		// not the stored order.
		assertEquals("a;b", rows("select d.DefinitionValue from DetailedTypeStringArray s join Definition d on d.DefinitionID=s.Content "
				+ "join DetailedElementAttribute a on a.DetailedElementAttributeID=s.DetailedElementAttribute "
				+ "join DetailedElement e on e.DetailedElementID=a.DetailedElement where e.Anchor=? order by 1", anchor));
		// the node's own output, kept by the host's TMPrintStream
		String output = rows("select concat(coalesce(t.Content,''), coalesce(b.Content,''), coalesce(m.Content,'')) from NodePerScenario n "
				+ "join DetailedElementAttribute a on a.DetailedElement=n.Details left join DetailedTypeTinyBlob t on t.DetailedElementAttributeID=a.DetailedElementAttributeID "
				+ "left join DetailedTypeBlob b on b.DetailedElementAttributeID=a.DetailedElementAttributeID "
				+ "left join DetailedTypeMediumBlob m on m.DetailedElementAttributeID=a.DetailedElementAttributeID "
				+ "where n.ScenarioExecution=? and a.AttributeName=?", UTPEntitiesGenerator.getScenarioExecutionID(executionId),
				UTPEntitiesGenerator.Output.getDefinitionID());
		// The output attribute may sit in the tiny, regular or medium blob table, so the query
		// concatenates all three; finding the message shows the logger's console text was
		// captured.
		assertTrue(output, output.contains("Committing final results"));

		// every testcase execution sends its cache entries to the controller
		int sent = 0;
		for (String form : posted) {
			// The trailing & keeps iteration 12 from matching a form for iteration 123.
			if (form.startsWith("iterationId=" + iterationId + "&")) {
				// Skips the 9 characters of &entries= to reach the JSON array; only its first
				// entry is checked.
				JSONObject entry = new JSONArray(form.substring(form.indexOf("&entries=") + 9)).getJSONObject(0);
				assertEquals("7,35", entry.getString("resourceId") + "," + entry.getString("duration"));
				sent++;
			}
		}
		// 4 is one post per added transaction, including the unrecorded one and the one whose
		// storage was rolled back.
		assertEquals(4, sent);
	}

	@Test
	public void proxyModeQueuesSerializedRecordsInBatchesUntilDrained() throws Exception {
		long executionId = nextExecution++;
		int[] ids = createExecution(executionId);
		// Proxy mode: records are serialized for a caller to collect instead of being stored
		// through the logger's sessions.
		DatabaseResultLogger logger = logger(executionId, true);
		logger.setupLogger();
		for (int i = 0; i < 3; i++) {
			// i != 1 makes the middle record fail; each carries 300000 response bytes, so each
			// serialized record is over 300 KB.
			logger.addTransaction(record(i != 1, 200, 300000));
		}
		logger.commitResults(60);
		long end = System.currentTimeMillis() + 120000;
		// Waits until all three serialized records are queued.
		while (logger.serializedObjects.size() < 3) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		// The commit waits for the queue to be drained before it reports DONE.
		assertEquals("COMMITTING", logger.getCommitResultsStatus());

		// a batch stops once it holds 500 KB or more: two records of 300 KB, then the third
		List<Integer> batches = new ArrayList<Integer>();
		int failed = 0;
		// Each call hands over one batch as a serialized List of SerializableExecutionRecord; null
		// means the queue is empty.
		for (byte[] batch = logger.getSerializableTestCases(); batch != null; batch = logger.getSerializableTestCases()) {
			@SuppressWarnings("unchecked")
			List<SerializableExecutionRecord> records = (List<SerializableExecutionRecord>) new ObjectInputStream(
					new ByteArrayInputStream(batch)).readObject();
			batches.add(records.size());
			for (SerializableExecutionRecord stx : records) {
				// Each record carries ids rather than names: login's definition id, the toplevel
				// element from createExecution and node1's node definition id, plus the original
				// record as bytes whose length is size.
				assertEquals(UTPEntitiesGenerator.getDefinitionId("login"), stx.testcase);
				assertEquals(ids[1], stx.detailedElementId.intValue());
				assertEquals(UTPEntitiesGenerator.getNodeDefinitionId("node1", "127.0.0.1"), stx.nodeId.intValue());
				assertEquals(stx.record.length, stx.size);
				// The nested bytes deserialize back to the full TestcaseExecutionRecord, response
				// bytes included.
				TestcaseExecutionRecord tx = (TestcaseExecutionRecord) new ObjectInputStream(new ByteArrayInputStream(stx.record)).readObject();
				assertEquals(300000, tx.steps.get(0).requests.get(0).response.length);
				failed += tx.success ? 0 : 1;
			}
		}
		// The first record alone stays under the limit, the second carries the batch past it so it
		// closes at two, and the third starts a new batch.
		assertEquals(Arrays.asList(2, 1), batches);
		assertEquals(1, failed);
		// Once drained, the status reaches DONE and the queue stays empty.
		waitDone(logger);
		assertNull(logger.getSerializableTestCases());
		// nothing is stored through the node's own sessions
		assertEquals("0", rows("select count(*) from DetailedTypeTestcase where IterationPerExecution=?",
				UTPEntitiesGenerator.getIterationId(executionId, 1)));
	}

	@Test
	public void proxyModeHandsOverEveryRecordThatSeveralUsersAdded() throws Exception {
		long executionId = nextExecution++;
		createExecution(executionId);
		DatabaseResultLogger logger = logger(executionId, true);
		logger.setupLogger();
		// Four threads add 500 minimal records each to the one logger, to check that concurrent
		// additions lose none.
		Thread[] users = new Thread[4];
		for (int u = 0; u < users.length; u++) {
			users[u] = new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					TestcaseExecutionRecord tx = new TestcaseExecutionRecord();
					tx.testcase = "login";
					tx.ts = System.currentTimeMillis();
					tx.success = true;
					logger.addTransaction(tx);
				}
			});
			users[u].start();
		}
		// All adds finish before commitResults, so every record belongs to this commit.
		for (Thread user : users) {
			user.join();
		}
		logger.commitResults(60);
		int drained = 0;
		long end = System.currentTimeMillis() + 120000;
		// Keeps draining while batches come or the commit still runs; a null batch before DONE
		// means nothing is queued yet, so it sleeps and asks again.
		for (byte[] batch = logger.getSerializableTestCases(); batch != null || !"DONE".equals(logger.getCommitResultsStatus());
				batch = logger.getSerializableTestCases()) {
			if (batch == null) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(50);
			} else {
				drained += ((List<?>) new ObjectInputStream(new ByteArrayInputStream(batch)).readObject()).size();
			}
		}
		// 2000 is 4 threads times 500 records.
		assertEquals(2000, drained);
	}

	@Test
	public void theNodeIsStoredWhenTheIterationHoldsNoTestcases() throws Exception {
		long executionId = nextExecution++;
		createExecution(executionId);
		// Removes the links under the iteration's details element, so the iteration holds no
		// testcase; the rows are already committed, so this separate connection sees them.
		try (Connection c = DriverManager.getConnection(DB, "root", "");
				PreparedStatement st = c.prepareStatement("delete c from DetailedElementChild c join UTPIterationPerExecution i on i.Details=c.Parent"
						+ " where i.IterationPerExecutionID=?")) {
			st.setInt(1, UTPEntitiesGenerator.getIterationId(executionId, 1));
			st.executeUpdate();
		}
		DatabaseResultLogger logger = logger(executionId, false);
		logger.setupLogger();
		logger.commitResults(60);
		long end = System.currentTimeMillis() + 120000;
		// Waits without failing, so the final assertion reports status and row count together.
		while ("COMMITTING".equals(logger.getCommitResultsStatus()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Expects DONE and one NodePerScenario row for the execution even with no testcases.
		assertEquals("DONE 1", logger.getCommitResultsStatus() + " "
				+ rows("select count(*) from NodePerScenario where ScenarioExecution=?", UTPEntitiesGenerator.getScenarioExecutionID(executionId)));
	}

	@Test
	public void aMissingExecutionRowEndsInScenariosInitException() throws Exception {
		try {
			// No createExecution for this id, so no execution row exists, and setupLogger is the
			// call that throws.
			logger(nextExecution++, false).setupLogger();
			fail("expected ScenariosInitException");
		} catch (ScenariosInitException e) {
			assertEquals(ScenariosInitException.ExceptionType.UnableToCreateLogEngine, e.exceptionType());
		}
	}

	@Test
	public void logsGoToTheBlobTierTheirSizeNeeds() throws Exception {
		// Never set up: saveLog only needs the session, the element, the attribute and the bytes.
		DatabaseResultLogger logger = new DatabaseResultLogger();
		StringBuilder types = new StringBuilder();
		// Sizes sit on both sides of each MariaDB blob limit, 255, 65535 and 16777215 bytes; the
		// returned letter is n for empty, then t, b, m and l as the size crosses each limit,
		// giving ntbbmml.
		for (int size : new int[] { 0, 255, 256, 65535, 65536, 16777215, 16777216 }) {
			// each in its own transaction, rolled back before the blob is flushed: 16 MB does not
			// fit a MariaDB packet of the default size
			Session s = engine.openSession();
			Transaction tx = s.beginTransaction();
			// A root element with no anchor is enough to hang the log from.
			types.append(logger.saveLog(s, child(s, null, null, null), UTPEntitiesGenerator.Output, new byte[size]));
			tx.rollback();
			s.close();
		}
		assertEquals("ntbbmml", types.toString());
	}
}
