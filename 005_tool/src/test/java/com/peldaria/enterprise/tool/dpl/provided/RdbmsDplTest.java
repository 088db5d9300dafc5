package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.tool.dpl.DPLException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** RDBMSDPL and RDBMSMapDPL on the machine's MariaDB, database dpl_test. */
public class RdbmsDplTest {

	private static final String DRIVER = "org.mariadb.jdbc.Driver";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/dpl_test";
	/**
	 * The order by id makes sequential reads come out as ann, bob, cid; without it the server may
	 * return the rows in any order.
	 */
	private static final String PEOPLE = "select id, name from dpl_people order by id";

	@BeforeClass
	public static void createTables() throws Exception {
		// Connects without naming a database, since dpl_test may not exist yet; for the same
		// reason the statements below use qualified names like dpl_test.dpl_people.
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
				Statement stmt = conn.createStatement()) {
			stmt.execute("create database if not exists dpl_test");
			// Dropping first makes every run start from exactly three rows; inserting into a kept
			// table would fail on the duplicate primary keys 1 to 3.
			stmt.execute("drop table if exists dpl_test.dpl_people");
			stmt.execute("create table dpl_test.dpl_people (id int primary key, name varchar(20))");
			stmt.execute("insert into dpl_test.dpl_people values (1, 'ann'), (2, 'bob'), (3, 'cid')");
			stmt.execute("drop table if exists dpl_test.dpl_nobody");
			stmt.execute("create table dpl_test.dpl_nobody (id int)");
		}
	}

	@Test
	public void rdbmsDplServesEveryRowThenWraps() throws Exception {
		RDBMSDPL dpl = new RDBMSDPL();
		dpl.setup(DRIVER, URL, "root", "", PEOPLE, null);
		List<String> served = new ArrayList<>();
		// Reads until hasMore turns false; index 1 of each row array is the name, because the
		// query lists id before name.
		while (dpl.hasMore())
			served.add(dpl.getNextData()[1]);
		assertEquals(List.of("ann", "bob", "cid"), served);
		// Once hasMore is false, the next read is expected to wrap back to the first row rather
		// than fail.
		assertArrayEquals(new String[] { "1", "ann" }, dpl.getNextData());
		// getDataByIndex is zero-based here: index 2 is the third row, id 3.
		assertArrayEquals(new String[] { "3", "cid" }, dpl.getDataByIndex(2));
		dpl.tearDown();
	}

	@Test
	public void rdbmsDplsKeepTheirOwnResults() throws Exception {
		RDBMSDPL first = new RDBMSDPL(), second = new RDBMSDPL();
		first.setup(DRIVER, URL, "root", "", PEOPLE, null);
		// The second instance uses a different query with one column and reverse order; the checks
		// below expect each instance to keep reading its own result.
		second.setup(DRIVER, URL, "root", "", "select name from dpl_people order by id desc", null);
		assertArrayEquals(new String[] { "1", "ann" }, first.getNextData());
		assertArrayEquals(new String[] { "cid" }, second.getNextData());
		first.tearDown();
		second.tearDown();
	}

	@Test
	public void virtualUsersTogetherGetEveryRowEqually() throws Exception {
		RDBMSDPL dpl = new RDBMSDPL();
		dpl.setup(DRIVER, URL, "root", "", "select id from dpl_people where id < 3", null);
		// The test expects Groups.together to report exactly 8000 reads of each of the two ids, so
		// rows must be handed out evenly, with none skipped or repeated, under concurrent reads.
		assertEquals(Map.of("1", 8000, "2", 8000), Groups.together(() -> dpl.getNextData()[0]));
		RDBMSMapDPL map = new RDBMSMapDPL();
		map.setup(DRIVER, URL, "root", "", "select id from dpl_people where id < 3", null);
		assertEquals(Map.of("1", 8000, "2", 8000), Groups.together(() -> map.getNextData().get("id")));
		dpl.tearDown();
		map.tearDown();
	}

	@Test
	public void randomRowsComeFromEveryRow() throws Exception {
		RDBMSDPL dpl = new RDBMSDPL();
		dpl.setup(DRIVER, URL, "root", "", PEOPLE, null);
		RDBMSMapDPL map = new RDBMSMapDPL();
		map.setup(DRIVER, URL, "root", "", PEOPLE, null);
		Set<String> rows = new HashSet<>(), mapRows = new HashSet<>();
		// With 200 random draws over 3 rows, the chance that a given row is never drawn is
		// (2/3)^200, small enough that all three are expected.
		for (int i = 0; i < 200; i++) {
			rows.add(dpl.getRandomData()[1]);
			mapRows.add((String) map.getRandomData().get("name"));
		}
		assertEquals(Set.of("ann", "bob", "cid"), rows);
		assertEquals(Set.of("ann", "bob", "cid"), mapRows);
		dpl.tearDown();
		map.tearDown();
	}

	@Test
	public void rdbmsMapDplKeysRowsByLabelAndServesEveryRow() throws Exception {
		RDBMSMapDPL dpl = new RDBMSMapDPL();
		// The alias person is expected as the map key, so keys follow column labels rather than
		// table column names.
		dpl.setup(DRIVER, URL, "root", "", "select id as person, name from dpl_people order by id", null);
		List<Map<?, ?>> served = new ArrayList<>();
		while (dpl.hasMore())
			served.add(dpl.getNextData());
		assertEquals(3, served.size());
		assertEquals("3", served.get(2).get("person"));
		// After the last row, the next read is expected to wrap to the first row, ann.
		assertEquals("ann", dpl.getNextData().get("name"));
		dpl.tearDown();
	}

	@Test
	public void emptyOrBrokenQueriesAreReported() throws Exception {
		RDBMSMapDPL empty = new RDBMSMapDPL();
		empty.setup(DRIVER, URL, "root", "", "select id from dpl_nobody", null);
		assertFalse(empty.hasMore());
		// On an empty result, getData is expected to give an empty map rather than null or an
		// exception.
		assertTrue(empty.getData().isEmpty());
		empty.tearDown();
		RDBMSDPL none = new RDBMSDPL();
		none.setup(DRIVER, URL, "root", "", "select id from dpl_nobody", null);
		assertFalse(none.hasMore());
		none.tearDown();
		RDBMSMapDPL nulls = new RDBMSMapDPL();
		// The null name column is expected to be left out of the map; a map holding name with a
		// null value would not equal Map.of("id", "1").
		nulls.setup(DRIVER, URL, "root", "", "select id, null as name from dpl_people where id = 1", null);
		assertEquals(Map.of("id", "1"), nulls.getNextData());
		nulls.tearDown();
		try {
			// createTables never makes dpl_missing, so the query fails and setup is expected to
			// throw DPLException.
			new RDBMSDPL().setup(DRIVER, URL, "root", "", "select * from dpl_missing", null);
			fail("a failing query must fail setup");
		} catch (DPLException expected) {
		}
		try {
			// The catch accepts any Exception, so this only checks that setup does not complete
			// with an unknown driver class.
			new RDBMSMapDPL().setup("no.such.Driver", URL, "root", "", PEOPLE, null);
			fail("an unknown driver must fail setup");
		} catch (Exception expected) {
		}
	}
}
