/*
 * Checks the generator's id and lookup helpers against real rows, using one session factory built
 * once for the class. Each test opens its own sessions and commits its rows, which stay in
 * utp_test until the next run reloads the schema. Definitions are written through the schema's
 * setDefinition routine before any row refers to them by id. The tests cover derived ids for
 * executions, iterations and nodes, interning and truncation of definitions, blob lookup by type
 * code, lookup of summary attributes, and deletion through the anchor.
 */
package com.peldaria.utp.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.utp.persistence.entitites.Anchor;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeLongBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeMediumBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeTinyBlob;
import com.peldaria.utp.persistence.entitites.NodeDefinition;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.ResultOnTime;
import com.peldaria.utp.persistence.entitites.SummaryElement;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.proxy.HibernateProxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UTPEntitiesGenerator and the entities on MariaDB (127.0.0.1:3306, root): loads the shipped
 * schema into a fresh utp_test database and opens the shipped configuration on it with
 * hbm2ddl validate, so every mapped entity is checked against the schema.
 */
public class UTPEntitiesGeneratorTest {

	/**
	 * No database in this URL; SchemaScript creates utp_test over this connection itself.
	 */
	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static SessionFactory factory;

	@BeforeClass
	public static void loadSchema() throws Exception {
		// Connects as root with an empty password.
		try (Connection c = DriverManager.getConnection(SERVER, "root", "")) {
			SchemaScript.load(c, "utp_test");
		}
		// With hbm2ddl validate, buildSessionFactory fails if any mapped table or column differs
		// from the loaded schema, and nothing is created or altered.
		factory = new AnnotationConfiguration().configure("com/peldaria/utp/persistence/Hibernate.cfg.xml")
				// metadata of utp_test only, not of a same-named table in another database
				.setProperty("hibernate.connection.url", SERVER + "utp_test?nullDatabaseMeansCurrent=true")
				.setProperty("hibernate.hbm2ddl.auto", "validate")
				.buildSessionFactory();
	}

	@AfterClass
	public static void close() {
		// factory is still null if loadSchema failed before building it.
		if (factory != null) {
			factory.close();
		}
	}

	/** Stores definitions the way the result logger does, through the schema's routine. */
	private static void store(Session s, Definition... defs) {
		// Each definition goes in as id and text. The routine keeps the first value stored for an
		// id, as the interning test checks.
		for (Definition def : defs) {
			s.createSQLQuery("call setDefinition(:idParam,:valueParam)")
					.setParameter("idParam", def.getDefinitionID())
					.setParameter("valueParam", def.getDefinitionValue()).executeUpdate();
		}
	}

	private static DetailedElement element(Session s, Anchor anchor) {
		DetailedElement e = new DetailedElement();
		e.setAnchor(anchor);
		s.save(e);
		return e;
	}

	private static void child(Session s, DetailedElement parent, DetailedElement child, Definition type) {
		// The link is built with the child's id, so the child must be saved first, which element
		// does.
		DetailedElementChild link = new DetailedElementChild(child.getDetailedElementID());
		link.setParent(parent);
		link.setDetailedElement(child);
		link.setType(type);
		s.save(link);
	}

	private static DetailedElementAttribute attribute(Session s, DetailedElement e, Definition name) {
		DetailedElementAttribute attr = new DetailedElementAttribute();
		attr.setDetailedElement(e);
		attr.setAttributeName(name);
		s.save(attr);
		return attr;
	}

	@Test
	public void executionIterationAndNodeAreFoundByTheirGeneratedIds() {
		// Both the execution's and the iteration's ids are derived from this value, and lookups
		// later recompute them from it.
		long executionId = 1700000123456L;
		Definition path = UTPEntitiesGenerator.createDBDefinition("/scenarios/shop.xml");
		Definition name = UTPEntitiesGenerator.createDBDefinition("shop");
		Definition location = UTPEntitiesGenerator.createDBDefinition("Madrid");
		Session s = factory.openSession();
		Transaction tx = s.beginTransaction();
		// Testcase is stored as well because it is the type of the child link below.
		store(s, path, name, location, UTPEntitiesGenerator.Testcase);
		Anchor anchor = new Anchor();
		s.save(anchor);
		// The execution records the date value together with the path and name definitions.
		UTPScenarioExecution execution = UTPEntitiesGenerator.createExecution(executionId, path, name);
		execution.setAnchor(anchor);
		s.save(execution);
		DetailedElement details = element(s, anchor);
		child(s, details, element(s, anchor), UTPEntitiesGenerator.Testcase);
		// Iteration number 2; its id comes from getIterationId(executionId, 2).
		UTPIterationPerExecution iteration = UTPEntitiesGenerator.createIteration(execution, executionId, 2);
		iteration.setDetails(details);
		s.save(iteration);
		NodeDefinition node = UTPEntitiesGenerator.createNodeDefintion("node1", "10.0.0.7");
		s.save(node);
		// Links the execution, the node and the location definition.
		s.save(UTPEntitiesGenerator.createTestNodesPerExecution(execution, node, location));
		// Committing and closing means the second session reads everything from the database
		// rather than from the first session's cache.
		tx.commit();
		s.close();

		s = factory.openSession();
		try {
			// The key is recomputed from the date value instead of being taken from the saved
			// object.
			UTPScenarioExecution loaded = (UTPScenarioExecution) s.get(UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionId));
			assertEquals(executionId, loaded.getScenarioExecutionDate());
			assertEquals("shop", loaded.getScenarioName().getDefinitionValue());
			UTPIterationPerExecution it = loaded.getUTPIterationPerExecutionList().get(0);
			assertEquals(UTPEntitiesGenerator.getIterationId(executionId, 2), it.getIterationPerExecutionID().intValue());
			NodePerScenario nps = loaded.getNodePerScenarioList().get(0);
			assertEquals("10.0.0.7", nps.getNodeDefinition().getUrl());
			// A node's id is derived from its name and URL, so the same pair always maps to the
			// same row.
			assertEquals(UTPEntitiesGenerator.getNodeDefinitionId("node1", "10.0.0.7"),
					nps.getNodeDefinition().getNodeDefinitionID().intValue());

			// lazily loaded definitions are proxies and still equal the generator's interned ones, both ways
			Definition loadedLocation = nps.getLocation();
			// Equality is tested in both directions: proxy.equals(plain) runs through the proxy,
			// while assertEquals(location, loaded) calls plain.equals(proxy), and the hash codes
			// must match too.
			assertTrue(loadedLocation instanceof HibernateProxy);
			assertTrue(loadedLocation.equals(location));
			assertEquals(location, loadedLocation);
			assertEquals(location.hashCode(), loadedLocation.hashCode());
			// The child link's type comes back equal to the interned Testcase.
			assertEquals(UTPEntitiesGenerator.Testcase, it.getDetails().getDetailedElementChildList().get(0).getType());
		} finally {
			s.close();
		}
	}

	@Test
	public void definitionsAreInternedByHashAndCutTo2950Characters() {
		// The same text returns the same instance, and its id is the text's String hashCode.
		assertSame(UTPEntitiesGenerator.createDBDefinition("Testcase"), UTPEntitiesGenerator.Testcase);
		assertEquals("Testcase".hashCode(), UTPEntitiesGenerator.Testcase.getDefinitionID());
		// Empty text gets id 0 and is stored as one space.
		Definition empty = UTPEntitiesGenerator.createDBDefinition("");
		assertEquals(0, empty.getDefinitionID());
		assertEquals(" ", empty.getDefinitionValue());

		// 3000 characters with a 'y' at index 2949. The id equals the hash of the first 2950
		// characters, so the 'y' is the last character kept.
		char[] chars = new char[3000];
		Arrays.fill(chars, 'x');
		chars[2949] = 'y';
		String longText = new String(chars);
		Definition cut = UTPEntitiesGenerator.createDBDefinition(longText);
		assertEquals(longText.substring(0, 2950).hashCode(), cut.getDefinitionID());
		assertEquals(UTPEntitiesGenerator.getDefinitionId(longText), cut.getDefinitionID());

		// Of these two ids, only one gives a value; -1 matches no definition created here.
		ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(cut.getDefinitionID(), -1));
		assertEquals(1, UTPEntitiesGenerator.getIdValues(ids).size());

		Session s = factory.openSession();
		try {
			Transaction tx = s.beginTransaction();
			store(s, cut);
			// an id already stored keeps its first value
			s.createSQLQuery("call setDefinition(:idParam,:valueParam)")
					.setParameter("idParam", cut.getDefinitionID()).setParameter("valueParam", "other").executeUpdate();
			tx.commit();
			// Clearing the session cache makes get read the row as stored.
			s.clear();
			Definition loaded = (Definition) s.get(Definition.class, cut.getDefinitionID());
			// The row holds the 2950 cut characters, not "other".
			assertEquals(2950, loaded.getDefinitionValue().length());
			assertEquals(cut.getDefinitionValue(), loaded.getDefinitionValue());
		} finally {
			s.close();
		}
	}

	@Test
	public void getDataReadsTheBlobTableItsTypeCodeNames() {
		Session s = factory.openSession();
		Integer elementId;
		try {
			Transaction tx = s.beginTransaction();
			// Headers is stored although no attribute uses it, so that getData can be asked about
			// it.
			store(s, UTPEntitiesGenerator.Output, UTPEntitiesGenerator.Response, UTPEntitiesGenerator.Error,
					UTPEntitiesGenerator.RequestBody, UTPEntitiesGenerator.Headers);
			Anchor anchor = new Anchor();
			s.save(anchor);
			DetailedElement e = element(s, anchor);
			elementId = e.getDetailedElementID();
			DetailedElementAttribute attr = attribute(s, e, UTPEntitiesGenerator.Output);
			// Each blob row takes its attribute's id through the constructor, so the attribute is
			// saved first.
			DetailedTypeTinyBlob tiny = new DetailedTypeTinyBlob(attr.getDetailedElementAttributeID());
			tiny.setDetailedElementAttribute(attr);
			tiny.setContent("out".getBytes());
			s.save(tiny);
			attr = attribute(s, e, UTPEntitiesGenerator.Response);
			DetailedTypeBlob blob = new DetailedTypeBlob(attr.getDetailedElementAttributeID());
			blob.setDetailedElementAttribute(attr);
			// 300 bytes go into a plain blob and 70000 into a medium blob, which is more than the
			// 65535 bytes a MySQL BLOB can hold.
			blob.setContent(new byte[300]);
			s.save(blob);
			attr = attribute(s, e, UTPEntitiesGenerator.Error);
			DetailedTypeMediumBlob medium = new DetailedTypeMediumBlob(attr.getDetailedElementAttributeID());
			medium.setDetailedElementAttribute(attr);
			medium.setContent(new byte[70000]);
			s.save(medium);
			attr = attribute(s, e, UTPEntitiesGenerator.RequestBody);
			DetailedTypeLongBlob large = new DetailedTypeLongBlob(attr.getDetailedElementAttributeID());
			large.setDetailedElementAttribute(attr);
			large.setContent("body".getBytes());
			s.save(large);
			tx.commit();
		} finally {
			s.close();
		}

		s = factory.openSession();
		try {
			DetailedElement e = (DetailedElement) s.get(DetailedElement.class, elementId);
			// The codes 't', 'b', 'm' and 'l' pick the tiny, plain, medium and long blob tables.
			assertArrayEquals("out".getBytes(), UTPEntitiesGenerator.getData('t', e, UTPEntitiesGenerator.Output));
			assertEquals(300, UTPEntitiesGenerator.getData('b', e, UTPEntitiesGenerator.Response).length);
			assertEquals(70000, UTPEntitiesGenerator.getData('m', e, UTPEntitiesGenerator.Error).length);
			assertArrayEquals("body".getBytes(), UTPEntitiesGenerator.getData('l', e, UTPEntitiesGenerator.RequestBody));
			// 'n' gives an empty array even for Headers, which has no attribute here; asked with
			// 't', the same lookup throws.
			assertEquals(0, UTPEntitiesGenerator.getData('n', e, UTPEntitiesGenerator.Headers).length);
			// An unknown code and a missing attribute both throw a RuntimeException whose message
			// is NO_DETAILS.
			for (char code : new char[] { 'x', 't' }) {
				try {
					// 'x' is no type code; Headers has no attribute on this element
					UTPEntitiesGenerator.getData(code, e, code == 'x' ? UTPEntitiesGenerator.Output : UTPEntitiesGenerator.Headers);
					fail("expected " + UTPEntitiesGenerator.NO_DETAILS);
				} catch (RuntimeException expected) {
					assertEquals(UTPEntitiesGenerator.NO_DETAILS, expected.getMessage());
				}
			}
		} finally {
			s.close();
		}
	}

	@Test
	public void summaryAttributesAreFoundByNameAndOffset() {
		Session s = factory.openSession();
		try {
			Transaction tx = s.beginTransaction();
			store(s, UTPEntitiesGenerator.Users, UTPEntitiesGenerator.Requests);
			// The rows are inserted through SQL so the offsets can be chosen: offset 20 goes in
			// first and carries Users, then offset 10 carries Requests.
			s.createSQLQuery("insert into SummaryElement () values ()").executeUpdate();
			// last_insert_id is kept per connection, so this returns the id of the element the
			// session just inserted.
			Number element = (Number) s.createSQLQuery("select last_insert_id()").uniqueResult();
			for (int offset : new int[] { 20, 10 }) {
				s.createSQLQuery("insert into ResultOnTime (SummaryElement, `Offset`) values (:e, :o)")
						.setParameter("e", element.intValue()).setParameter("o", offset).executeUpdate();
				// Here last_insert_id is the ResultOnTime row inserted just before.
				s.createSQLQuery("insert into SummaryAttribute (ResultOnTime, AttributeName) values (last_insert_id(), :n)")
						.setParameter("n", offset == 20 ? UTPEntitiesGenerator.Users.getDefinitionID()
								: UTPEntitiesGenerator.Requests.getDefinitionID()).executeUpdate();
			}
			tx.commit();
			// Clearing the cache makes the summary load fresh from the rows written through SQL.
			s.clear();

			SummaryElement summary = (SummaryElement) s.get(SummaryElement.class, element.intValue());
			// results come in ascending offset, so the last one is the last tick
			assertEquals(10, summary.getResultOnTimeList().get(0).getOffset());
			assertEquals(20, summary.getResultOnTimeList().get(1).getOffset());
			// An attribute is found only by name and offset together: Users exists at offset 20
			// but not at 10.
			assertNotNull(UTPEntitiesGenerator.getAttribute(summary, UTPEntitiesGenerator.Users, 20));
			assertNull(UTPEntitiesGenerator.getAttribute(summary, UTPEntitiesGenerator.Users, 10));
			// get(0) is the row at offset 10, which carries Requests only.
			ResultOnTime first = summary.getResultOnTimeList().get(0);
			assertEquals(UTPEntitiesGenerator.Requests,
					UTPEntitiesGenerator.getAttribute(first, UTPEntitiesGenerator.Requests).getAttributeName());
			assertNull(UTPEntitiesGenerator.getAttribute(first, UTPEntitiesGenerator.Users));
		} finally {
			s.close();
		}
	}

	@Test
	public void deletingTheAnchorDeletesTheExecution() {
		long executionId = 1700000999000L;
		Session s = factory.openSession();
		try {
			Transaction tx = s.beginTransaction();
			Anchor anchor = new Anchor();
			s.save(anchor);
			// An execution can be saved with a null path and a null name.
			UTPScenarioExecution execution = UTPEntitiesGenerator.createExecution(executionId, null, null);
			execution.setAnchor(anchor);
			s.save(execution);
			UTPIterationPerExecution iteration = UTPEntitiesGenerator.createIteration(execution, executionId, 1);
			iteration.setDetails(element(s, anchor));
			s.save(iteration);
			tx.commit();
			s.clear();

			tx = s.beginTransaction();
			UTPScenarioExecution loaded = (UTPScenarioExecution) s.get(UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionId));
			// Only the anchor is deleted. The execution and its iteration, whose details element
			// shares that anchor, must disappear with it.
			s.delete(loaded.getAnchor());
			tx.commit();
			s.clear();
			// Looked up again by their derived ids, the execution and the iteration are both gone.
			assertNull(s.get(UTPScenarioExecution.class, UTPEntitiesGenerator.getScenarioExecutionID(executionId)));
			assertNull(s.get(UTPIterationPerExecution.class, UTPEntitiesGenerator.getIterationId(executionId, 1)));
		} finally {
			s.close();
		}
	}
}
