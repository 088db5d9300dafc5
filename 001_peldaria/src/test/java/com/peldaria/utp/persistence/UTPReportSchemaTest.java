/*
 * Builds a small UTP schema on a local MariaDB server once for the whole class, then checks the
 * SQL functions, views and report procedures against known figures. The @BeforeClass step loads
 * the schema script and writes two structures. The first is a summary tree: an iteration element
 * over Global, a Testcase holder, and the Login and Search testcases, with timed results and
 * Basket custom data. The second is an execution whose iteration points at that summary and at a
 * details tree of two Login runs. Rows go through the insert helper, strings become definition ids
 * through def, and generated ids are kept in static fields for the tests. The procedure tests read
 * their JSON back from UTPReportsContainer through report.
 */
package com.peldaria.utp.persistence;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database objects of utp-schema.sql that the report generators read, on MariaDB
 * (127.0.0.1:3306, root) in a fresh utp_report_test: the functions, the views on a small summary
 * and details tree, and the procedures that leave their JSON report in UTPReportsContainer.
 */
public class UTPReportSchemaTest {

	/**
	 * Fixed ids, not generated ones: the execution and iteration rows are inserted with them, and
	 * ITERATION is also the accessor under which getSummary leaves its reports.
	 */
	private static final int EXECUTION = 77;
	private static final int ITERATION = 78;
	/**
	 * One connection shared by setup and all tests, opened in loadSchemaAndData and closed in
	 * close.
	 */
	private static Connection c;
	/**
	 * Generated ids of the setup rows, which the tests use as keys and expected values.
	 */
	private static int anchor, global, login, search, firstRun, secondRun;

	@BeforeClass
	public static void loadSchemaAndData() throws Exception {
		// The URL names no database, so the schema loader is given the one to use.
		c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
		SchemaScript.load(c, "utp_report_test");
		anchor = insert("insert into Anchor () values ()");

		// the summary: iteration > Global > Testcase > Login, Search; custom data Basket on Global
		int iteration = element();
		global = element();
		int holder = element();
		login = element();
		search = element();
		link("SummaryChildElement", iteration, global, "Global");
		link("SummaryChildElement", global, holder, "Testcase");
		link("SummaryChildElement", holder, login, "Login");
		link("SummaryChildElement", holder, search, "Search");
		// Login's result at offset 10 gets every figure; the one at offset 20 gets only Users and
		// success/failure, and the tests rely on that gap.
		int r = resultOnTime(login, 10);
		count(r, "Users", 5);
		count(r, "ActiveUsers", 4);
		count(r, "Requests", 12);
		count(r, "Steps", 6);
		// Three successes and one failure, which VSuccessFailure shows as Success 3 and Failure 1.
		insert("insert into TypeSuccessFailure values (?, 3, 1)", attribute(r, "SuccessFailure"));
		// Values follow stats' order, Avg, Max, Min, StdDev, Median, ModeValue, then P1 to P3: so
		// Median is 1400 and P3 is 1950.
		stats(r, "Duration", 1500, 2000, 1000, 300, 1400, 1300, 1800, 1900, 1950);
		stats(r, "Size", 2048, 4096, 1024, 512, 2000, 2048, 3000, 3500, 4000);
		r = resultOnTime(login, 20);
		count(r, "Users", 5);
		insert("insert into TypeSuccessFailure values (?, 0, 2)", attribute(r, "SuccessFailure"));
		// Search only ever gets one success and no failure, so its views and report entries show
		// its other figures as empty.
		insert("insert into TypeSuccessFailure values (?, 1, 0)", attribute(resultOnTime(search, 10), "SuccessFailure"));
		// Global at offset 10 gets Basket add 7 and remove 2, and at offset 20 add 9: three custom
		// attributes in all.
		int g10 = resultOnTime(global, 10);
		customData(g10, "add", 7);
		customData(g10, "remove", 2);
		customData(resultOnTime(global, 20), "add", 9);

		// the execution and its details: two Login runs, the first with one step
		insert("insert into UTPScenarioExecution (ScenarioExecutionID, ScenarioExecutionDate, ScenarioPath, ScenarioName,"
				+ " ScenarioType, Anchor) values (?, 1700000000000, ?, ?, ?, ?)",
				EXECUTION, def("/shop.xml"), def("shop"), def("Loadtest"), anchor);
		int details = insert("insert into DetailedElement (Anchor) values (?)", anchor);
		// Inserted before the runs, whose DetailedTypeTestcase rows name ITERATION.
		insert("insert into UTPIterationPerExecution (IterationPerExecutionID, ScenarioExecution, Position, IterationName,"
				+ " Duration, StartTime, EndTime, RampupDone, RampdownStarted, Summary, Details)"
				+ " values (?, ?, 1, ?, 60, 1700000001000, 1700000061000, 5, 55, ?, ?)",
				ITERATION, EXECUTION, def("Iteration 1"), iteration, details);
		// The first run has the larger offset, so ordering by offset puts secondRun first.
		firstRun = testcaseRun(details, 20, 900);
		secondRun = testcaseRun(details, 5, 1100);
		int step = insert("insert into DetailedElement (Anchor) values (?)", anchor);
		link("DetailedElementChild", firstRun, step, "1) open");
		insert("insert into DetailedTypeStep (DetailedElementID, Success, DurationValue, SizeValue, IsSummary)"
				+ " values (?, 1, 400, 10, 0)", step);
	}

	@AfterClass
	public static void close() throws Exception {
		c.close();
	}

	/**
	 * Binds params 1-based in order and returns the first generated key, or 0 when the statement
	 * produced none, such as a call or a table keyed by a given id.
	 */
	private static int insert(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			return keys.next() ? keys.getInt(1) : 0;
		}
	}

	/** Rows as "a|b|c" strings. */
	private static List<String> rows(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append('|').append(rs.getString(i));
				}
				rows.add(row.toString());
			}
			return rows;
		}
	}

	/**
	 * The id is Java's String.hashCode, which getHashCode must match. The same string is defined
	 * again on every use, so setup relies on setDefinition accepting an id it already has.
	 */
	private static int def(String value) throws Exception {
		insert("call setDefinition(?, ?)", value.hashCode(), value);
		return value.hashCode();
	}

	private static int element() throws Exception {
		return insert("insert into SummaryElement (Anchor) values (?)", anchor);
	}

	/**
	 * The table name is spliced into the SQL; the type label is stored as its definition id.
	 */
	private static void link(String table, int parent, int child, String type) throws Exception {
		insert("insert into " + table + " (Child, Parent, Type) values (?, ?, ?)", child, parent, def(type));
	}

	private static int resultOnTime(int element, int offset) throws Exception {
		// Offset is back-quoted here and in every query of this class.
		return insert("insert into ResultOnTime (SummaryElement, `Offset`) values (?, ?)", element, offset);
	}

	private static int attribute(int resultOnTime, String name) throws Exception {
		return insert("insert into SummaryAttribute (ResultOnTime, AttributeName) values (?, ?)", resultOnTime, def(name));
	}

	/**
	 * Returns the attribute id, not a row of TypeInt, so customData can hang its custom attribute
	 * on it.
	 */
	private static int count(int resultOnTime, String name, int content) throws Exception {
		int attr = attribute(resultOnTime, name);
		insert("insert into TypeInt values (?, ?)", attr, content);
		return attr;
	}

	/**
	 * Needs at least nine values: v[0] to v[5] fill the statistics columns in order and v[6] to
	 * v[8] the percentiles; fewer throw an ArrayIndexOutOfBoundsException.
	 */
	private static void stats(int resultOnTime, String name, double... v) throws Exception {
		int attr = attribute(resultOnTime, name);
		insert("insert into SummaryStatsOnTime (SummaryAttribute, Avg, Max, Min, StdDev, Median, ModeValue)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", attr, v[0], v[1], v[2], v[3], v[4], v[5]);
		insert("insert into DefaultPercentil (SummaryAttribute, P1, P2, P3) values (?, ?, ?, ?)", attr, v[6], v[7], v[8]);
	}

	private static void customData(int resultOnTime, String operation, int content) throws Exception {
		// The origin element is always the global field, so it must be set before any custom data
		// is written.
		insert("insert into CustomSummaryAttribute values (?, ?, ?)", count(resultOnTime, "Basket", content), global, def(operation));
	}

	/**
	 * Each run hangs under parent as a "Login" child with success, size 100 and type 'f'; only
	 * offset and duration vary.
	 */
	private static int testcaseRun(int parent, int offset, int duration) throws Exception {
		int run = insert("insert into DetailedElement (Anchor) values (?)", anchor);
		link("DetailedElementChild", parent, run, "Login");
		insert("insert into DetailedTypeTestcase (DetailedElementID, Success, DurationValue, SizeValue, `Offset`,"
				+ " IterationPerExecution, Type) values (?, 1, ?, 100, ?, ?, 'f')", run, duration, offset, ITERATION);
		return run;
	}

	/** The report a procedure left, after checking it left exactly one row for accessor and name. */
	private static JSONArray report(int accessor, String name) throws Exception {
		// The assertion fails when a repeated call adds a second row instead of replacing the
		// first.
		List<String> content = rows("select content from UTPReportsContainer where accessor_id = ? and report = ?", accessor, name);
		assertEquals(1, content.size());
		return new JSONArray(content.get(0));
	}

	/**
	 * Passes the JDBC call escape through insert; the generated key it returns is ignored.
	 */
	private static void call(String sql, Object... params) throws Exception {
		// the form the report generators hand to Hibernate
		insert(sql, params);
	}

	@Test
	public void getHashCodeIsJavasStringHashCode() throws Exception {
		char[] longText = new char[2950];
		for (int i = 0; i < longText.length; i++) {
			// Letters a to z, with every seventh character shifted above the ASCII range, so the
			// text mixes one-byte and multi-byte UTF-8 characters.
			longText[i] = (char) ('a' + i % 26 + (i % 7 == 0 ? 0x400 : 0));
		}
		for (String s : Arrays.asList("", "Global", "Testcase", "Ñandú – 20 €", "a\uD83D\uDE00b", new String(longText))) {
			// The string itself is the failure message, so a mismatch names the input.
			assertEquals(s, Collections.singletonList(String.valueOf(s.hashCode())), rows("select getHashCode(?)", s));
		}
		// as printIteration finds the Global summary
		assertEquals(Arrays.asList(global + "|Global"),
				rows("select Child, getDefValue(Type) from SummaryChildElement where Type = getHashCode('Global')"));
	}

	@Test
	public void summaryViewsGiveTheFiguresOfAResultOnTime() throws Exception {
		// Login also has a result at offset 20, but it has no ActiveUsers count; the single
		// expected row shows the inner join to VActiveUsers drops it.
		assertEquals(Arrays.asList("10|5|4|3|1|1500|300|1400|1300|1800|1950|4096|512|2000|2048|3500"),
				rows("select r.`Offset`, u.Users, a.ActiveUsers, s.Success, s.Failure, d.AvgDuration, d.StdDevDuration,"
						+ " d.MedianDuration, d.ModeValueDuration, d.P1DurationPercentil, d.P3DurationPercentil, d.MaxSize,"
						+ " d.StdDevSize, d.MedianSize, d.ModeValueSize, d.P2SizePercentil from ResultOnTime r"
						+ " join VUsers u on u.ResultOnTime = r.ResultOnTimeID join VActiveUsers a on a.ResultOnTime = r.ResultOnTimeID"
						+ " join VSuccessFailure s on s.ResultOnTime = r.ResultOnTimeID"
						+ " join VDurationSizePercentil d on d.ResultOnTime = r.ResultOnTimeID where r.SummaryElement = ?", login));
		// a testcase without users, durations or sizes: no VUsers row, zeros for the statistics
		assertEquals(Arrays.asList("null|1|0|0|0"),
				rows("select u.Users, s.Success, s.Failure, d.MaxDuration, d.P3SizePercentil from ResultOnTime r"
						+ " left join VUsers u on u.ResultOnTime = r.ResultOnTimeID join VSuccessFailure s on s.ResultOnTime = r.ResultOnTimeID"
						+ " join VDurationSizePercentil d on d.ResultOnTime = r.ResultOnTimeID where r.SummaryElement = ?", search));
	}

	@Test
	public void customDataViewsFollowNameOperationAndOffset() throws Exception {
		int basket = "Basket".hashCode();
		// One row, although Global carries three Basket attributes.
		assertEquals(Arrays.asList(basket + "|Basket"), rows("select defType, defLabel from vListCD where Anchor = ?", anchor));
		assertEquals(Arrays.asList(String.valueOf(global)), rows("select SummaryElement from vElementCD"
				+ " where Anchor = ? and AttributeName = ? and OriginLocation = 'Global'", anchor, basket));
		assertEquals(Arrays.asList("add".hashCode() + "|add", "remove".hashCode() + "|remove"),
				rows("select Type, Operation from vOperationCD where SummaryElement = ? order by Operation", global));
		// the generators' query, with its offset column quoted
		assertEquals(Arrays.asList("10|add|7|Basket", "20|add|9|Basket"), rows("select `offset`, operation, Count, valueLabel"
				+ " from vValuesCD where SummaryElement = ? and operation = ? and defkey = ? order by `offset`", global, "add", basket));
		assertEquals(Arrays.asList("Basket|" + "add".hashCode() + "|add|7", "Basket|" + "remove".hashCode() + "|remove|2"),
				rows("select DefinitionLabel, OperationKey, OperationLabel, Value from VCompleteCD"
						+ " where OriginSummaryElement = ? and `Offset` = 10 order by OperationLabel", global));
		// The three rows are add 7 and remove 2 at offset 10 and add 9 at offset 20.
		assertEquals(Arrays.asList("3"), rows("select count(*) from VCompleteCD where SummaryElement = ?", global));
	}

	@Test
	public void executionAndDetailsViewsGetConfigAndDebugInfo() throws Exception {
		assertEquals(Arrays.asList(anchor + "|1700000000000|1700000001000|5|60|/shop.xml|shop|Loadtest|Iteration 1"),
				rows("select Anchor, ScenarioExecutionDate, StartTime, RampupDone, Duration, ScenarioPath, ScenarioName,"
						+ " ScenarioType, IterationName from vExecution where IterationPerExecutionID = ?", ITERATION));
		// Both runs are named Login, so offset decides the order: 5 before 20.
		assertEquals(Arrays.asList(secondRun + "|Login|5|1100", firstRun + "|Login|20|900"),
				rows("select Child, TypeName, `Offset`, DurationValue from vDetTestcase where IterationPerExecution = ?"
						+ " order by TypeName, `Offset`", ITERATION));
		// Only firstRun was given a step.
		assertEquals(Arrays.asList("1) open|400"), rows("select TypeName, DurationValue from vDetStep where Parent = ?", firstRun));

		JSONObject config = new JSONObject(rows("select getConfig(?)", EXECUTION).get(0));
		assertEquals("shop", config.getString("ScenarioName"));
		// The execution's ScenarioType comes back under SubType and its date as ExecutionTime.
		assertEquals("Loadtest", config.getString("SubType"));
		assertEquals(1700000000000L, config.getLong("ExecutionTime"));

		insert("insert into debugInfo (eventDate,log) values (now(),?)", "checked");
		// The expected list holds only this row, so the table must have no other rows at this
		// point.
		assertEquals(Arrays.asList("checked"), rows("select log from debugInfo"));
	}

	@Test
	public void getSummaryLeavesOneReportPerIterationAndName() throws Exception {
		call(" { call getSummary(?,?,?,?,?) } ", ITERATION, global, 10, "iterationSummary", 1000.0);
		// Same iteration and name as the previous call, so its report replaces that one, and the
		// checks below see offset 20.
		call(" { call getSummary(?,?,?,?,?) } ", ITERATION, global, 20, "iterationSummary", 1000.0);
		call(" { call getSummary(?,?,?,?,?) } ", ITERATION, global, 10, "firstTick", 1.0);

		JSONArray last = report(ITERATION, "iterationSummary");
		assertEquals(2, last.length());
		JSONObject tc = last.getJSONObject(0);
		assertEquals("Login", tc.getString("testcaseName"));
		assertEquals(login, tc.getInt("testcaseId"));
		// The offset-20 result has no successes and two failures.
		assertEquals(0, tc.getInt("success"));
		assertEquals(2, tc.getInt("failureCount"));
		assertEquals(5, tc.getInt("users"));

		JSONArray first = report(ITERATION, "firstTick");
		tc = first.getJSONObject(0);
		assertEquals(3, tc.getInt("success"));
		assertEquals(4, tc.getInt("activeUsers"));
		assertEquals(12, tc.getInt("totalRequest"));
		assertEquals(6, tc.getInt("totalSteps"));
		// The firstTick call used offset 10, so these are the Duration statistics stored there:
		// Avg 1500, Median 1400, P3 1950.
		assertEquals(1500, tc.getDouble("avgDuration"), 0);
		assertEquals(1400, tc.getDouble("duration50"), 0);
		assertEquals(1950, tc.getDouble("duration95"), 0);
		assertEquals(4, tc.getDouble("maxSize"), 0);
		tc = first.getJSONObject(1);
		assertEquals("Search", tc.getString("testcaseName"));
		// Search has no Users count; the report shows 0, where VUsers gives no row.
		assertEquals(0, tc.getInt("users"));
		assertEquals(1, tc.getInt("success"));
	}

	@Test
	public void getResourceOnTimeListsTheAskedFiguresByOffset() throws Exception {
		call(" { call getResourceOnTime(?,?,?,?) } ", "success", login, "getResourceOnTime", 1.0);
		// This replaces the first call's report. Names come out in the order asked and each by
		// offset; offset 20 has no Duration or Size statistics, so only success appears there.
		// With 1000.0 as the last argument, the stored average of 1500 is expected as 1.5.
		call(" { call getResourceOnTime(?,?,?,?) } ", "success,avgDuration,size95", login, "getResourceOnTime", 1000.0);

		// offset 20 has no successes, so it gives the count only
		JSONArray entries = report(login, "getResourceOnTime");
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			got.add(e.getInt("offset") + " " + e.getString("name") + " " + e.getDouble("value"));
		}
		assertEquals(Arrays.asList("10 success 3.0", "20 success 0.0", "10 avgDuration 1.5", "10 size95 4.0"), got);

		call(" { call getResourceOnTime(?,?,?,?) } ", "users", login, "getResourceOnTime", 1.0);
		// The report still holds one row, now an empty array.
		assertEquals(0, report(login, "getResourceOnTime").length());
	}
}
