/*
 * Reads stored test-execution results through Hibernate and turns them into console dumps, JSON
 * objects and lists of pairs for report views. Results sit in two trees: a summary tree of
 * SummaryElement nodes joined by typed SummaryChildElement links (Global, Testcase, Monitoring,
 * Location and others), and a detailed tree of DetailedElement nodes running testcase, step,
 * request. Public query methods open their own session and close it in a finally block. Private
 * helpers walk entities loaded in the caller's session or use a session passed in. Some reports
 * are built by stored procedures and read back from UTPReportsContainer, and the ifOracle flag set
 * at construction picks the Oracle form of SQL wherever dialects differ.
 */
package com.peldaria.enterprise.persistence.reports;

import com.peldaria.enterprise.results.FailureReportEntry;
import com.peldaria.enterprise.tmclient.TestcaseExecutionInfo;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.CustomDetailedAttribute;
import com.peldaria.utp.persistence.entitites.CustomSummaryAttribute;
import com.peldaria.utp.persistence.entitites.DefaultPercentil;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedDuration;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeRequest;
import com.peldaria.utp.persistence.entitites.DetailedTypeStep;
import com.peldaria.utp.persistence.entitites.DetailedTypeStringArray;
import com.peldaria.utp.persistence.entitites.DetailedTypeTestcase;
import com.peldaria.utp.persistence.entitites.FailSummaryElement;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.ResultOnTime;
import com.peldaria.utp.persistence.entitites.SummaryAttribute;
import com.peldaria.utp.persistence.entitites.SummaryChildElement;
import com.peldaria.utp.persistence.entitites.SummaryElement;
import com.peldaria.utp.persistence.entitites.SummaryStatsOnTime;
import com.peldaria.utp.persistence.entitites.TypeDouble;
import com.peldaria.utp.persistence.entitites.TypeInt;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.hibernate.type.BigIntegerType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TextType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses hibernateUtil, getChild and getTicks, which are not declared here and so come from
 * SummaryReportGenerator; every session is obtained from and returned to that helper.
 */
public class PeldariaReportGenerator extends SummaryReportGenerator {
	/**
	 * Formats with at most two fraction digits and drops trailing zeros, so 1234.5678 becomes
	 * "1234.57" and 3.0 becomes "3"; the decimal separator follows the default locale. It is
	 * shared by every call of the time-series getResourceOnTime.
	 */
	private static final DecimalFormat twoDForm = new DecimalFormat("#.##");
	public static final String NO_DETAILS = "Details not found.";
	/**
	 * Set once by the configuration constructor. It switches the row-limit syntax in
	 * getRecentExecutions, the FROM DUAL form in getScenarioExecutionDetailsInfo and the CLOB read
	 * path of the stored-procedure reports; the no-argument constructor leaves it false.
	 */
	private boolean ifOracle = false;

	/**
	 * Prints each custom-data definition type and label listed for the anchor in vListCD, one
	 * "type => label" line per row; getCustomData runs the same query but returns JSON instead of
	 * printing.
	 */
	public void listCd(int anchor) throws SQLException {
		Session sess = hibernateUtil.openSession();
		try {

			SQLQuery query = sess
					.createSQLQuery("select defType,defLabel from vListCD where Anchor=:a")
					.addScalar("defType", new IntegerType())
					.addScalar("defLabel", new StringType());
			query.setParameter("a", anchor);
			// ALIAS_TO_ENTITY_MAP turns each row into a map keyed by the addScalar aliases, which
			// is why every value below is fetched by column name; the same pattern recurs
			// throughout the class.
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			Iterator result = query.list().iterator();
			while (result.hasNext()) {
				Map element = (Map) result.next();

				System.out.println(element.get("defType") + " => "
						+ element.get("defLabel"));

			}

		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Delegates to the shared Hibernate helper and returns its pair unchanged.
	 */
	public Pair<Integer, Integer> getMaxAvailableConnections() {
		return hibernateUtil.getMaxAvailableConnections();
	}

	/**
	 * Leaves ifOracle false, so all queries use the non-Oracle SQL forms; main builds its
	 * generator this way.
	 */
	public PeldariaReportGenerator() {

	}

	/**
	 * Reads the JDBC URL from the same map handed to the superclass; only a URL containing
	 * "jdbc:oracle" switches on the Oracle SQL forms, and a missing key leaves them off.
	 */
	public PeldariaReportGenerator(HashMap<String, String> conf) {
		super(conf);
		String dbURL = conf.get("hibernate.connection.url");
		if (dbURL != null && dbURL.contains("jdbc:oracle")) {
			ifOracle = true;
		}
	}

	/**
	 * Dumps one iteration to standard output: its header columns, then the Global child of its
	 * summary, that child's Iteration child, the Testcase children of Global, their children and
	 * the children of those. Each level is found by a separate query on SummaryChildElement, and
	 * the parent ids pasted into the SQL text come from integer or long columns of earlier rows.
	 */
	public void printIteration(int iterationID) {
		Session sess = hibernateUtil.openSession();
		try {
			List dbIterations;
			Iterator dbIterator;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT Duration, getDefValue(IterationName) as Name, StartTime, EndTime, RampupDone, RampdownStarted, Summary FROM UTPIterationPerExecution WHERE IterationPerExecutionID=:ipe")
					.addScalar("Duration", new IntegerType())
					.addScalar("Name", new StringType())
					.addScalar("StartTime", new LongType())
					.addScalar("EndTime", new LongType())
					.addScalar("RampupDone", new LongType())
					.addScalar("RampdownStarted", new LongType())
					.addScalar("Summary", new LongType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			dbIterations = qIteration.list();

			System.out.println(dbIterations.size());
			dbIterator = dbIterations.iterator();
			while (dbIterator.hasNext()) {
				Map element = (Map) dbIterator.next();
				System.out.println(element.get("Duration"));
				System.out.println(element.get("Name"));
				System.out.println(element.get("StartTime"));
				System.out.println(element.get("EndTime"));
				System.out.println(element.get("RampupDone"));
				System.out.println(element.get("RampdownStarted"));
				// The summary id is concatenated into the SQL, and the Global child is picked by
				// comparing Type with getHashCode of the type name.
				SQLQuery qGlobal = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type FROM SummaryChildElement WHERE Parent="
										+ element.get("Summary")
										+ " and Type=getHashCode('Global')")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType());
				qGlobal.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				// uniqueResult yields null when the summary has no Global child and throws when it
				// has several, so each iteration summary is expected to hold exactly one.
				Map dbGlobal = (Map) qGlobal.uniqueResult();
				SQLQuery qIterationE = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type FROM SummaryChildElement WHERE Parent="
										+ dbGlobal.get("Child")
										+ " and Type=getHashCode('Iteration')")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType());
				qIterationE.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				Map dbIterationE = (Map) qIterationE.uniqueResult();
				System.out.println(dbIterationE.get("Child"));
				System.out.println(dbGlobal.get("Child"));
				// Testcases here are the Testcase-typed children of Global itself, while the next
				// two levels take every child regardless of its type.
				SQLQuery qTestcasesHolder = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
										+ dbGlobal.get("Child")
										+ " and Type=getHashCode('Testcase')")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType())
						.addScalar("Value", new StringType());
				qTestcasesHolder
						.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				List dbTestcasesHolder = qTestcasesHolder.list();
				Iterator dbTestcase = dbTestcasesHolder.iterator();
				while (dbTestcase.hasNext()) {
					Map tcElement = (Map) dbTestcase.next();
					System.out.println(tcElement.get("Child"));
					System.out.println(tcElement.get("Value"));
					SQLQuery qSteps = sess
							.createSQLQuery(
									"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
											+ tcElement.get("Child"))
							.addScalar("Child", new IntegerType())
							.addScalar("Parent", new IntegerType())
							.addScalar("Type", new IntegerType())
							.addScalar("Value", new StringType());
					qSteps.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
					List lSteps = qSteps.list();
					Iterator dbSteps = lSteps.iterator();
					while (dbSteps.hasNext()) {
						Map sElement = (Map) dbSteps.next();
						System.out.println(sElement.get("Child"));
						System.out.println(sElement.get("Value"));
						// Children of a step come back ordered by their definition text rather
						// than by id.
						SQLQuery qRequest = sess
								.createSQLQuery(
										"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
												+ sElement.get("Child")
												+ " ORDER BY getDefValue(Type)")
								.addScalar("Child", new IntegerType())
								.addScalar("Parent", new IntegerType())
								.addScalar("Type", new IntegerType())
								.addScalar("Value", new StringType());
						qRequest.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
						List lRequest = qRequest.list();
						Iterator dbRequest = lRequest.iterator();
						while (dbRequest.hasNext()) {
							Map rElement = (Map) dbRequest.next();
							System.out.println(rElement.get("Child"));
							System.out.println(rElement.get("Value"));
						}
					}
				}
			}

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Converts the external execution key with getScenarioExecutionID before the lookup, then
	 * prints each iteration's name and its summary tree, indented one space deeper per level.
	 */
	public void printSummaryData(long dbScenario) {
		Session sess = hibernateUtil.openSession();
		try {
			UTPScenarioExecution dbScenarioExec = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(dbScenario));

			for (UTPIterationPerExecution dbIter : dbScenarioExec
					.getUTPIterationPerExecutionList()) {
				System.out
						.println("Iteration:  " + dbIter.getIterationName().getDefinitionValue());
				printSummaryData(sess, dbIter.getSummary(), 1);
			}
		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Prints, for each time offset of one summary element, every attribute name with its success
	 * count; each attribute is read through getTypeSuccessFailure without a check, so all of them
	 * must carry a success/failure value.
	 */
	public void printSummaryElement(int summaryElement) {
		Session sess = hibernateUtil.openSession();
		try {
			SummaryElement dbSummaryElement = (SummaryElement) sess.get(
					SummaryElement.class, summaryElement);
			for (ResultOnTime rot : dbSummaryElement.getResultOnTimeList()) {
				System.out.println("Offset " + rot.getOffset());
				for (SummaryAttribute sa : rot.getSummaryAttributeList()) {
					System.out.println(" Summary Attribute " + sa.getAttributeName().getDefinitionValue());
					System.out.println(" Value " + sa.getTypeSuccessFailure().getSuccess());
				}
			}
		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Recursive walk of a summary tree: for each offset it prints the offset and a marker for each
	 * custom attribute whose summary attribute appears among that offset's attributes, then
	 * descends into each child with one more space of indent.
	 */
	private void printSummaryData(Session sess, SummaryElement dbSummaryElement, int spaces) {
		for (ResultOnTime dbRes : dbSummaryElement.getResultOnTimeList()) {
			for (int i = spaces; i > 0; i--) {
				System.out.print(" ");
			}
			System.out.print("Offset ");
			System.out.println(dbRes.getOffset());
			for (CustomSummaryAttribute csa : dbSummaryElement.getCustomSummaryAttributeList()) {
				for (SummaryAttribute sa : dbRes.getSummaryAttributeList()) {
					// Identity comparison is enough because one Hibernate session hands out a
					// single instance per persistent row.
					if (csa.getSummaryAttribute() == sa) {
						for (int i = spaces; i > 0; i--) {
							System.out.print(" ");
						}
						System.out.print(" Custom Data " + csa.getType().getDefinitionValue());

					}
				}
			}
		}
		for (SummaryChildElement child : dbSummaryElement.getSummaryChildElementList()) {
			for (int i = spaces; i > 0; i--) {
				System.out.print(" ");
			}
			System.out.println(
					child.getType().getDefinitionValue() + " " + child.getChild());
			printSummaryData(sess, child.getSummaryElement(), spaces + 1);
		}
	}

	/**
	 * Looks up the execution by its converted key and deletes the Anchor it references rather than
	 * the execution row itself, in one transaction committed before the session closes.
	 */
	public void deleteScenarioExecution(long scenarioExecutionId) {
		Session sess = hibernateUtil.openSession();
		try {
			Transaction t = sess.beginTransaction();
			UTPScenarioExecution dbExecution = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class, UTPEntitiesGenerator.getScenarioExecutionID(scenarioExecutionId));
			sess.delete(dbExecution.getAnchor());
			t.commit();
		} catch (HibernateException exception) {
			throw exception;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Maps each test node's name to its NodePerScenario id for the execution; when two nodes share
	 * a name only the id put last remains.
	 */
	public HashMap<String, Integer> getTestNodes(long dbexecutionId) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			try {
				UTPScenarioExecution exe = (UTPScenarioExecution) sess.get(
						UTPScenarioExecution.class,
						UTPEntitiesGenerator.getScenarioExecutionID(dbexecutionId));
				HashMap<String, Integer> result = new HashMap<String, Integer>();

				for (NodePerScenario testnode : exe.getNodePerScenarioList()) {
					result.put(
							testnode.getNodeDefinition().getName(),
							testnode.getNodePerScenarioID());
				}

				return result;

			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Returns a node's stored error text when err is true and its output otherwise, or an empty
	 * string when the node has no details. The ErrorType or OutputType attribute holds a
	 * one-character storage code that getData needs to locate the bytes, which are then decoded
	 * with the platform default charset.
	 */
	public String getTestNode(int testnodeId, boolean err) {
		Session sess = hibernateUtil.openSession();
		try {

			NodePerScenario testnode = (NodePerScenario) sess.get(
					NodePerScenario.class, testnodeId);

			DetailedElement dbTestNodeDetails = testnode.getDetails();

			if (dbTestNodeDetails == null) {
				return "";
			}
			byte[] data;
			if (err) {
				char type = UTPEntitiesGenerator.getAttribute(
						dbTestNodeDetails,
						UTPEntitiesGenerator.ErrorType).getDetailedTypeCharacter().getContent();
				data = UTPEntitiesGenerator.getData(
						type,
						dbTestNodeDetails,
						UTPEntitiesGenerator.Error);
			} else {
				char type = UTPEntitiesGenerator.getAttribute(
						dbTestNodeDetails,
						UTPEntitiesGenerator.OutputType).getDetailedTypeCharacter().getContent();
				data = UTPEntitiesGenerator.getData(
						type,
						dbTestNodeDetails,
						UTPEntitiesGenerator.Output);
			}
			return new String(data);

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	/**
	 * Builds a JSON header for one iteration plus a testcases array holding only ids and names,
	 * each with an empty steps array. The join picks the Global child of the iteration summary,
	 * whose id becomes summaryId; the testcases are the children of the single Testcase child
	 * under Global.
	 */
	public JSONObject getIterationInfo(int iterationID) throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONObject obj = new JSONObject();
		try {
			List dbIterations;
			Iterator dbIterator;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT ipe.Duration, getDefValue(ipe.IterationName) as Name, ipe.StartTime, ipe.EndTime, ipe.RampupDone, ipe.RampdownStarted, sce.Child FROM UTPIterationPerExecution ipe JOIN SummaryChildElement sce on (sce.Parent=ipe.Summary) WHERE IterationPerExecutionID=:ipe AND getDefValue(sce.Type)='Global'")
					.addScalar("Duration", new IntegerType())
					.addScalar("Name", new StringType())
					.addScalar("StartTime", new LongType())
					.addScalar("EndTime", new LongType())
					.addScalar("RampupDone", new LongType())
					.addScalar("RampdownStarted", new LongType())
					.addScalar("Child", new IntegerType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			dbIterations = qIteration.list();
			dbIterator = dbIterations.iterator();
			// One row is expected; if the join returned several, later rows would overwrite the
			// header keys and replace the testcases array.
			while (dbIterator.hasNext()) {
				Map mapIterator = (Map) dbIterator.next();
				System.out.println(mapIterator.get("Duration"));
				obj.put("duration", mapIterator.get("Duration"));
				obj.put("name", mapIterator.get("Name"));
				obj.put("startTime", mapIterator.get("StartTime"));
				obj.put("endTime", mapIterator.get("EndTime"));
				obj.put("rampupDone", mapIterator.get("RampupDone"));
				obj.put("rampdownStarted", mapIterator.get("RampdownStarted"));
				obj.put("summaryId", mapIterator.get("Child"));

				JSONArray testcases = new JSONArray();
				obj.put("testcases", testcases);

				SQLQuery qTestcase = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
										+ mapIterator.get("Child")
										+ " and getDefValue(Type)='Testcase'")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType())
						.addScalar("Value", new StringType());

				qTestcase.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				// uniqueResult needs exactly one Testcase child under Global; none leaves
				// dbTestcaseParent null and the following query cannot be built.
				Map dbTestcaseParent = (Map) qTestcase.uniqueResult();

				SQLQuery qTestcasesHolder = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
										+ dbTestcaseParent.get("Child"))
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType())
						.addScalar("Value", new StringType());

				qTestcasesHolder
						.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				List dbTestcasesHolder = qTestcasesHolder.list();
				Iterator dbTestcase = dbTestcasesHolder.iterator();
				while (dbTestcase.hasNext()) {
					Map tcElement = (Map) dbTestcase.next();

					JSONObject jsonTestcase = new JSONObject();
					testcases.put(jsonTestcase);

					jsonTestcase.put("id", tcElement.get("Child"));
					jsonTestcase.put("name", tcElement.get("Value"));

					JSONArray jsonSteps = new JSONArray();
					jsonTestcase.put("steps", jsonSteps);
				}
			}

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return obj;
	}

	/**
	 * Same header as getIterationInfo without the testcases array, for callers that only need
	 * timing values and the Global summary id.
	 */
	public JSONObject getLastExecIterationInfo(int iterationID) throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONObject obj = new JSONObject();
		try {
			List dbIterations;
			Iterator dbIterator;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT ipe.Duration, getDefValue(ipe.IterationName) as Name, ipe.StartTime, ipe.EndTime, ipe.RampupDone, ipe.RampdownStarted, sce.Child FROM UTPIterationPerExecution ipe JOIN SummaryChildElement sce on (sce.Parent=ipe.Summary) WHERE IterationPerExecutionID=:ipe AND getDefValue(sce.Type)='Global'")
					.addScalar("Duration", new IntegerType())
					.addScalar("Name", new StringType())
					.addScalar("StartTime", new LongType())
					.addScalar("EndTime", new LongType())
					.addScalar("RampupDone", new LongType())
					.addScalar("RampdownStarted", new LongType())
					.addScalar("Child", new IntegerType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			dbIterations = qIteration.list();
			dbIterator = dbIterations.iterator();
			while (dbIterator.hasNext()) {
				Map mapIterator = (Map) dbIterator.next();
				System.out.println(mapIterator.get("Duration"));
				obj.put("duration", mapIterator.get("Duration"));
				obj.put("name", mapIterator.get("Name"));
				obj.put("startTime", mapIterator.get("StartTime"));
				obj.put("endTime", mapIterator.get("EndTime"));
				obj.put("rampupDone", mapIterator.get("RampupDone"));
				obj.put("rampdownStarted", mapIterator.get("RampdownStarted"));
				obj.put("summaryId", mapIterator.get("Child"));

			}

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return obj;
	}

	/**
	 * Extends getIterationInfo by nesting each testcase's children as steps and each step's
	 * children as requests, the requests ordered by their definition text, with one query per
	 * testcase and one per step.
	 */
	public JSONObject getFullIterationInfo(int iterationID) throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONObject obj = new JSONObject();
		try {
			List dbIterations;
			Iterator dbIterator;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT ipe.Duration, getDefValue(ipe.IterationName) as Name, ipe.StartTime, ipe.EndTime, ipe.RampupDone, ipe.RampdownStarted, sce.Child FROM UTPIterationPerExecution ipe JOIN SummaryChildElement sce on (sce.Parent=ipe.Summary) WHERE IterationPerExecutionID=:ipe AND getDefValue(sce.Type)='Global'")
					.addScalar("Duration", new IntegerType())
					.addScalar("Name", new StringType())
					.addScalar("StartTime", new LongType())
					.addScalar("EndTime", new LongType())
					.addScalar("RampupDone", new LongType())
					.addScalar("RampdownStarted", new LongType())
					.addScalar("Child", new IntegerType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			dbIterations = qIteration.list();
			dbIterator = dbIterations.iterator();
			while (dbIterator.hasNext()) {
				Map mapIterator = (Map) dbIterator.next();
				System.out.println(mapIterator.get("Duration"));
				obj.put("duration", mapIterator.get("Duration"));
				obj.put("name", mapIterator.get("Name"));
				obj.put("startTime", mapIterator.get("StartTime"));
				obj.put("endTime", mapIterator.get("EndTime"));
				obj.put("rampupDone", mapIterator.get("RampupDone"));
				obj.put("rampdownStarted", mapIterator.get("RampdownStarted"));
				obj.put("summaryId", mapIterator.get("Child"));

				JSONArray testcases = new JSONArray();
				obj.put("testcases", testcases);

				SQLQuery qTestcase = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
										+ mapIterator.get("Child")
										+ " and getDefValue(Type)='Testcase'")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType())
						.addScalar("Value", new StringType());

				qTestcase.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				Map dbTestcaseParent = (Map) qTestcase.uniqueResult();

				SQLQuery qTestcasesHolder = sess
						.createSQLQuery(
								"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
										+ dbTestcaseParent.get("Child"))
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("Type", new IntegerType())
						.addScalar("Value", new StringType());

				qTestcasesHolder
						.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				List dbTestcasesHolder = qTestcasesHolder.list();
				Iterator dbTestcase = dbTestcasesHolder.iterator();
				while (dbTestcase.hasNext()) {
					Map tcElement = (Map) dbTestcase.next();

					JSONObject jsonTestcase = new JSONObject();
					testcases.put(jsonTestcase);

					jsonTestcase.put("id", tcElement.get("Child"));
					jsonTestcase.put("name", tcElement.get("Value"));

					JSONArray jsonSteps = new JSONArray();
					jsonTestcase.put("steps", jsonSteps);

					// Steps are every child of the testcase element, in whatever order the
					// database returns them.
					SQLQuery qSteps = sess
							.createSQLQuery(
									"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
											+ tcElement.get("Child"))
							.addScalar("Child", new IntegerType())
							.addScalar("Parent", new IntegerType())
							.addScalar("Type", new IntegerType())
							.addScalar("Value", new StringType());
					qSteps.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
					List lSteps = qSteps.list();
					Iterator dbSteps = lSteps.iterator();

					while (dbSteps.hasNext()) {
						Map sElement = (Map) dbSteps.next();

						JSONObject jsonStep = new JSONObject();
						jsonSteps.put(jsonStep);

						jsonStep.put("id", sElement.get("Child"));
						jsonStep.put("name", sElement.get("Value"));

						JSONArray jsonRequests = new JSONArray();
						jsonStep.put("requests", jsonRequests);

						SQLQuery qRequest = sess
								.createSQLQuery(
										"SELECT Child, Parent, Type, getDefValue(Type) as Value FROM SummaryChildElement WHERE Parent="
												+ sElement.get("Child")
												+ " ORDER BY getDefValue(Type)")
								.addScalar("Child", new IntegerType())
								.addScalar("Parent", new IntegerType())
								.addScalar("Type", new IntegerType())
								.addScalar("Value", new StringType());
						qRequest.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
						List lRequest = qRequest.list();
						Iterator dbRequest = lRequest.iterator();
						while (dbRequest.hasNext()) {
							Map rElement = (Map) dbRequest.next();
							JSONObject jsonRequest = new JSONObject();
							jsonRequests.put(jsonRequest);

							jsonRequest.put("id", rElement.get("Child"));
							jsonRequest.put("name", rElement.get("Value"));
						}
					}
				}
			}

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return obj;
	}

	/**
	 * Reads the iteration header from the vExecution view and its testcase executions from
	 * vDetTestcase, ordered by name and then offset, each with its steps from vDetStep. Testcase
	 * and step keys are capitalised ("Name", "Offset", "Duration") unlike the other iteration
	 * methods, and durations arrive as strings.
	 */
	public JSONObject getIterationInfoDetail(int iterationID) throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONObject obj = new JSONObject();
		try {
			List dbIterations;
			Iterator dbIterator;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT Anchor,ScenarioExecutionDate,IterationPerExecutionID,StartTime,EndTime,RampupDone,RampdownStarted,Duration,ScenarioPath,ScenarioName,ScenarioType,IterationName,Details,Summary FROM vExecution WHERE IterationPerExecutionID = :ipe")
					.addScalar("Anchor", new IntegerType())
					.addScalar("ScenarioExecutionDate", new BigIntegerType())
					.addScalar("IterationPerExecutionID", new IntegerType())
					.addScalar("StartTime", new BigIntegerType())
					.addScalar("EndTime", new BigIntegerType())
					.addScalar("RampupDone", new IntegerType())
					.addScalar("RampdownStarted", new IntegerType())
					.addScalar("Duration", new IntegerType())
					.addScalar("ScenarioPath", new StringType())
					.addScalar("ScenarioName", new StringType())
					.addScalar("ScenarioType", new StringType())
					.addScalar("IterationName", new StringType())
					.addScalar("Details", new IntegerType())
					.addScalar("Summary", new IntegerType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			dbIterations = qIteration.list();
			dbIterator = dbIterations.iterator();
			while (dbIterator.hasNext()) {
				Map mapIterator = (Map) dbIterator.next();
				// scenarioid carries ScenarioExecutionDate, the same value getExecutions hands out
				// as the key of each execution.
				obj.put("scenarioid", mapIterator.get("ScenarioExecutionDate"));
				obj.put("scenarioname", mapIterator.get("ScenarioName"));
				obj.put("scenariotype", mapIterator.get("ScenarioType"));
				obj.put("duration", mapIterator.get("Duration"));
				obj.put("name", mapIterator.get("IterationName"));
				obj.put("startTime", mapIterator.get("StartTime"));
				obj.put("endTime", mapIterator.get("EndTime"));
				obj.put("rampupDone", mapIterator.get("RampupDone"));
				obj.put("rampdownStarted", mapIterator.get("RampdownStarted"));
				obj.put("detailedId", mapIterator.get("Details"));

				JSONArray testcases = new JSONArray();
				obj.put("testcases", testcases);

				SQLQuery qTestcase = sess
						.createSQLQuery(
								"SELECT Child,Parent,TypeName,Offset,DurationValue FROM vDetTestcase WHERE  IterationPerExecution = :ipe ORDER BY TypeName,Offset")
						.addScalar("Child", new IntegerType())
						.addScalar("Parent", new IntegerType())
						.addScalar("TypeName", new StringType())
						.addScalar("Offset", new IntegerType())
						.addScalar("DurationValue", new StringType());
				qTestcase.setParameter("ipe", iterationID);
				qTestcase.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				List dbTestcases = qTestcase.list();
				Iterator listTestcases = dbTestcases.iterator();
				while (listTestcases.hasNext()) {
					Map tcElement = (Map) listTestcases.next();

					JSONObject jsonTestcase = new JSONObject();
					testcases.put(jsonTestcase);

					jsonTestcase.put("id", tcElement.get("Child"));
					jsonTestcase.put("Name", tcElement.get("TypeName"));
					jsonTestcase.put("Offset", tcElement.get("Offset"));
					jsonTestcase.put("Duration", tcElement.get("DurationValue"));
					JSONArray jsonSteps = new JSONArray();
					jsonTestcase.put("steps", jsonSteps);

					// Steps come from vDetStep by the testcase's element id, in whatever order the
					// view returns them.
					SQLQuery qSteps = sess
							.createSQLQuery(
									"SELECT Child,Parent,Type,TypeName,DurationValue FROM vDetStep WHERE Parent="
											+ tcElement.get("Child"))
							.addScalar("Child", new IntegerType())
							.addScalar("Parent", new IntegerType())
							.addScalar("Type", new IntegerType())
							.addScalar("TypeName", new StringType())
							.addScalar("DurationValue", new StringType());
					qSteps.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
					List lSteps = qSteps.list();
					Iterator dbSteps = lSteps.iterator();

					while (dbSteps.hasNext()) {
						Map sElement = (Map) dbSteps.next();

						JSONObject jsonStep = new JSONObject();
						jsonSteps.put(jsonStep);

						jsonStep.put("id", sElement.get("Child"));
						jsonStep.put("Name", sElement.get("TypeName"));
						jsonStep.put("Duration", sElement.get("DurationValue"));

					}
				}
			}

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return obj;
	}

	/**
	 * Returns the last entry of the list getTicks builds for the iteration, or 0 when that list is
	 * empty.
	 */
	public int getLastTick(int iterationId) {
		ArrayList<Integer> ticks = getTicks(iterationId);

		if (ticks.size() == 0) {
			return 0;
		}
		return ticks.get(ticks.size() - 1);
	}

	/**
	 * Walks the iteration's detailed tree: the Testcase child of its details holds one container
	 * per testcase, and the Testcase child of each container holds the executions, each turned
	 * into a DetailsHolder with its steps and requests and then into JSON.
	 */
	public JSONArray getIterationNames(int iterationID) throws Exception {
		JSONArray jsonTestcases = new JSONArray();
		Session sess = hibernateUtil.openSession();
		try {

			try {
				UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
						UTPIterationPerExecution.class,
						iterationID);

				DetailedElement dbAllTestcasesContainer = getChild(
						dbIteration.getDetails(),
						UTPEntitiesGenerator.Testcase);

				// getChild must find a Testcase child under the details and again under each
				// container, because its results are dereferenced without checks.
				for (DetailedElementChild testcaseChild : dbAllTestcasesContainer.getDetailedElementChildList()) {

					DetailedElement dbTestcaseContainer = testcaseChild.getDetailedElement();

					DetailedElement dbTestContainer = getChild(
							dbTestcaseContainer,
							UTPEntitiesGenerator.Testcase);

					for (DetailedElementChild dbTestcaseChild : dbTestContainer.getDetailedElementChildList()) {

						JSONObject jsonObj = getDetailsHolder(dbTestcaseChild,
								"testcase").toJSON();
						jsonTestcases.put(jsonObj);
					}
				}
				return jsonTestcases;

			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Recursively builds a holder for a testcase, step or request. A request is named by its
	 * report URL definition, anything else by the type of its child link; testcases recurse into
	 * steps, steps into requests, and requests end the recursion. Steps are ordered with
	 * compareNames, requests keep stored order, and each sub-holder is added under its child type
	 * name.
	 */
	private DetailsHolder getDetailsHolder(
			DetailedElementChild dbElementSummary,
			String type) throws Exception {
		DetailedElement dbElement = dbElementSummary.getDetailedElement();
		String name;
		if ("request".equals(type)) {
			name = dbElement.getDetailedTypeRequest().getReportURL().getDefinitionValue();
		} else {
			name = dbElementSummary.getType().getDefinitionValue();
		}
		DetailsHolder holder = new DetailsHolder(name, type,
				dbElement.getDetailedElementID());

		String newType = null;
		// An unknown type leaves newType null, so the holder is returned without children.
		switch (type) {
			case "testcase":
				newType = "step";
				break;
			case "step":
				newType = "request";
				break;
			case "request":
				break;
		}

		if (newType != null) {
			List<DetailedElementChild> dbChildren;
			// newType is only ever assigned string literals, which Java interns, so == picks the
			// step branch exactly when newType is "step".
			if (newType == "step") {
				dbChildren = sortDetailedStepNames(dbElement.getDetailedElementChildList());
			} else {
				dbChildren = dbElement.getDetailedElementChildList();
			}

			for (DetailedElementChild dbChild : dbChildren) {
				holder.addHolder(dbChild.getType().getDefinitionValue(),
						getDetailsHolder(dbChild, newType));
			}
		}

		return holder;
	}

	/**
	 * Lists every execution, highest id first, as (ScenarioExecutionDate, scenario name) pairs,
	 * with no row limit.
	 */
	public ArrayList<Pair<Long, String>> getExecutions() throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			List<UTPScenarioExecution> list = sess
					.createCriteria(UTPScenarioExecution.class)
					.addOrder(Order.desc("scenarioExecutionID")).list();
			ArrayList<Pair<Long, String>> execs = new ArrayList<Pair<Long, String>>();
			for (UTPScenarioExecution exec : list) {
				Pair<Long, String> exe = new Pair<Long, String>(
						exec.getScenarioExecutionDate(),
						exec.getScenarioName().getDefinitionValue());
				execs.add(exe);
			}
			return execs;

		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	/**
	 * Admins see all executions, while any other role, null included, sees only rows whose
	 * scenarioUserName equals the definition made for the user. At most 1000 rows come back, and
	 * with no ORDER BY the database decides which ones.
	 */
	public ArrayList<JSONObject> getExecutionDetails(String username, String role) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			try {
				ArrayList<JSONObject> execs = new ArrayList<JSONObject>();
				StringBuilder queryString = new StringBuilder();
				queryString.append("select ScenarioExecutionDate, ");
				queryString.append("getDefValue(ScenarioName) as ScenarioName, ");
				queryString.append("getDefValue(ScenarioType) as ScenarioType ");
				queryString.append("from UTPScenarioExecution ");
				if (!"admin".equals(role)) {
					queryString.append("where scenarioUserName = :user");
				}
				SQLQuery fromSe = sess.createSQLQuery(queryString.toString())
						.addScalar("ScenarioExecutionDate", new LongType())
						.addScalar("ScenarioName", new StringType())
						.addScalar("ScenarioType", new StringType());
				if (!"admin".equals(role)) {
					// The bound value is what createDBDefinition returns for the user name, not
					// the name itself; getRecentExecutions instead compares getDefValue of the
					// column with the raw name.
					fromSe.setParameter("user", UTPEntitiesGenerator.createDBDefinition(username));
				}
				fromSe.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				fromSe.setMaxResults(1000);
				List list = fromSe.list();
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					Map map = (Map) iterator.next();
					JSONObject jsonConfig = new JSONObject();
					jsonConfig.put("ExecutionTime", map.get("ScenarioExecutionDate"));
					jsonConfig.put("ScenarioName", map.get("ScenarioName"));
					jsonConfig.put("SubType", map.get("ScenarioType"));
					execs.add(jsonConfig);
				}
				return execs;
			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	/**
	 * Returns up to amount executions, newest date first, each with id, date, name, type and path;
	 * non-admin roles see only rows whose resolved user name equals userName. Any exception, a
	 * null role included, is printed and ends the method with whatever rows were copied before it.
	 */
	public ArrayList<JSONObject> getRecentExecutions(String userName, String role, int amount) {
		Session sess = hibernateUtil.openSession();
		ArrayList<JSONObject> execs = new ArrayList<JSONObject>();
		try {
			StringBuilder query = new StringBuilder("Select ScenarioExecutionID, ")
					.append("ScenarioExecutionDate, ")
					.append("getDefValue(ScenarioPath) as ScenarioPath, ")
					.append("getDefValue(ScenarioName) as ScenarioName, ")
					.append("getDefValue(ScenarioType) as ScenarioType ")
					.append("from UTPScenarioExecution ");
			if (!role.equals("admin")) {
				query.append("Where getDefValue(ScenarioUserName) = :userName ");
			}
			query.append("Order by ScenarioExecutionDate Desc");
			// Oracle has no LIMIT clause, so the row count is bounded through rownum
			String limitedQuery;
			if (ifOracle) {
				limitedQuery = "Select * From (" + query + ") Where rownum <=" + amount;
			} else {
				// amount is an int, so it can be pasted into the SQL text without quoting.
				limitedQuery = query + " limit " + amount;
			}
			SQLQuery result = sess.createSQLQuery(limitedQuery)
					.addScalar("ScenarioExecutionID", new IntegerType())
					.addScalar("ScenarioExecutionDate", new LongType())
					.addScalar("ScenarioName", new StringType())
					.addScalar("ScenarioPath", new StringType())
					.addScalar("ScenarioType", new StringType());
			if (!role.equals("admin")) {
				result.setParameter("userName", userName);
			}
			result.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			List listExecs = result.list();

			for (int i = 0; i < listExecs.size(); i++) {
				Map basicInfo = (Map) listExecs.get(i);
				JSONObject jsonConfig = new JSONObject();
				jsonConfig.put("ExecutionID", basicInfo.get("ScenarioExecutionID"));
				jsonConfig.put("ExecutionTime", basicInfo.get("ScenarioExecutionDate"));
				jsonConfig.put("ScenarioName", basicInfo.get("ScenarioName"));
				jsonConfig.put("SubType", basicInfo.get("ScenarioType"));
				jsonConfig.put("ScenarioPath", basicInfo.get("ScenarioPath"));
				execs.add(jsonConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return execs;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return execs;
	}

	/**
	 * Hibernate failures are replaced by an Exception naming the execution key, without the
	 * original exception attached.
	 */
	public String getExecutionName(long executionID) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			UTPScenarioExecution exe = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionID));
			return exe.getScenarioName().getDefinitionValue();
		} catch (HibernateException ex) {
			throw new Exception("Error in getExecutionName: execution "
					+ executionID + " does not exist.");
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * synchronized serialises calls on this generator instance; the lookup returns the scenario
	 * type definition text of the execution.
	 */
	public synchronized String getExecutionScenarioType(long executionID) throws Exception {
		Session sess = hibernateUtil.openSession();
		Transaction tx = null;
		try {
			UTPScenarioExecution exe = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionID));
			return exe.getScenarioType().getDefinitionValue();
		} catch (HibernateException ex) {
			if (tx != null) {
				tx.rollback();
			}
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	/**
	 * Finds the execution that owns the iteration, then asks the database function getConfig for
	 * that execution and parses its text as a JSON object. Oracle needs FROM DUAL to select a
	 * function result, hence the two query strings.
	 */
	public JSONObject getScenarioExecutionDetailsInfo(int iterationID)
			throws Exception {

		Session sess = hibernateUtil.openSession();
		try {
			String result = null;

			SQLQuery qIteration = sess
					.createSQLQuery(
							"SELECT ipe.ScenarioExecution FROM UTPIterationPerExecution ipe WHERE IterationPerExecutionID=:ipe ")
					.addScalar("ScenarioExecution", new LongType());
			qIteration.setParameter("ipe", iterationID);
			qIteration.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			// uniqueResult gives null for an unknown iteration id, which makes the parameter
			// lookup below fail.
			Map dbExecID = (Map) qIteration.uniqueResult();

			String configQuery;
			if (ifOracle) {
				configQuery = "select  getConfig(:executionId) from dual";
			} else {
				configQuery = "select  getConfig(:executionId)";
			}
			result = (String) sess.createSQLQuery(configQuery).setParameter("executionId", dbExecID.get("ScenarioExecution")).uniqueResult();
			return new JSONObject(result);
		} catch (Exception ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Copies the CLOB one character at a time until read returns -1; an empty CLOB yields an empty
	 * string.
	 */
	public static String clobToString(Clob clob) throws IOException,
		SQLException {
		Reader reader = clob.getCharacterStream();
		int c = -1;
		StringBuilder sb = new StringBuilder();
		while ((c = reader.read()) != -1) {
			sb.append((char) c);

		}
		return sb.toString();
	}

	/**
	 * Calls the getResourceOnTime procedure with templates, resource id, a fixed report name and
	 * the millisecond scale, then reads the content row stored under accessor_id = resourceId and
	 * that report name and parses it as a JSON array. Exactly one such row is expected; with none,
	 * the Oracle path hands null to clobToString and the other path gets a null map.
	 */
	public JSONArray getResourceOnTime(int resourceId, String templates, Double msec)
		throws JSONException, IOException, SQLException {
		String jsonString = new String();

		Session sess = hibernateUtil.openSession();
		try {
			Query sp = sess
					.createSQLQuery(" { call getResourceOnTime(:templates,:resource,:reportname,:msecs) } ");
			sp.setParameter("templates", templates);
			sp.setParameter("resource", resourceId);
			sp.setParameter("reportname", "getResourceOnTime");
			sp.setParameter("msecs", msec);
			// executeUpdate only runs the call statement; its update count is not used.
			sp.executeUpdate();
			// Oracle returns the content column as a Clob, read through clobToString; elsewhere
			// the column is mapped as text and arrives as a String.
			if (ifOracle) {
				Query contentQuery = sess
						.createSQLQuery("select content from UTPReportsContainer where accessor_id = :accessor and report = :report");
				contentQuery.setParameter("accessor", resourceId);
				contentQuery.setParameter("report", "getResourceOnTime");

				jsonString = clobToString((Clob) contentQuery.uniqueResult());
			} else {
				SQLQuery contentQuery = sess
						.createSQLQuery("select content from UTPReportsContainer where accessor_id = :accessor and report = :report")
						.addScalar("content", new TextType());
				contentQuery.setParameter("accessor", resourceId);
				contentQuery.setParameter("report", "getResourceOnTime");

				contentQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				Map element = (Map) contentQuery.uniqueResult();

				jsonString = (String) element.get("content");
			}

			return new JSONArray(jsonString);

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Same call-then-read pattern as getResourceOnTime for summary reports: the procedure receives
	 * iteration, summary element, offset, report name and scale, and the row read back is keyed by
	 * iterId and reportName, so reports for one iteration are told apart only by name.
	 */
	public JSONArray getSummary(int iterId, int summaryID, String reportName, int offset, Double msec)
		throws JSONException, IOException, SQLException {
		String jsonString = new String();
		Session sess = hibernateUtil.openSession();
		try {
			Query sp = sess
					.createSQLQuery(" { call getSummary(:iterID,:summaryID,:offset,:report_name,:ms) } ");
			sp.setParameter("iterID", iterId);
			sp.setParameter("summaryID", summaryID);
			sp.setParameter("offset", offset);
			sp.setParameter("report_name", reportName);
			sp.setParameter("ms", msec);
			sp.executeUpdate();
			if (ifOracle) {
				Query contentQuery = sess
						.createSQLQuery("select content from UTPReportsContainer where accessor_id = :accessor and report = :report");
				contentQuery.setParameter("accessor", iterId);
				contentQuery.setParameter("report", reportName);
				jsonString = clobToString((Clob) contentQuery.uniqueResult());
			} else {
				SQLQuery contentQuery = sess
						.createSQLQuery("select content from UTPReportsContainer where accessor_id = :accessor and report = :report")
						.addScalar("content", new TextType());
				contentQuery.setParameter("accessor", iterId);
				contentQuery.setParameter("report", reportName);

				contentQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				Map element = (Map) contentQuery.uniqueResult();

				jsonString = (String) element.get("content");
			}
			return new JSONArray(jsonString);

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Builds a time series of (offset, formatted value) for one summary element and one metric.
	 * Counts come from the success/failure attribute, timings from the Duration attribute divided
	 * by div, and sizes from the Size attribute. A missing element gives an empty list, while an
	 * unknown metric returns null at the first offset that passes the success filter.
	 */
	public ArrayList<Pair<Integer, String>> getResourceOnTime(int resourceId, String resourceType, boolean msec) {
		// With msec false timings are divided by 1000, so an average of 2500 becomes "2.5"; with
		// msec true it stays "2500".
		double div;
		if (msec) {
			div = 1.0;
		} else {
			div = 1000.0;
		}
		ArrayList<Pair<Integer, String>> timeTx = new ArrayList<Pair<Integer, String>>();
		Session sess = hibernateUtil.openSession();
		try {

			SummaryElement dbElement = (SummaryElement) sess.get(
					SummaryElement.class,
					resourceId);
			if (dbElement == null) {
				return timeTx;
			}
			for (ResultOnTime dbRes : dbElement.getResultOnTimeList()) {

				SummaryAttribute dbSuccessAttribute;
				// Offsets without successful executions are skipped for every metric except the counters
				if (!("success".equals(resourceType)
						|| "failureCount".equals(resourceType))) {
					dbSuccessAttribute = UTPEntitiesGenerator.getAttribute(
							dbElement,
							UTPEntitiesGenerator.SuccessFailure,
							dbRes.getOffset());
					// The success/failure attribute must exist at every offset here, since the
					// result of getAttribute is used without a null check.
					if (dbSuccessAttribute.getTypeSuccessFailure().getSuccess() == 0) {
						continue;
					}

				}
				switch (resourceType) {
					case "success":
						dbSuccessAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.SuccessFailure,
								dbRes.getOffset());
						timeTx.add(new Pair<Integer, String>(
								dbRes.getOffset(),
								String.valueOf(dbSuccessAttribute.getTypeSuccessFailure().getSuccess())));
						break;
					case "failureCount":
						SummaryAttribute dbFailureAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.SuccessFailure,
								dbRes.getOffset());
						timeTx.add(new Pair<Integer, String>(
								dbRes.getOffset(),
								String.valueOf(dbFailureAttribute.getTypeSuccessFailure().getFailure())));
						break;
					case "avgDuration":
						SummaryAttribute dbAvgDurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbAvgDurationAttribute != null) {
							// One point per stats row, so an attribute with several stats rows
							// gives several points at the same offset.
							for (SummaryStatsOnTime durationData : dbAvgDurationAttribute
									.getSummaryStatsOnTimeList()) {
								String content = twoDForm.format((durationData
										.getAvg() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "maxDuration":
						SummaryAttribute dbMaxDurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbMaxDurationAttribute != null) {
							for (SummaryStatsOnTime durationData : dbMaxDurationAttribute
									.getSummaryStatsOnTimeList()) {
								String content = twoDForm.format((durationData
										.getMax() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "minDuration":
						SummaryAttribute dbMinDurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbMinDurationAttribute != null) {
							for (SummaryStatsOnTime durationData : dbMinDurationAttribute
									.getSummaryStatsOnTimeList()) {
								String content = twoDForm.format((durationData
										.getMin() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					// duration85 reads P1, duration90 P2 and duration95 P3 of each default
					// percentile row; size90 and size95 below reuse P2 and P3.
					case "duration85":
						SummaryAttribute dbP85DurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbP85DurationAttribute != null) {
							for (DefaultPercentil dbPerc : dbP85DurationAttribute
									.getDefaultPercentilList()) {
								String content = twoDForm.format((dbPerc.getP1() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "duration90":
						SummaryAttribute dbP90DurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbP90DurationAttribute != null) {
							for (DefaultPercentil dbPerc : dbP90DurationAttribute
									.getDefaultPercentilList()) {
								String content = twoDForm.format((dbPerc.getP2() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "duration95":
						SummaryAttribute dbP95DurationAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Duration,
								dbRes.getOffset());
						if (dbP95DurationAttribute != null) {
							for (DefaultPercentil dbPerc : dbP95DurationAttribute
									.getDefaultPercentilList()) {
								String content = twoDForm.format((dbPerc.getP3() / div));
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "avgSize":
						SummaryAttribute dbAvgSizeAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Size,
								dbRes.getOffset());
						if (dbAvgSizeAttribute != null) {
							for (SummaryStatsOnTime sizeData : dbAvgSizeAttribute
									.getSummaryStatsOnTimeList()) {
								// Sizes ignore msec and are always divided by 1000: an average of
								// 2048 becomes "2.05".
								String content = twoDForm.format(sizeData.getAvg() / 1000.0);
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "minSize":
						SummaryAttribute dbMinSizeAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Size,
								dbRes.getOffset());
						if (dbMinSizeAttribute != null) {
							for (SummaryStatsOnTime sizeData : dbMinSizeAttribute
									.getSummaryStatsOnTimeList()) {
								String content = twoDForm.format(sizeData.getMin() / 1000.0);
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "maxSize":
						SummaryAttribute dbMaxSizeAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Size,
								dbRes.getOffset());
						if (dbMaxSizeAttribute != null) {
							for (SummaryStatsOnTime sizeData : dbMaxSizeAttribute
									.getSummaryStatsOnTimeList()) {
								String content = twoDForm.format(sizeData.getMax() / 1000.0);
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "size90":
						SummaryAttribute dbP90SizeAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Size,
								dbRes.getOffset());
						if (dbP90SizeAttribute != null) {
							for (DefaultPercentil dbPerc : dbP90SizeAttribute
									.getDefaultPercentilList()) {
								String content = twoDForm.format(dbPerc.getP2() / 1000.0);
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					case "size95":
						SummaryAttribute dbP95SizeAttribute = UTPEntitiesGenerator.getAttribute(
								dbElement,
								UTPEntitiesGenerator.Size,
								dbRes.getOffset());
						if (dbP95SizeAttribute != null) {
							for (DefaultPercentil dbPerc : dbP95SizeAttribute
									.getDefaultPercentilList()) {
								String content = twoDForm.format(dbPerc.getP3() / 1000.0);
								timeTx.add(new Pair<Integer, String>(
										dbRes.getOffset(), content));
							}
						}
						break;
					// Reached only after the success filter, so an unknown metric still yields an
					// empty list when the element has no offsets or every offset has zero
					// successes.
					default:
						return null;
				}

			}
			return timeTx;
		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Returns named series of (offset, value). With usecaseExecutions, Success and Failures series
	 * of testcase durations by offset come first; then one series per resource found under the
	 * Monitoring, target and template children of the iteration summary.
	 */
	public ArrayList<Pair<String, ArrayList<Pair<Integer, Integer>>>> getResourceUsage(int iterationId, String target,
																		String template, boolean usecaseExecutions)
		throws Exception {

		ArrayList<Pair<String, ArrayList<Pair<Integer, Integer>>>> resourceUsage = new ArrayList<Pair<String, ArrayList<Pair<Integer, Integer>>>>();
		Session sess = hibernateUtil.openSession();

		try {

			UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
					UTPIterationPerExecution.class,
					iterationId);

			if (usecaseExecutions) {

				Criteria cri = sess
						.createCriteria(DetailedTypeTestcase.class)
						.add(Restrictions.eq("iterationPerExecution", dbIteration))
						.addOrder(Order.asc("offset"));

				List<DetailedTypeTestcase> txs = cri.list();
				ArrayList<Pair<Integer, Integer>> success = new ArrayList<Pair<Integer, Integer>>();
				ArrayList<Pair<Integer, Integer>> failures = new ArrayList<Pair<Integer, Integer>>();
				for (DetailedTypeTestcase trx : txs) {
					// The testcase offset becomes x and its stored duration y; the success flag
					// decides which series receives the point.
					int TXOffset = trx.getOffset();
					if (trx.getSuccess()) {
						success.add(new Pair<Integer, Integer>(
								TXOffset,
								trx.getDurationValue()));
					} else {
						failures.add(new Pair<Integer, Integer>(
								TXOffset,
								trx.getDurationValue()));
					}
				}
				resourceUsage.add(new Pair<String, ArrayList<Pair<Integer, Integer>>>(
						"Success", success));
				resourceUsage.add(new Pair<String, ArrayList<Pair<Integer, Integer>>>(
						"Failures", failures));
			}

			SummaryElement dbIterationSummary = dbIteration.getSummary();
			SummaryElement dbMonitoringCache = getChild(
					dbIterationSummary,
					UTPEntitiesGenerator.Monitoring);

			// Target and template names are turned into definitions with createDBDefinition before
			// the lookup, the same way getMonitorTemplates finds the target.
			SummaryElement dbMonitoringTarget = getChild(
					dbMonitoringCache,
					UTPEntitiesGenerator.createDBDefinition(target));
			SummaryElement dbMonitoringTemplate = getChild(
					dbMonitoringTarget,
					UTPEntitiesGenerator.createDBDefinition(template));

			HashMap<String, ArrayList<Pair<Integer, Integer>>> resources = new HashMap<String, ArrayList<Pair<Integer, Integer>>>();
			for (ResultOnTime dbRes : dbMonitoringTemplate.getResultOnTimeList()) {

				for (SummaryAttribute sa : dbRes.getSummaryAttributeList()) {
					String resourceName = sa.getAttributeName().getDefinitionValue();

					if (!resources.containsKey(resourceName)) {
						resources.put(
								resourceName,
								new ArrayList<Pair<Integer, Integer>>());
					}
					ArrayList<Pair<Integer, Integer>> list = resources.get(resourceName);

					// The stored double is truncated to int, so 73.9 becomes 73.
					list.add(new Pair<Integer, Integer>(
							dbRes.getOffset(),
							(int) sa.getTypeDouble().getContent()));

				}
			}

			// Series after Success and Failures follow HashMap iteration order, which is not
			// sorted by resource name.
			for (Map.Entry<String, ArrayList<Pair<Integer, Integer>>> resource : resources
					.entrySet()) {
				resourceUsage.add(new Pair<String, ArrayList<Pair<Integer, Integer>>>(
						resource.getKey(), resource.getValue()));
			}
		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return resourceUsage;

	}

	/**
	 * Lists (iteration id, iteration name) in the order the execution's iteration list holds them.
	 */
	public ArrayList<Pair<Integer, String>> getIterations(long executionId) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			try {

				ArrayList<Pair<Integer, String>> sessions = new ArrayList<Pair<Integer, String>>();
				UTPScenarioExecution dbExecution = (UTPScenarioExecution) sess.get(
						UTPScenarioExecution.class,
						UTPEntitiesGenerator.getScenarioExecutionID(executionId));
				for (UTPIterationPerExecution iter : dbExecution.getUTPIterationPerExecutionList()) {
					Pair<Integer, String> iteration = new Pair<Integer, String>(
							iter.getIterationPerExecutionID(),
							iter.getIterationName().getDefinitionValue());
					sessions.add(iteration);
				}

				return sessions;

			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * For each iteration gives its id, name and the id of its Global summary child, plus a
	 * locations array of name and summary id when the Location child has children; without them
	 * the key is absent rather than empty.
	 */
	public JSONArray getIterationsJSON(long executionID) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			try {
				JSONArray jsonIterations = new JSONArray();

				UTPScenarioExecution dbExe = (UTPScenarioExecution) sess.get(
						UTPScenarioExecution.class,
						UTPEntitiesGenerator.getScenarioExecutionID(executionID));

				for (UTPIterationPerExecution dbIteration : dbExe.getUTPIterationPerExecutionList()) {
					JSONObject jsonIteration = new JSONObject();
					jsonIterations.put(jsonIteration);

					jsonIteration.put("id", dbIteration.getIterationPerExecutionID());
					jsonIteration.put(
							"name",
							dbIteration.getIterationName().getDefinitionValue());
					jsonIteration.put(
							"summaryId",
							(getChild(
									dbIteration.getSummary(),
									UTPEntitiesGenerator.Global)).getSummaryElementID());
					// The Location child must exist even when it has no children, since its child
					// list is read directly.
					List<SummaryChildElement> dbLocations = (getChild(
							dbIteration.getSummary(),
							UTPEntitiesGenerator.Location)).getSummaryChildElementList();

					if (!dbLocations.isEmpty()) {
						JSONArray jsonLocations = new JSONArray();
						jsonIteration.put("locations", jsonLocations);
						for (SummaryChildElement dbLocationsChild : dbLocations) {
							SummaryElement dbLocation = dbLocationsChild.getSummaryElement();
							String locationName = dbLocationsChild.getType().getDefinitionValue();

							JSONObject jsonLocationSummary = new JSONObject();
							jsonLocations.put(jsonLocationSummary);
							jsonLocationSummary.put("name", locationName);
							jsonLocationSummary.put("summaryId", dbLocation.getSummaryElementID());

						}
					}

				}
				return jsonIterations;
			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * One (definition id, value) pair per test node of the execution, so nodes at the same
	 * location repeat it.
	 */
	public ArrayList<Pair<Integer, String>> getLocations(long executionId) throws Exception {

		Session sess = hibernateUtil.openSession();

		try {
			try {
				ArrayList<Pair<Integer, String>> locations = new ArrayList<Pair<Integer, String>>();

				UTPScenarioExecution scenarioExecution = (UTPScenarioExecution) sess.get(
						UTPScenarioExecution.class,
						UTPEntitiesGenerator.getScenarioExecutionID(executionId));
				for (NodePerScenario currentTestNodePerExecution : scenarioExecution
						.getNodePerScenarioList()) {
					Definition dbLocation = currentTestNodePerExecution.getLocation();
					Pair<Integer, String> location = new Pair<Integer, String>(
							dbLocation.getDefinitionID(),
							dbLocation.getDefinitionValue());
					locations.add(location);
				}

				return locations;

			} catch (HibernateException exception) {
				throw exception;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	public String getIterationName(int iterationID) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
					UTPIterationPerExecution.class,
					iterationID);
			return dbIteration.getIterationName().getDefinitionValue();

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Collects the template names under the target's child of the Monitoring element; the set
	 * drops duplicates and keeps no order.
	 */
	public HashSet<String> getMonitorTemplates(int iterationId, String targetName)
		throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			try {

				HashSet<String> templates = new HashSet<String>();

				UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
						UTPIterationPerExecution.class,
						iterationId);
				SummaryElement dbSummary = dbIteration.getSummary();

				SummaryElement dbMonitoringCache = getChild(
						dbSummary,
						UTPEntitiesGenerator.Monitoring);

				SummaryElement dbMonitoring = getChild(
						dbMonitoringCache,
						UTPEntitiesGenerator.createDBDefinition(targetName));

				for (SummaryChildElement target : dbMonitoring.getSummaryChildElementList()) {
					templates.add(target.getType().getDefinitionValue());
				}

				return templates;
			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Names of the children of the iteration's Monitoring summary element, returned after the
	 * session is closed.
	 */
	public HashSet<String> getTargets(int iterationId) throws Exception {
		Session sess = hibernateUtil.openSession();
		HashSet<String> targets = new HashSet<String>();
		try {

			UTPIterationPerExecution iteration = (UTPIterationPerExecution) sess.get(
					UTPIterationPerExecution.class,
					iterationId);
			SummaryElement nodes = getChild(
					iteration.getSummary(),
					UTPEntitiesGenerator.Monitoring);

			for (SummaryChildElement dbChild : nodes.getSummaryChildElementList()) {
				targets.add(dbChild.getType().getDefinitionValue());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return targets;

	}

	/**
	 * Shows the details of one testcase execution from the first iteration of the execution; with
	 * no iterations or no testcase rows it returns an empty list. The criteria has no ordering, so
	 * which row setMaxResults(1) yields is left to the database.
	 */
	public ArrayList<Pair<String, String>> getFirstTransaction(
			long executionId,
			String config,
			String filterFunctional) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			UTPScenarioExecution exe = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionId));
			List<UTPIterationPerExecution> dbIterations = exe.getUTPIterationPerExecutionList();
			if (dbIterations.isEmpty()) {
				return new ArrayList<Pair<String, String>>();
			}
			List<DetailedTypeTestcase> dbExecutionDetails = sess
					.createCriteria(DetailedTypeTestcase.class)
					.add(Restrictions.eq("iterationPerExecution", dbIterations.get(0)))
					.setMaxResults(1).list();

			if (dbExecutionDetails.isEmpty()) {
				return new ArrayList<Pair<String, String>>();
			}
			DetailedTypeTestcase dbTestcaseDetails = dbExecutionDetails.get(0);

			return getTestcaseExecutionDetails(
					dbTestcaseDetails.getDetailedElement(),
					dbTestcaseDetails,
					config,
					filterFunctional);

		} catch (Exception ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	// Script steps are named like "3) name"
	private boolean isScriptNameStep(String stepText) {
		// matches needs the whole text to fit, so "3) open" qualifies while "3)open" and "Step 3)
		// open" do not.
		Pattern replace = Pattern.compile("\\d+\\)\\s.*");
		Matcher matcher = replace.matcher(stepText);

		return matcher.matches();

	}

	/**
	 * Builds the failure report for one iteration at one offset by pairing testcase failures with
	 * the step failures behind them. Failures are gathered as (name, message, count) triples from
	 * the Global/Testcase summary tree, with script-named steps kept apart from ordinary steps.
	 * Pairing needs equal messages and uses up counts on the testcase and the script, so the order
	 * of removal below decides which step is credited to which testcase.
	 */
	public ArrayList<FailureReportEntry> getFailures(int iterationID, int offset) throws Exception {
		Session sess = hibernateUtil.openSession();
		ArrayList<Trio<String, String, Integer>> testcaseFailures = new ArrayList<Trio<String, String, Integer>>();
		ArrayList<Trio<String, String, Integer>> noStepFailures = new ArrayList<Trio<String, String, Integer>>();
		ArrayList<Trio<String, String, Integer>> scriptNames = new ArrayList<Trio<String, String, Integer>>();
		ArrayList<Trio<String, String, Integer>> stepNames = new ArrayList<Trio<String, String, Integer>>();
		try {
			try {

				ArrayList<FailureReportEntry> failures = new ArrayList<FailureReportEntry>();

				UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
						UTPIterationPerExecution.class,
						iterationID);
				SummaryElement dbGlobal = getChild(
						dbIteration.getSummary(),
						UTPEntitiesGenerator.Global);
				SummaryElement testcaseHolder = getChild(dbGlobal, UTPEntitiesGenerator.Testcase);
				Trio<String, String, Integer> newTestcase;
				for (SummaryChildElement dbTestcaseChild : testcaseHolder.getSummaryChildElementList()) {

					SummaryElement dbTestcaseSummary = dbTestcaseChild.getSummaryElement();

					// Failures are visited in message order; getFailInfo supplies the count at
					// this offset, 0 when the offset has no row.
					for (FailSummaryElement tcFailureChild : sortbyFailures(dbTestcaseSummary.getFailSummaryElementList())) {
						String testcaseName = dbTestcaseChild.getType().getDefinitionValue();
						String failure = tcFailureChild.getFailure().getDefinitionValue();
						Integer number = getFailInfo(
								sess,
								tcFailureChild.getSummaryElement(),
								offset).first;

						testcaseFailures.indexOf(testcaseName);
						newTestcase = new Trio<String, String, Integer>(
								testcaseName,
								failure,
								number);
						testcaseFailures.add(newTestcase);
					}
					// Steps are taken in compareNames order, so stepNames lists one testcase's
					// steps numerically and then the next testcase's.
					for (SummaryChildElement dbStepSummaryChild : sortStepNames(dbTestcaseSummary.getSummaryChildElementList())) {
						SummaryElement dbStepSummary = dbStepSummaryChild.getSummaryElement();

						for (FailSummaryElement dbStepFailureChild : sortbyFailures(dbStepSummary.getFailSummaryElementList())) {
							String id = dbStepSummaryChild.getType().getDefinitionValue();
							String message = dbStepFailureChild.getFailure().getDefinitionValue();
							int number = getFailInfo(
									sess,
									dbStepFailureChild.getSummaryElement(),
									offset).first;
							if (isScriptNameStep(id)) {
								scriptNames.add(new Trio<String, String, Integer>(id, message, number));
							} else {
								stepNames.add(new Trio<String, String, Integer>(id, message, number));
							}
						}
					}

				}
				// Script failures without a matching inner step failure are reported on their own
				for (int i = scriptNames.size() - 1; i >= 0; i--) {
					// Walking scriptNames backwards lets remove(i) drop the current entry without
					// shifting any entry still to be visited.
					boolean found = false;
					Trio<String, String, Integer> script = scriptNames.get(i);
					// Any step failure with the same message counts as the script's inner failure;
					// names and counts are not compared here.
					for (Trio<String, String, Integer> e : stepNames) {
						if ((e.second).equals(script.second)) {
							found = true;
							break;
						}
					}
					if (!found) {
						Trio<String, String, Integer> noStep = new Trio<String, String, Integer>(
								script.first,
								script.second,
								script.third);
						noStepFailures.add(noStep);
						scriptNames.remove(i);
						// The first testcase failure with the same message and the same count is
						// consumed; removing it inside the for-each works only because the loop
						// breaks right after.
						for (Trio<String, String, Integer> t : testcaseFailures) {
							if ((t.second).equals(noStep.second) && t.third.equals(noStep.third)) {
								testcaseFailures.remove(t);
								FailureReportEntry entry = new FailureReportEntry(
										t.first,
										noStep.first,
										"<no inner step got executed>",
										noStep.second,
										noStep.third);
								failures.add(entry);
								break;
							}
						}

					}
				}

				// Each pass tries to pair testcase i with the last remaining step of the same
				// message whose count fits. A match keeps i so the leftover is tried again, a
				// leftover of zero removes the testcase and restarts from the end, and no match
				// moves to the previous one. Example: Login fails 5 times on "timeout", steps
				// "open page" 3 and "submit" 2, script "1) login" 5: submit pairs first (Login 3,
				// script 3), then open page (both reach 0 and are removed).
				int i = testcaseFailures.size() - 1;
				while (i >= 0) {
					Trio<String, String, Integer> testcase = testcaseFailures.get(i);

					String testcaseName = testcase.first;
					String testcaseError = testcase.second;
					Integer testcaseNumber = testcase.third;

					boolean matched = false;
					inner: for (int s = stepNames.size() - 1; s >= 0; s--) {
						Trio<String, String, Integer> step = stepNames.get(s);

						String stepName = step.first;
						String stepError = step.second;
						Integer stepNumber = step.third;
						// The step's script is the last script failure with the step's message;
						// the steps it pairs with use up its count, and it is removed once spent.
						int sc = scriptNames.size() - 1;
						while (sc >= 0 && !scriptNames.get(sc).second.equals(stepError)) {
							sc--;
						}
						String scriptName = sc >= 0 ? scriptNames.get(sc).first : null;

						// A step is credited only if its count fits in what the testcase has left;
						// a larger step count stays unpaired and yields no entry.
						if (stepError.equals(testcaseError) && stepNumber <= testcaseNumber) {
							FailureReportEntry entry = new FailureReportEntry(
									testcaseName,
									scriptName,
									stepName,
									stepError,
									stepNumber);
							failures.add(entry);
							stepNames.remove(s);
							if (sc >= 0 && (scriptNames.get(sc).third -= stepNumber) <= 0) {
								scriptNames.remove(sc);
							}
							// Writes the leftover back into the triple, so the next pass over the
							// same i reads the reduced count.
							testcaseFailures.get(i).third = testcaseNumber - stepNumber;
							if (testcaseNumber - stepNumber == 0) {
								testcaseFailures.remove(i);
								i = testcaseFailures.size() - 1;

							}
							matched = true;
							break inner;
						}
					}
					if (!matched) {
						i--;
					}

				}

				// FailureReportEntry's own ordering decides the final order, and each entry is
				// also printed to standard output.
				ArrayList<FailureReportEntry> sortedFailures = new ArrayList<FailureReportEntry>();
				Collections.sort(failures);
				for (FailureReportEntry f : failures) {
					sortedFailures.add(f);
					System.out.println(f.toString());
				}
				return sortedFailures;

			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Length of the leading run of digits: "12) login" gives 2, "login" gives 0.
	 */
	private static int firstDigits(String data) {
		if (data.isEmpty()) {
			return 0;
		}
		int i = 0;
		int size = data.length();
		while (i < size && Character.isDigit(data.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * Natural order for names with numeric prefixes. Two names without leading digits compare as
	 * strings, a name without digits sorts before one with digits, and otherwise the leading
	 * numbers decide, so "2) login" precedes "10) search". Equal numbers skip one separator
	 * character each and compare the rest again: "3.1 a" against "3.2 b" becomes "1 a" against "2
	 * b".
	 */
	public static int compareNames(String restA, String restB) {
		int firstDigitsA = firstDigits(restA);
		int firstDigitsB = firstDigits(restB);

		if (firstDigitsA == 0 && firstDigitsB == 0) {
			return restA.compareTo(restB);
		}
		if (firstDigitsA == 0) {
			return -1;
		}
		if (firstDigitsB == 0) {
			return 1;
		}
		// Leading numbers must fit in an int; a longer digit run makes parseInt throw.
		int firstValueA = Integer.parseInt(restA.substring(0, firstDigitsA));
		int firstValueB = Integer.parseInt(restB.substring(0, firstDigitsB));

		if (firstValueA != firstValueB) {
			return firstValueA - firstValueB;
		}

		// When the numbers tie, each name needs a character after its digits, because the
		// substring starts one position past them.
		return compareNames(
				restA.substring(firstDigitsA + 1),
				restB.substring(firstDigitsB + 1));
	}

	/**
	 * Returns a sorted copy and leaves the input untouched; Collections.sort is stable, so names
	 * that compare equal keep their original order.
	 */
	List<SummaryChildElement> sortStepNames(Collection<SummaryChildElement> data) {

		List<SummaryChildElement> a = new ArrayList<SummaryChildElement>(data);
		Collections.sort(a, new Comparator<SummaryChildElement>() {
			@Override
			public int compare(SummaryChildElement a, SummaryChildElement b) {
				return (compareNames(a.getType().getDefinitionValue(), b.getType().getDefinitionValue()));
			}
		});

		return a;
	}

	/**
	 * Sorted copy ordered alphabetically by failure message, the order getFailures visits failures
	 * in.
	 */
	List<FailSummaryElement> sortbyFailures(Collection<FailSummaryElement> data) {
		List<FailSummaryElement> a = new ArrayList<FailSummaryElement>(data);
		Collections.sort(a, new Comparator<FailSummaryElement>() {
			@Override
			public int compare(FailSummaryElement a, FailSummaryElement b) {
				return (a.getFailure().getDefinitionValue().compareTo(b.getFailure().getDefinitionValue()));
			}
		});

		return a;
	}

	/**
	 * Same ordering as sortStepNames for detailed-tree links; used for steps in getDetailsHolder
	 * and getIntegration.
	 */
	List<DetailedElementChild> sortDetailedStepNames(Collection<DetailedElementChild> data) {

		List<DetailedElementChild> a = new ArrayList<DetailedElementChild>(data);
		Collections.sort(a, new Comparator<DetailedElementChild>() {
			@Override
			public int compare(DetailedElementChild a, DetailedElementChild b) {
				return compareNames(a.getType().getDefinitionValue(), b.getType().getDefinitionValue());
			}
		});

		return a;
	}

	/**
	 * Returns (failure count, average time per failure truncated to int) for a failure summary at
	 * one offset, or (0, 0) when that offset has no row. Example: 4 failures with total 10.0 give
	 * (4, 2). uniqueResult throws if the element has more than one row at the offset.
	 */
	private Pair<Integer, Integer> getFailInfo(Session sess, SummaryElement tcFailure, int offset) {
		ResultOnTime result = (ResultOnTime) sess
				.createCriteria(ResultOnTime.class)
				.add(Restrictions.eq("offset", offset))
				.add(Restrictions.eq("summaryElement", tcFailure))
				.uniqueResult();
		if (result == null) {
			return new Pair(0, 0);
		}
		int count = 0;
		double avgSize = 0;
		SummaryAttribute dbFailures = UTPEntitiesGenerator.getAttribute(
				result,
				UTPEntitiesGenerator.Failures);
		if (dbFailures != null) {
			TypeInt dbTotalFails = dbFailures.getTypeInt();
			TypeDouble dbTotalTime = dbFailures.getTypeDouble();
			count = dbTotalFails.getContent();
			// A zero count gives an average of 0 instead of dividing.
			avgSize = (count == 0) ? 0 : (dbTotalTime.getContent() / count);
		}

		return new Pair(count, (int) avgSize);
	}

	/**
	 * Makes plain text displayable in HTML. The < and > replacements run before the newline one,
	 * so the <br/> tags added last survive: "a <b>\n" becomes "a&nbsp;&lt;b&gt;<br/>". Ampersands
	 * are left as they are.
	 */
	private String format(String content) {
		return content.replace(" ", "&nbsp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}

	/**
	 * URL-encodes a value for the report links; null passes through and is then concatenated as
	 * the text "null". Every Java runtime must support UTF-8, so the catch only converts the
	 * checked exception.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Detail view of one testcase execution given its DetailedElement id, built by
	 * getTestcaseExecutionDetails from that element and its testcase data.
	 */
	public ArrayList<Pair<String, String>> getTransaction(
			int dbTestcaseId,
			String config,
			String filterFunctional) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			DetailedElement dbTestcase = (DetailedElement) sess.get(
					DetailedElement.class,
					dbTestcaseId);

			return getTestcaseExecutionDetails(
					dbTestcase,
					dbTestcase.getDetailedTypeTestcase(),
					config,
					filterFunctional);

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Plain testcase fields without steps, requests or integrations; Output and Error are returned
	 * as stored, without HTML escaping.
	 */
	public ArrayList<Pair<String, String>> getTestCaseDetail(int dbTestcaseId, String config) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {

			DetailedElement dbTestcase = (DetailedElement) sess.get(
					DetailedElement.class,
					dbTestcaseId);

			return getTestcaseDetails(
					dbTestcase,
					dbTestcase.getDetailedTypeTestcase());

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * All testcase executions of the execution, iteration by iteration and highest offset first
	 * within each; unlike getLastestTestcaseExecutions it leaves type unset.
	 */
	public ArrayList<TestcaseExecutionInfo> getTestcaseExecutions(long executionId) {
		Session sess = hibernateUtil.openSession();
		ArrayList<TestcaseExecutionInfo> allTestcases = new ArrayList<TestcaseExecutionInfo>();
		try {
			UTPScenarioExecution dbExecution = (UTPScenarioExecution) sess.get(
					UTPScenarioExecution.class,
					UTPEntitiesGenerator.getScenarioExecutionID(executionId));

			for (UTPIterationPerExecution dbIteration : dbExecution.getUTPIterationPerExecutionList()) {

				List<DetailedTypeTestcase> testcaseExecutions = sess
						.createCriteria(DetailedTypeTestcase.class)
						.add(Restrictions.eq("iterationPerExecution", dbIteration))
						.addOrder(Order.desc("offset"))
						.list();

				for (DetailedTypeTestcase testcaseExecution : testcaseExecutions) {
					DetailedElement dbTestcase = testcaseExecution.getDetailedElement();

					TestcaseExecutionInfo testcaseInfo = new TestcaseExecutionInfo();
					testcaseInfo.testcaseExecutionId = dbTestcase.getDetailedElementID();
					testcaseInfo.duration = testcaseExecution.getDurationValue();
					testcaseInfo.success = testcaseExecution.getSuccess();
					testcaseInfo.testcase = dbTestcase.getDetailedElementChild().getType().getDefinitionValue();
					testcaseInfo.node = testcaseExecution.getNodeDefinition().getName();
					allTestcases.add(testcaseInfo);

				}

			}

			return allTestcases;

		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * At most total testcase executions of one iteration, highest offset first; the result list is
	 * presized to total.
	 */
	public ArrayList<TestcaseExecutionInfo> getLastestTestcaseExecutions(int iteration, int total) {
		Session sess = hibernateUtil.openSession();

		try {
			try {
				UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
						UTPIterationPerExecution.class,
						iteration);

				List<DetailedTypeTestcase> testcaseExecutions = sess
						.createCriteria(DetailedTypeTestcase.class)
						.add(Restrictions.eq("iterationPerExecution", dbIteration))
						.addOrder(Order.desc("offset"))
						.setMaxResults(total)
						.list();

				ArrayList<TestcaseExecutionInfo> iter = new ArrayList<TestcaseExecutionInfo>(total);

				for (DetailedTypeTestcase testcaseExecution : testcaseExecutions) {
					DetailedElement dbTestcase = testcaseExecution.getDetailedElement();

					TestcaseExecutionInfo transaction = new TestcaseExecutionInfo();
					transaction.testcaseExecutionId = dbTestcase.getDetailedElementID();
					transaction.duration = testcaseExecution.getDurationValue();
					transaction.success = testcaseExecution.getSuccess();
					transaction.testcase = dbTestcase.getDetailedElementChild().getType().getDefinitionValue();
					transaction.node = testcaseExecution.getNodeDefinition().getName();
					transaction.type = testcaseExecution.getType();
					iter.add(transaction);

				}
				return iter;

			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Timing breakdown used as the label of a request row; requests without detailed timing get an
	 * empty label.
	 */
	private String getDurationDetails(DetailedTypeRequest dbRequest) {
		if (dbRequest.getDetailedTime()) {
			DetailedDuration dbDD = dbRequest.getDetailedDuration();
			return "Connecting: " + dbDD.getConnecting() + "ms<br/>" +
					"Sending: " + dbDD.getSending() + "ms<br/>" +
					"Waiting: " + dbDD.getWaiting() + "ms<br/>" +
					"Receiving: " + dbDD.getReceiving() + "ms";
		}
		return "";
	}

	/**
	 * Produces the ordered (label, value) rows of a testcase detail page: the testcase fields, its
	 * integrations, then per step a "Step n - d ms" row, the step's integrations and, when
	 * filterFunctional allows, one HTML row per request followed by that request's integrations.
	 * Callers read the list in order, so the sequence of add calls is the page layout.
	 */
	private ArrayList<Pair<String, String>> getTestcaseExecutionDetails(
			DetailedElement dbTestcase,
			DetailedTypeTestcase dbTestcaseDetails,
			String config,
			String filterFunctional) throws Exception {

		ArrayList<Pair<String, String>> testcaseExecution = new ArrayList<Pair<String, String>>();

		ArrayList<Pair<String, String>> testcasesInfo = getTestcaseDetails(
				dbTestcase,
				dbTestcaseDetails);

		for (int i = 0; i < testcasesInfo.size(); i++) {
			Pair<String, String> element = testcasesInfo.get(i);
			// Output and Error text is escaped for HTML; the other fields are shown as stored.
			if (element.first.equalsIgnoreCase("Error") || element.first.equalsIgnoreCase("Output")) {
				element.second = format(element.second);
			}
			testcaseExecution.add(element);
		}

		addIntegrations(dbTestcase, testcaseExecution, config);

		// Steps are numbered from 1 in stored order, not in compareNames order.
		int position = 0;
		for (DetailedElementChild dbStepChild : dbTestcase.getDetailedElementChildList()) {
			DetailedElement dbStep = dbStepChild.getDetailedElement();
			DetailedTypeStep dbStepDetails = dbStep.getDetailedTypeStep();

			testcaseExecution.add(new Pair<String, String>(
					"Step " + (++position)
					+ " - "
					+ dbStepDetails.getDurationValue()
					+ " ms",
					dbStepChild.getType().getDefinitionValue()));

			addIntegrations(dbStep, testcaseExecution, config);

			// Only "default", "request" and "details" list requests; any other filter stops after
			// the step rows, and filterFunctional must not be null.
			if (!(filterFunctional.equals("default")
					|| filterFunctional.equals("request") || filterFunctional
					.equals("details"))) {
				continue;
			}

			for (DetailedElementChild dbRequestChild : dbStep.getDetailedElementChildList()) {

				String requestBody = "";
				String requestHeaders = "";
				String body = "";
				String headers = "";
				String requestDetails = "";

				DetailedElement dbRequest = dbRequestChild.getDetailedElement();
				DetailedTypeRequest dbRequestDetails = dbRequest.getDetailedTypeRequest();

				String responseCode = "";
				// A response code of -1 is shown as a connection reset instead of a number.
				if (dbRequestDetails.getResponseCode() != -1) {
					responseCode = "Response Code: " + dbRequestDetails.getResponseCode() + "\n";
				} else {
					responseCode = "Connection reset\n";
				}

				// Only "default" and "details" add the response code and headers text; "request"
				// lists bare links.
				if (filterFunctional.equals("default")
						|| filterFunctional.equals("details")) {
					requestDetails = new String(
							UTPEntitiesGenerator.getData(
									dbRequestDetails.getHeadersType().charValue(),
									dbRequest,
									UTPEntitiesGenerator.Headers));
					requestDetails = format(responseCode + requestDetails);
				}

				// A body type code of 'n' means no body section; any other code tells getData
				// where to read the bytes, and the text is HTML-escaped before it is wrapped.
				if (dbRequestDetails.getRequestBody() != null
						&& (dbRequestDetails.getRequestBody().charValue() != 'n')) {
					if (dbRequestDetails.getRequestBody().equals("")) {
						body = "[EmptyString]";
					} else {
						body = new String(
								UTPEntitiesGenerator.getData(
										dbRequestDetails.getRequestBody().charValue(),
										dbRequest,
										UTPEntitiesGenerator.RequestBody));
					}

					if (!"".equals(body)) {
						body = StringEscapeUtils.escapeHtml4(body);
						requestBody = "<br />Request body:<br /><code>" + body + "</code>";

					}

				}

				// Headers follow the body's rule: code 'n' hides them, any other code is read
				// through getData and escaped.
				if (dbRequestDetails.getRequestHeaders().charValue() != ('n')) {
					if (dbRequestDetails.getRequestHeaders().equals("")) {
						headers = "[EmptyString]";
					} else {
						headers = new String(
								UTPEntitiesGenerator.getData(
										dbRequestDetails.getRequestHeaders().charValue(),
										dbRequest,
										UTPEntitiesGenerator.RequestHeaders));

					}
					if (headers != "") {
						requestHeaders = "<br>Request headers: " + StringEscapeUtils.escapeHtml4(headers);
					}

				}

				// The label is the timing breakdown and the value a link to the getRequest
				// endpoint carrying the encoded config and the request id, followed by the
				// indented details.
				testcaseExecution.add(new Pair<String, String>(
						getDurationDetails(dbRequestDetails),
						"<a href='/PeldariaServer/rest/reports/getRequest?config=" + encodeQueryValue(config) + "&requestId="
						+ dbRequest.getDetailedElementID()
						+ "'>"
						+ format(dbRequestChild.getType().getDefinitionValue())
						+ "</a><br><div style=\"margin-left:60px\">"
						+ requestDetails + requestHeaders + requestBody
						+ "</div>"));

				addIntegrations(dbRequest, testcaseExecution, config);

			}
		}

		return testcaseExecution;
	}

	/**
	 * Turns every request of a testcase execution into a HAR-style entry holding request URL, HTTP
	 * version, headers parsed from the stored headers text, and status. Each entry also gets a
	 * random data file name, listed as a "File" header and passed with the response bytes to
	 * HarHolder.
	 */
	public ArrayList<HarHolder> getHarFromTestCaseExecution(int dbTestcaseId) throws Exception {
		ArrayList<HarHolder> lstHar = new ArrayList<HarHolder>();
		Session sess = hibernateUtil.openSession();
		try {
			DetailedElement dbTestcase = (DetailedElement) sess.get(DetailedElement.class, dbTestcaseId);
			for (DetailedElementChild dbStepChild : dbTestcase.getDetailedElementChildList()) {
				DetailedElement dbStep = dbStepChild.getDetailedElement();
				for (DetailedElementChild dbRequestChild : dbStep.getDetailedElementChildList()) {
					JSONObject jsonChild = new JSONObject();
					JSONObject jsonCurrentResponse = new JSONObject();
					JSONObject jsonCurrentRequest = new JSONObject();
					jsonChild.put("request", jsonCurrentRequest);
					jsonChild.put("response", jsonCurrentResponse);
					DetailedElement dbRequest = dbRequestChild.getDetailedElement();
					DetailedTypeRequest dbRequestDetails = dbRequest.getDetailedTypeRequest();
					String httpVersion = "";
					String strHeaders = new String(UTPEntitiesGenerator.getData(dbRequestDetails.getHeadersType().charValue(), dbRequest, UTPEntitiesGenerator.Headers));
					// Status lines starting with HTTP/ give the version; other lines holding a
					// ':' become headers, split at the first one, so values may hold colons.
					String headers[] = strHeaders.split("\n");
					JSONArray jsonCurrentHeaders = new JSONArray();
					for (String header : headers) {
						if (header.startsWith("HTTP/")) {
							// A status line such as "HTTP/1.1 200 OK" yields "HTTP/1.1"; if
							// several appear, the last one wins.
							httpVersion = header.split(" ")[0].trim();
						} else {
							header = header.trim();
							String[] values = header.split(":", 2);
							if (values.length == 2) {
								JSONObject jsonHeader = new JSONObject();
								jsonHeader.put("name", values[0].trim());
								jsonHeader.put("value", values[1].trim());
								jsonCurrentHeaders.put(jsonHeader);
							}

						}
					}
					// The URL goes through format, so spaces and angle brackets arrive
					// HTML-escaped.
					jsonCurrentRequest.put("url", format(dbRequestChild.getType().getDefinitionValue()));
					jsonCurrentRequest.put("httpVersion", httpVersion);
					// The name is "data", the 32 hex digits of a random UUID without dashes, and
					// ".dat", so each entry gets a name of its own.
					String fileName = "data" + UUID.randomUUID().toString().replace("-", "") + ".dat";
					JSONObject jsonHeader = new JSONObject();
					jsonHeader.put("name", "File");
					jsonHeader.put("value", fileName);
					jsonCurrentHeaders.put(jsonHeader);

					jsonCurrentResponse.put("headers", jsonCurrentHeaders);
					jsonCurrentResponse.put("status", dbRequestDetails.getResponseCode());
					jsonCurrentResponse.put("httpVersion", httpVersion);
					// The response bytes are fetched with the request-type code as their storage
					// code.
					lstHar.add(new HarHolder(dbRequest.getDetailedElementID().intValue(), jsonChild, fileName,
							UTPEntitiesGenerator.getData(dbRequestDetails.getRequestType().charValue(), dbRequest, UTPEntitiesGenerator.Response)));
				}
			}
		} catch (HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
		return lstHar;

	}

	/**
	 * Appends rows for every custom attribute of an element: "Integration" with its name,
	 * name-IntegrationType and name-Id, then rows that depend on the type. Unknown types get only
	 * those three rows.
	 */
	private void addIntegrations(
			DetailedElement dbElement,
			ArrayList<Pair<String, String>> transaction,
			String config) {
		for (CustomDetailedAttribute dbCustDetailsChild : dbElement.getCustomDetailedAttributeList()) {
			DetailedElementAttribute dea = dbCustDetailsChild.getDetailedElementAttribute();
			String integrationName = dbCustDetailsChild.getType().getDefinitionValue();
			String integrationType = dea.getAttributeName().getDefinitionValue();
			int integrationId = dea.getDetailedElementAttributeID();
			transaction.add(new Pair<String, String>(
					"Integration",
					integrationName));
			transaction.add(new Pair<String, String>(
					integrationName + "-IntegrationType",
					integrationType));
			transaction.add(new Pair<String, String>(
					integrationName + "-Id", integrationId
					+ ""));

			switch (integrationType) {
				case "String":
					// String and Integer integrations both show the definition value as text.
					transaction.add(new Pair<String, String>(
							integrationName,
							dea.getDetailedTypeDefinition().getDefinition().getDefinitionValue()));
					break;
				case "Integer":
					transaction.add(new Pair<String, String>(
							integrationName,
							dea.getDetailedTypeDefinition().getDefinition().getDefinitionValue()));
					break;
				case "StringArray":
					// A StringArray gets a row with an empty value, then one row per item with an
					// empty label.
					transaction.add(new Pair<String, String>(
							integrationName, ""));
					for (DetailedTypeStringArray a : dea.getDetailedTypeStringArrayList()) {
						transaction.add(new Pair<String, String>(
								"", a.getContent().getDefinitionValue()));
					}
					break;

				case "PNG":

					// Each blob type adds a name-BlobType row with the storage code, then markup
					// whose link passes that code, the encoded content type, the encoded config
					// and the attribute id to the getData endpoint.
					char pngBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							pngBlobType + ""));

					transaction
							.add(new Pair<String, String>(
									integrationName,
									"<img src='/PeldariaServer/rest/reports/getData?type=" + pngBlobType
									+ "&contentType=image%2Fpng&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "' alt='Peldaria' / >"));
					break;

				case "JPEG":

					char jpegBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<>(
							integrationName + "-BlobType",
							jpegBlobType + ""));

					transaction
							.add(new Pair<>(integrationName,
									"<img src='/PeldariaServer/rest/reports/getData?type=" + jpegBlobType
									+ "&contentType=image%2Fjpeg&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "' alt='Peldaria' / >"));
					break;

				case "MP4":
					char videoBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							videoBlobType + ""));
					transaction
							.add(new Pair<String, String>(
									integrationName,
									"<video  controls > <source  src='/PeldariaServer/rest/reports/getData?type="
									+ videoBlobType
									+ "&contentType=video%2Fmp4&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "'> type='video/mp4'></video>"));

					break;
				case "TEXT":
					char textBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							textBlobType + ""));
					transaction
							.add(new Pair<String, String>(
									integrationName,
									" <a  href='/PeldariaServer/rest/reports/getData?type="
									+ textBlobType
									+ "&contentType=text%2Fplain&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "'"
									+ ">Text Integration</a>"));
					break;
				case "Html":
					char htmlBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							htmlBlobType + ""));
					transaction
							.add(new Pair<String, String>(
									integrationName,
									" <a  href='/PeldariaServer/rest/reports/getData?type="
									+ htmlBlobType
									+ "&contentType=text%2Fhtml&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "'"
									+ ">Html Integration</a>"));
					break;
				// DS data is served with the text/xml content type.
				case "DS":
					char dsBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							dsBlobType + ""));
					transaction
							.add(new Pair<String, String>(
									integrationName,
									" <a  href='/PeldariaServer/rest/reports/getData?type="
									+ dsBlobType
									+ "&contentType=text%2Fxml&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "'"
									+ ">TestDesigner Integration</a>"));
					break;
				case "ZIP":

					char zipBlobType = dea.getDetailedTypeCharacter().getContent();
					transaction.add(new Pair<String, String>(
							integrationName + "-BlobType",
							zipBlobType + ""));

					transaction
							.add(new Pair<String, String>(
									integrationName,
									" <a  href='/PeldariaServer/rest/reports/getData?type="
									+ zipBlobType
									+ "&contentType=application%2Fzip&config="
									+ encodeQueryValue(config)
									+ "&dataId="
									+ integrationId
									+ "'"
									+ ">Zip Integration</a>"));
					break;

			}

		}

	}

	/**
	 * Runs one getSummary call with fixed arguments on a generator built without configuration and
	 * prints the resulting JSON.
	 */
	public static void main(String args[]) throws Exception {

		PeldariaReportGenerator generator = new PeldariaReportGenerator();
		JSONArray orderSteps = generator.getSummary(-1107815757, 558, "iterationSummary", 23, 1000.0);
		System.out.println("orderSteps => " + orderSteps.toString());
	}

	/**
	 * Collects, across the iteration's testcase executions in offset order, every value of the
	 * named integration with the set of request names it appeared on. The result lists (value,
	 * request names) pairs in first-seen order.
	 */
	public ArrayList<Pair<String, HashSet<String>>> getIntegration(int dbIterationId, String integration)
		throws Exception {
		Session sess = hibernateUtil.openSession();

		try {
			try {

				ArrayList<Pair<String, HashSet<String>>> integrationDetails = new ArrayList<Pair<String, HashSet<String>>>();

				UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(
						UTPIterationPerExecution.class,
						dbIterationId);

				Criteria cri = sess
						.createCriteria(DetailedTypeTestcase.class)
						.add(Restrictions.eq("iterationPerExecution", dbIteration))
						.addOrder(Order.asc("offset"));

				List<DetailedTypeTestcase> txs = cri.list();

				for (DetailedTypeTestcase trx : txs) {
					ArrayList<Pair<String, String>> integrationArrayList = getIntegration(
							trx.getDetailedElement(),
							integration);
					for (Pair<String, String> integrationElement : integrationArrayList) {
						String vulnerabilityList = integrationElement.first;
						String requestUrl = integrationElement.second;
						boolean found = false;
						int index = 0;
						for (Pair<String, HashSet<String>> pair : integrationDetails) {
							if (pair.first.equals(vulnerabilityList)) {
								found = true;
								break;
							}
							index++;
						}
						// When no pair matches, index has run to the list size, which is exactly
						// where the new pair lands, so get(index) finds the pair either way.
						if (!found) {
							integrationDetails
									.add(new Pair<String, HashSet<String>>(
											vulnerabilityList,
											new HashSet<String>()));
						}
						HashSet<String> elements = integrationDetails.get(index).second;
						elements.add(requestUrl);

					}
				}
				return integrationDetails;
			} catch (HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Returns (value, request name) pairs for custom attributes whose type name equals
	 * integration, visiting steps in compareNames order. Only "String" and "StringArray"
	 * attributes contribute, a StringArray giving one pair per item.
	 */
	private ArrayList<Pair<String, String>> getIntegration(DetailedElement dbTestcase, String integration)
		throws Exception {

		ArrayList<Pair<String, String>> integrations = new ArrayList<Pair<String, String>>();
		List<DetailedElementChild> steps = dbTestcase.getDetailedElementChildList();
		for (DetailedElementChild dbStepChild : sortDetailedStepNames(steps)) {
			DetailedElement dbStep = dbStepChild.getDetailedElement();

			for (DetailedElementChild dbRequestChild : dbStep.getDetailedElementChildList()) {
				DetailedElement dbRequest = dbRequestChild.getDetailedElement();

				for (CustomDetailedAttribute dbCustDetailsChild : dbRequest.getCustomDetailedAttributeList()) {
					String integrationType = dbCustDetailsChild.getType().getDefinitionValue();
					if (integration.equals(integrationType)) {
						String integrationArgs = dbCustDetailsChild
								.getDetailedElementAttribute()
								.getAttributeName()
								.getDefinitionValue();
						switch (integrationArgs) {
							case "String":
								integrations.add(new Pair(
										dbCustDetailsChild
										.getDetailedElementAttribute()
										.getDetailedTypeDefinition()
										.getDefinition()
										.getDefinitionValue(),
										dbRequestChild.getType().getDefinitionValue()));
								break;

							case "StringArray":
								for (DetailedTypeStringArray a : dbCustDetailsChild.getDetailedElementAttribute().getDetailedTypeStringArrayList()) {
									integrations.add(new Pair(a.getContent().getDefinitionValue(), dbRequestChild.getType().getDefinitionValue()));
								}
								break;
						}
					}
				}
			}
		}

		return integrations;

	}

	/**
	 * Anchor id of a summary element. Any failure, a missing element included, is replaced by an
	 * Exception with no message or cause.
	 */
	public int getAnchor(int resource) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			SummaryElement element = (SummaryElement) sess.get(SummaryElement.class, resource);
			return element.getAnchor().getAnchorID();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			hibernateUtil.closeSession(sess);
		}

	}

	/**
	 * Lists the custom-data definitions of the resource's anchor as one single-key object each,
	 * label mapped to the definition type as text. getAnchor opens a second session while this one
	 * is still open.
	 */
	public JSONArray getCustomData(int resource) throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONArray array = new JSONArray();
		try {
			try {
				int anchor = getAnchor(resource);

				SQLQuery query = sess
						.createSQLQuery("select defType,defLabel from vListCD where Anchor = :a")
						.addScalar("defType", new IntegerType())
						.addScalar("defLabel", new StringType());

				query.setParameter("a", anchor);
				query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
				Iterator result = query.list().iterator();
				while (result.hasNext()) {
					Map element = (Map) result.next();
					JSONObject object = new JSONObject();
					// Label and type are both read with toString, so a null column makes the whole
					// call end in a bare Exception.
					object.put(element.get("defLabel").toString(), element.get("defType").toString());
					array.put(object);
				}
				return array;
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Produces chart points for one custom-data attribute: the Global summary element for anchor
	 * and attribute, its operations from vOperationCD, and for each operation the value rows from
	 * vValuesCD. Each row becomes one object whose keys are built from the operation name,
	 * matching the axis names getConfigurationsCustomData hands out.
	 */
	public JSONArray getCustomDataProvider(int resource, int customData)
		throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONArray array = new JSONArray();
		try {
			try {
				int anchor = getAnchor(resource);

				SQLQuery query = sess
						.createSQLQuery("select SummaryElement from vElementCD where Anchor=:a and AttributeName=:cd and OriginLocation='Global'")
						.addScalar("SummaryElement", new IntegerType());

				query.setParameter("a", anchor);
				query.setParameter("cd", customData);
				query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

				Map eSummary = ((Map) query.uniqueResult());
				int summaryElement = ((Integer) eSummary.get("SummaryElement"))
						.intValue();

				SQLQuery qOperation = sess
						.createSQLQuery("select Type,Operation from vOperationCD where SummaryElement=:se")
						.addScalar("Type", new IntegerType())
						.addScalar("Operation", new StringType());
				qOperation.setParameter("se", summaryElement);
				qOperation.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

				Iterator operations = qOperation.list().iterator();

				while (operations.hasNext()) {

					Map eOperation = ((Map) operations.next());
					String valOp = (String) eOperation.get("Operation");

					SQLQuery qValues = sess
							.createSQLQuery("select offset,operation,Count,valueLabel from vValuesCD where SummaryElement=:se and operation=:op and defkey=:dfk")
							.addScalar("offset", new IntegerType())
							.addScalar("operation", new StringType())
							.addScalar("Count", new IntegerType())
							.addScalar("valueLabel", new StringType());

					qValues.setParameter("se", summaryElement);
					qValues.setParameter("op", valOp);
					qValues.setParameter("dfk", customData);

					// No result transformer is set, so each row is an Object[] in addScalar order:
					// offset, operation, Count, valueLabel.
					List<Object> listValues = qValues.list();
					Iterator itrValues = listValues.iterator();
					while (itrValues.hasNext()) {
						Object[] eValue = (Object[]) itrValues.next();
						JSONObject object = new JSONObject();
						// Example: operation "sum" at offset 12 with count 7 gives {"sumX": 12,
						// "sumY": 7, "Title": "sum"}.
						object.put(
								String.valueOf(eValue[1]) + "X",
								Integer.parseInt(String.valueOf(eValue[0])));
						object.put(
								String.valueOf(eValue[1]) + "Y",
								Integer.parseInt(String.valueOf(eValue[2])));
						object.put("Title", String.valueOf(eValue[1]));
						array.put(object);

					}

				}

				return array;
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Describes the axes for the data getCustomDataProvider returns: one object per distinct
	 * operation name with X_Axis, Y_Axis and Title keys. Only the first Global summary element is
	 * used, and an empty result makes next() throw, which surfaces as a bare Exception.
	 */
	public JSONArray getConfigurationsCustomData(int resource, int customData)
		throws Exception {
		Session sess = hibernateUtil.openSession();
		JSONArray array = new JSONArray();

		try {
			try {
				int anchor = getAnchor(resource);
				List<String> listDistincAxis = new LinkedList<String>();
				SQLQuery query = sess
						.createSQLQuery("select SummaryElement from vElementCD where Anchor=:a and AttributeName=:cd and OriginLocation='Global'")
						.addScalar("SummaryElement", new IntegerType());

				query.setParameter("a", anchor);
				query.setParameter("cd", customData);
				query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

				Iterator sElements = query.list().iterator();

				Map eSummary = ((Map) sElements.next());

				int summaryElement = ((Integer) eSummary.get("SummaryElement")).intValue();

				SQLQuery qOperation = sess
						.createSQLQuery("select Type,Operation from vOperationCD where SummaryElement=:se")
						.addScalar("Type", new IntegerType())
						.addScalar("Operation", new StringType());
				qOperation.setParameter("se", summaryElement);
				qOperation.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

				Iterator operations = qOperation.list().iterator();

				while (operations.hasNext()) {

					Map eOperation = ((Map) operations.next());
					((Integer) eOperation.get("Type")).intValue();
					String valOp = (String) eOperation.get("Operation");

					SQLQuery qValues = sess
							.createSQLQuery("select offset,operation,Count,valueLabel from vValuesCD where SummaryElement=:se and operation=:op and defkey=:dfk")
							.addScalar("offset", new IntegerType())
							.addScalar("operation", new StringType())
							.addScalar("Count", new IntegerType())
							.addScalar("valueLabel", new StringType());

					qValues.setParameter("se", summaryElement);
					qValues.setParameter("op", valOp);
					qValues.setParameter("dfk", customData);

					List<Object> listOperations = qValues.list();
					Iterator itrValues = listOperations.iterator();
					while (itrValues.hasNext()) {
						Object[] eValue = (Object[]) itrValues.next();
						String nameAxis = (String) eValue[1];
						// Both branches add the same descriptor; listDistincAxis only keeps each
						// operation name to a single entry.
						if (listDistincAxis.isEmpty()) {

							JSONObject object = new JSONObject();
							object.put(
									"X_Axis",
									eValue[1] + "X");
							object.put(
									"Y_Axis",
									eValue[1] + "Y");
							object.put(
									"Title",
									eValue[1]);
							array.put(object);

							listDistincAxis.add(nameAxis);

						} else if (!listDistincAxis.contains(nameAxis)) {
							JSONObject object = new JSONObject();
							object.put(
									"X_Axis",
									nameAxis + "X");
							object.put(
									"Y_Axis",
									nameAxis + "Y");
							object.put(
									"Title", nameAxis);
							array.put(object);
							listDistincAxis.add(nameAxis);
						}

					}
				}
				return array;
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception();
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Seven rows in fixed order: Success, Offset, Testcase, Duration, Output, Error and the node
	 * URL as Location. Output and Error bytes are fetched with their own storage codes and decoded
	 * with the default charset; getTestcaseExecutionDetails depends on the "Output" and "Error"
	 * labels.
	 */
	public ArrayList<Pair<String, String>> getTestcaseDetails(
			DetailedElement dbTestcase,
			DetailedTypeTestcase testcaseDetail) {
		ArrayList<Pair<String, String>> testcaseInfo = new ArrayList<Pair<String, String>>();
		testcaseInfo.add(new Pair<String, String>(
				"Success",
				testcaseDetail.getSuccess() + ""));
		testcaseInfo.add(new Pair<String, String>(
				"Offset",
				testcaseDetail.getOffset() + ""));
		testcaseInfo.add(new Pair<String, String>(
				"Testcase",
				dbTestcase.getDetailedElementChild().getType().getDefinitionValue()));

		testcaseInfo.add(new Pair<String, String>(
				"Duration",
				testcaseDetail.getDurationValue() + ""));
		testcaseInfo.add(new Pair<String, String>(
				"Output",
				new String(
						UTPEntitiesGenerator.getData(
								testcaseDetail.getOutputType().charValue(),
								dbTestcase,
								UTPEntitiesGenerator.Output))));
		testcaseInfo.add(new Pair<String, String>(
				"Error",
				new String(
						UTPEntitiesGenerator.getData(
								testcaseDetail.getErrrorType().charValue(),
								dbTestcase,
								UTPEntitiesGenerator.Error))));
		testcaseInfo.add(new Pair<String, String>(
				"Location",
				testcaseDetail.getNodeDefinition().getUrl()
				+ ""));
		return testcaseInfo;
	}

}
