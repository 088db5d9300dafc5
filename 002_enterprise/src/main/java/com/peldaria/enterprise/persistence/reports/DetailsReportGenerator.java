/*
 * Reads stored test-run details through Hibernate and turns them into report values, JSON trees,
 * flat listings and binary payloads. Most public methods open a session from the inherited helper,
 * load a DetailedElement or iteration by id, walk its testcase → step → request children, and
 * close the session in a finally block while rethrowing HibernateException. The functional report
 * passes one session down through private helpers so each level can lazily load children.
 * getRequestResponsesNat uses native SQL instead, with the ifOracle flag set at construction
 * choosing between rownum and limit paging.
 */
package com.peldaria.enterprise.persistence.reports;

import com.peldaria.enterprise.charting.FunctionalReport;
import com.peldaria.enterprise.charting.FunctionalReport.IterationReport;
import com.peldaria.enterprise.charting.FunctionalReport.NodeReport;
import com.peldaria.enterprise.charting.FunctionalTestcaseExecution;
import com.peldaria.enterprise.charting.FunctionalTestcaseExecution.TestcaseExecutionStep;
import com.peldaria.enterprise.charting.FunctionalTestcaseExecution.TestcaseExecutionStep.FunctionalReqRes;
import com.peldaria.enterprise.tmclient.ReqResInfo;
import com.peldaria.enterprise.util.MD5Utility;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.CustomDetailedAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeLongBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeMediumBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeRequest;
import com.peldaria.utp.persistence.entitites.DetailedTypeStep;
import com.peldaria.utp.persistence.entitites.DetailedTypeStringArray;
import com.peldaria.utp.persistence.entitites.DetailedTypeTestcase;
import com.peldaria.utp.persistence.entitites.DetailedTypeTinyBlob;
import com.peldaria.utp.persistence.entitites.NodeDefinition;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsReportGenerator extends DetailedTreeReportGenerator{
	/**
	 * Set only by the map constructor when the JDBC URL names Oracle; it switches
	 * getRequestResponsesNat between rownum-based and limit-based SQL. The no-argument constructor
	 * leaves it false.
	 */
	private boolean ifOracle= false;
	public DetailsReportGenerator(){
		
	}
	/**
	 * Passes the configuration to the superclass first, then reads "hibernate.connection.url"; a
	 * missing key or a non-Oracle URL leaves MySQL-style paging in effect.
	 */
	public DetailsReportGenerator(HashMap<String,String> conf) {
		super(conf);
		String dbURL= conf.get("hibernate.connection.url");
    	 if (dbURL != null && dbURL.contains(("jdbc:oracle"))){
				 ifOracle= true;
			 }
	}

	/**
	 * Returns one metric of a stored element as text, chosen by type ("testcase", "step",
	 * "request") and info ("duration", "size", and for requests also "md5" and "responseCode"). An
	 * unknown id makes get return null, so the next dereference throws. Any pair not matched, such
	 * as ("step", "md5"), leaves the switches through break and ends in the NO_DETAILS
	 * RuntimeException.
	 */
	public String getDetailedInfo(int id, String type, String info) {
		Session sess = hibernateUtil.openSession();
		try {
			DetailedElement de = (DetailedElement) sess.get(DetailedElement.class, id);
			switch (type) {
				case "testcase" : {
					DetailedTypeTestcase dbTestcase = de.getDetailedTypeTestcase();
					switch (info) {
						case "duration" : return String.valueOf(dbTestcase.getDurationValue());
						case "size" : return String.valueOf(dbTestcase.getSizeValue());
					}
				} break;
				case "step" : {
					DetailedTypeStep dbStep = de.getDetailedTypeStep();
					switch (info) {
						case "duration" : return String.valueOf(dbStep.getDurationValue());
						case "size" : return String.valueOf(dbStep.getSizeValue());
					}
				} break;
				case "request" : {
					DetailedTypeRequest dbRequest = de.getDetailedTypeRequest();
					switch (info) {
						case "duration" : return String.valueOf(dbRequest.getDurationValue());
						case "size" : return String.valueOf(dbRequest.getSizeValue());
						
						// Loads the stored response bytes using the request's type character and
						// hashes them; any failure while hashing is swallowed and reported as an
						// empty string, not an exception.
						case "md5" : {		
							char typeId = dbRequest.getRequestType();
							byte[] data = UTPEntitiesGenerator.getData(typeId,de, UTPEntitiesGenerator.Response);
							try {
								MD5Utility md5 = new MD5Utility();
								return (String) md5.getContent(data,null);
							} catch (Exception ex) {			
							}
							return "";
						}
						case "responseCode" :	return String.valueOf(dbRequest.getResponseCode());	
					}		
				} break;
			}
			// Reached only when no case returned, so it signals an unsupported type/info
			// combination.
			throw new RuntimeException(UTPEntitiesGenerator.NO_DETAILS);
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Returns the response's MIME definition and its bytes as a pair, loaded in one session so the
	 * lazy MIME and blob links resolve before the session closes in finally.
	 */
	public Pair<String, byte[]> getRequest(int dbDetailedElementId) {
		Session sess = hibernateUtil.openSession();
		try {
			DetailedElement dbRequest = (DetailedElement) sess.get(DetailedElement.class, dbDetailedElementId);
			DetailedTypeRequest dbDetails = dbRequest.getDetailedTypeRequest();

			return new Pair<String, byte[]>(dbDetails.getMime().getDefinitionValue(),
					UTPEntitiesGenerator.getData(dbDetails.getRequestType(), dbRequest, UTPEntitiesGenerator.Response));
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Splits the testcase executions of one iteration into successes (first) and failures
	 * (second), each entry a trio of offset, duration and detailed element id. With a testcase
	 * name, only that testcase's executions are read by walking containers; with null, every
	 * testcase of the iteration is queried.
	 */
	public Pair<ArrayList<Trio<Integer, Integer, Integer>>, ArrayList<Trio<Integer, Integer, Integer>>> getFullTransactions(int dbIterationId, String testcaseName) throws Exception {
		Session sess = hibernateUtil.openSession();
		try {
			UTPIterationPerExecution dbIteration = (UTPIterationPerExecution) sess.get(UTPIterationPerExecution.class, dbIterationId);

			List<DetailedTypeTestcase> txs;
			if (testcaseName != null) {
				 txs = new ArrayList<DetailedTypeTestcase>();

				 // The container chain is iteration details → Testcase container → container for
				 // the named testcase → Testcase container, whose children are the individual
				 // executions; their order is the child-list order, not offset order.
				 DetailedElement dbAllTestcasesContainer = getChild(dbIteration.getDetails(), UTPEntitiesGenerator.Testcase);
				 DetailedElement dbTestcaseContainer = getChild(dbAllTestcasesContainer, UTPEntitiesGenerator.createDBDefinition(testcaseName));
				 DetailedElement dbTestContainer = getChild(dbTestcaseContainer,UTPEntitiesGenerator.Testcase);
				List<DetailedElementChild> dbTests = dbTestContainer.getDetailedElementChildList();
				for (DetailedElementChild dbTestcaseChild : dbTests) {
						DetailedTypeTestcase dbTestcase = dbTestcaseChild.getDetailedElement().getDetailedTypeTestcase();
						txs.add(dbTestcase);
				}
			}
			else {
// Criteria query over all DetailedTypeTestcase rows of this iteration, sorted by ascending offset,
// so both output lists come out in offset order.
Criteria cri = sess
							.createCriteria(DetailedTypeTestcase.class)
							.add(Restrictions.eq("iterationPerExecution",
									dbIteration)).addOrder(Order.asc("offset"));
				txs =  cri.list();		
			}
			ArrayList<Trio<Integer, Integer, Integer>> failures = new ArrayList<>();
			ArrayList<Trio<Integer, Integer, Integer>> success = new ArrayList<>();
			// For example an execution with offset 3, duration 120 and id 42 becomes Trio(3, 120,
			// 42) in success or failures depending on getSuccess.
			for (DetailedTypeTestcase trx : txs) {
				int TXOffset = trx.getOffset();
				if (trx.getSuccess()) {
					success.add(new Trio<>(TXOffset, trx.getDurationValue(), trx.getDetailedElement().getDetailedElementID() ));
				} else {
					failures.add(new Trio<>(TXOffset, trx.getDurationValue(), trx.getDetailedElement().getDetailedElementID()));
				}
			}

			return new Pair<ArrayList<Trio<Integer, Integer, Integer>>, ArrayList<Trio<Integer, Integer, Integer>>>(success, failures);
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}
	
	/**
	 * Builds the integration tree of one testcase execution in the shape given below. Every level
	 * always carries an "integrations" array, empty when the element has none, so clients need no
	 * null checks.
	 */
	public JSONObject getIntegrations(int dbTestcaseId, String filename)
			throws Exception {
		Session sess = hibernateUtil.openSession();

		try {
			try {
				DetailedElement dbDetailedElement = (DetailedElement) sess.get(
						DetailedElement.class, dbTestcaseId);

				// format is : { integrations : [...], steps : [ { name : "step name", integrations : [...],
				// requests : [ { name : "request name", integrations : [...] },...] },...] }

				JSONObject jsonTestcase = new JSONObject();

				// Calls the element-level overload, which reads custom attributes of the given
				// element only, without descending.
				JSONArray jsonIntegrations = getIntegrations(dbDetailedElement,
						filename);

				if (jsonIntegrations.length() > 0) {
					jsonTestcase.put("integrations", jsonIntegrations);
				} else {
					jsonTestcase.put("integrations", new JSONArray());
				}

				{
					JSONArray jsonSteps = new JSONArray();
					jsonTestcase.put("steps", jsonSteps);

					// Each child of the testcase element is a step; the child link supplies the
					// step name and its DetailedElement supplies integrations and request
					// children.
					for (DetailedElementChild dbStepChild : dbDetailedElement
							.getDetailedElementChildList()) {
						{

							JSONObject jsonStep = new JSONObject();
							// The step object is added to the array before it is filled; org.json
							// keeps the reference, so later puts still appear in the output.
							jsonSteps.put(jsonStep);
							jsonStep.put("name", dbStepChild.getType()
									.getDefinitionValue());

							JSONArray jsonRequests = new JSONArray();
							jsonStep.put("requests", jsonRequests);

							DetailedElement dbStep = dbStepChild
									.getDetailedElement();

							jsonIntegrations = getIntegrations(dbStep, filename);

							if (jsonIntegrations.length() > 0) {
								jsonStep.put("integrations", jsonIntegrations);
							} else {
								jsonStep.put("integrations", new JSONArray());
							}

							List<DetailedElementChild> dbRequestChildList = dbStep
									.getDetailedElementChildList();

							// Each child of a step is a request, handled like a step but one level
							// deeper and without further children.
							for (DetailedElementChild dbRequestChild : dbRequestChildList) {
								{
									JSONObject jsonRequest = new JSONObject();

									jsonRequests.put(jsonRequest);

									jsonRequest.put("name", dbRequestChild
											.getType().getDefinitionValue());

									DetailedElement dbRequest = dbRequestChild
											.getDetailedElement();

									jsonIntegrations = getIntegrations(
											dbRequest, filename);

									if (jsonIntegrations.length() > 0) {
										jsonRequest.put("integrations",
												jsonIntegrations);
									} else {
										jsonRequest.put("integrations",
												new JSONArray());
									}

								}
							}
						}
					}
				}

				return jsonTestcase;
			} catch (org.hibernate.HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Returns the bytes of a blob row whose table is picked by the type character: 'b', 'l', 'm'
	 * or 't'. Any other character throws "No details"; an unknown blob id makes get return null
	 * and the getContent call then throws.
	 */
	public byte[] getData(char type, int blobId) {
		Session sess = hibernateUtil.openSession();
		try {
			switch (type) {
				case 'b' : {
					DetailedTypeBlob bBlob = (DetailedTypeBlob) sess.get(DetailedTypeBlob.class, blobId);
					return bBlob.getContent();		
				}
				case 'l' : {
					DetailedTypeLongBlob lBlob = (DetailedTypeLongBlob) sess.get(DetailedTypeLongBlob.class, blobId);
					return lBlob.getContent();
				}
				case 'm' : {
					DetailedTypeMediumBlob mBlob = (DetailedTypeMediumBlob) sess.get(DetailedTypeMediumBlob.class, blobId);
					return mBlob.getContent();			
				}
				case 't' : {
					DetailedTypeTinyBlob tBlob = (DetailedTypeTinyBlob) sess.get(DetailedTypeTinyBlob.class, blobId);
					return tBlob.getContent();
				}
			}
			throw new RuntimeException("No details");
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Opens its own session and delegates, for callers that hold no session.
	 */
	public String getTestcaseExecutionOuput(int testcaseExecId, boolean error) {
		Session sess = hibernateUtil.openSession();
		try {
			return getTestcaseExecutionOuput(sess, testcaseExecId, error);
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Shares the caller's session so getNodeReport can read output and error for many executions
	 * without reopening sessions. The flag picks the error or output type character and matching
	 * stream, and the bytes are decoded with the platform default charset.
	 */
	private String getTestcaseExecutionOuput(Session sess, int testcaseExecId, boolean error) {
		DetailedElement dbTestcase = (DetailedElement) sess.get(DetailedElement.class, testcaseExecId);
		DetailedTypeTestcase dbTestcaseDetails = dbTestcase.getDetailedTypeTestcase();
		if (error) {
			char type = dbTestcaseDetails.getErrrorType();
			return new String(UTPEntitiesGenerator.getData(type, dbTestcase,UTPEntitiesGenerator.Error));
		}
		char type =dbTestcaseDetails.getOutputType(); 
		return new String(UTPEntitiesGenerator.getData(type, dbTestcase,UTPEntitiesGenerator.Output));
	}

	/**
	 * Builds a report with one IterationReport per iteration of the scenario execution, keyed by
	 * iteration name. depthTree controls detail: below 2 node reports have no transactions, 2 adds
	 * testcase executions, 3 adds steps, 4 adds requests with their stores.
	 */
	public FunctionalReport getFunctionalReport(long executionID, int depthTree) {
		Session sess = hibernateUtil.openSession();
		try {
			FunctionalReport fr = new FunctionalReport();
			
			// The incoming execution id is mapped by UTPEntitiesGenerator.getScenarioExecutionID
			// before the lookup, so callers pass the external id, not the row id.
			UTPScenarioExecution dbExecution = (UTPScenarioExecution) sess.get(UTPScenarioExecution.class, UTPEntitiesGenerator.getScenarioExecutionID(executionID));
			List<UTPIterationPerExecution> dbIterations = dbExecution.getUTPIterationPerExecutionList();
			List<NodePerScenario> nodesPerExecution = dbExecution.getNodePerScenarioList();
			for (UTPIterationPerExecution dbIteration : dbIterations) {
				IterationReport report = getIterationReport(sess, dbIteration, nodesPerExecution, depthTree);
				fr.reports.put(dbIteration.getIterationName().getDefinitionValue(), report);
			}

			return fr;
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}

	/**
	 * Produces one NodeReport per node attached to the scenario, each filtered to this iteration
	 * and that node, keyed by node name.
	 */
	private IterationReport getIterationReport(Session sess, UTPIterationPerExecution dbIteration, List<NodePerScenario> nodesPerExecution, int depthTree) {
		IterationReport report = new IterationReport();
		report.usecase = dbIteration.getIterationName().getDefinitionValue();
		for (NodePerScenario node : nodesPerExecution) {
			report.reports.put(node.getNodeDefinition().getName(), getNodeReport(sess, dbIteration, node.getNodeDefinition(), depthTree));
		}
		return report;
	}

	/**
	 * Collects this node's executions in the iteration, newest offset first, and ANDs their
	 * success flags into report.success. It starts true, so with no executions or depthTree below
	 * 2 the node reports success.
	 */
	private NodeReport getNodeReport(Session sess, UTPIterationPerExecution dbIteration, NodeDefinition dbNodeDef, int depthTree) {
		NodeReport report = new NodeReport();
		
		report.success = true;
		
		ArrayList<FunctionalTestcaseExecution> txs = new ArrayList<FunctionalTestcaseExecution>();
		report.transactions = txs;
		if (depthTree >= 2) {
			List<DetailedTypeTestcase> testcaseExecutions = sess.createCriteria(DetailedTypeTestcase.class).add(Restrictions.eq("iterationPerExecution", dbIteration)).add(Restrictions.eq("nodeDefinition", dbNodeDef)).addOrder(Order.desc("offset")).list();
			for (DetailedTypeTestcase dbExecutionDetail : testcaseExecutions) {
				DetailedElement dbTestcaseExec = dbExecutionDetail.getDetailedElement();
				int testcaseExecId = dbExecutionDetail.getDetailedElementID();
				
				boolean succeed = dbExecutionDetail.getSuccess();
				// The execution's name comes from its parent child-link type, not from the element
				// itself.
				FunctionalTestcaseExecution ft = new FunctionalTestcaseExecution(dbTestcaseExec.getDetailedElementChild().getType().getDefinitionValue(), succeed, dbExecutionDetail.getDurationValue());
				ft.ouput= getTestcaseExecutionOuput(sess, testcaseExecId, false);
				ft.error= getTestcaseExecutionOuput(sess, testcaseExecId, true);
				ft.type=dbExecutionDetail.getType();
				
				txs.add(ft);
				if (!succeed) {

					// Scans all attributes for the Failure name; if several match, the last one's
					// value ends up in ft.failure.
					for (DetailedElementAttribute attr : dbTestcaseExec.getDetailedElementAttributeList()) {
						
						if (attr.getAttributeName().equals(UTPEntitiesGenerator.Failure)) {
							
					ft.failure = attr.getDetailedTypeDefinition().getDefinition().getDefinitionValue();
						}
					}
				}
				
				ft.steps = getSteps(dbTestcaseExec, depthTree);

				report.success &= ft.success;

			}
		}

		return report;
	}

	/**
	 * Returns step summaries of one execution when depthTree is at least 3, otherwise an empty
	 * list; at 4 each step also gets its requests with size, response code and stored values.
	 */
	private ArrayList<TestcaseExecutionStep> getSteps(DetailedElement dbTestcaseExec, int depthTree) {   	    
	    
	    ArrayList<TestcaseExecutionStep> steps = new ArrayList<TestcaseExecutionStep>();
		
		if (depthTree >= 3) {
			

			for (DetailedElementChild dbStepChild : dbTestcaseExec.getDetailedElementChildList()) {
				DetailedElement dbStep = dbStepChild.getDetailedElement();
				DetailedTypeStep dbStepDetails = dbStep.getDetailedTypeStep();
				ArrayList<FunctionalReqRes> fReqResList = new ArrayList<TestcaseExecutionStep.FunctionalReqRes>();
				if(depthTree>=4){
					for (DetailedElementChild dbRequestChild : dbStep.getDetailedElementChildList()) {
						DetailedElement dbRequest = dbRequestChild.getDetailedElement();
						DetailedTypeRequest dbRequestDetails = dbRequest.getDetailedTypeRequest();
						String value = dbRequestChild.getType().getDefinitionValue();
						Integer size = dbRequestDetails.getSizeValue();
						Integer responseCode = dbRequestDetails.getResponseCode();
						FunctionalReqRes fReqRes = new FunctionalReqRes(value, size, responseCode);
						// Attaches the name/value pairs recorded as store attributes on the
						// request, built by getStore.
						fReqRes.addStore(getStore(dbRequest.getCustomDetailedAttributeList()));
						fReqResList.add(fReqRes);
					}
				}

				boolean stepSuccess = dbStepDetails.getSuccess();
				String failure = null;
				// The failure text is fetched only for failed steps; successful steps carry a null
				// failure.
				if (!stepSuccess) {
					failure = UTPEntitiesGenerator.getAttribute(dbStep
							,UTPEntitiesGenerator.Failure).getDetailedTypeDefinition().getDefinition().getDefinitionValue();
				}
				// The step name has < and > replaced by HTML entities so it can be embedded in
				// markup as text.
				TestcaseExecutionStep step = new TestcaseExecutionStep(dbStepDetails.getDurationValue(),
						stepSuccess, failure,
						dbStepChild.getType().getDefinitionValue().replace("<", "&lt;").replace(">", "&gt;"),fReqResList
						);

				steps.add(step);
				
				
			}

			
		}

		return steps;
	}

	/**
	 * Builds a map from store attributes: for every custom attribute of Store type, each string
	 * entry is split at its first "=". For example "user=a=b" gives key "user" and value "a=b". An
	 * entry without "=" makes indexOf return -1 and substring then throws; a repeated key keeps
	 * the last value.
	 */
	private HashMap getStore(List<CustomDetailedAttribute> dbCustoms) {
		HashMap<String, String> map = new HashMap<String, String>();

		for (CustomDetailedAttribute dbCustom : dbCustoms) {
			int separator;
			if (dbCustom.getType().equals(UTPEntitiesGenerator.Store)) {
				for (DetailedTypeStringArray store : dbCustom.getDetailedElementAttribute().getDetailedTypeStringArrayList()) {
					String content = store.getContent().getDefinitionValue();
					separator = content.indexOf("=");
					map.put(content.substring(0, separator), content.substring(separator + 1));
					
				}
				
		}
		}
		return map;
	}
	

	/**
	 * Flattens a transaction into display rows: one step row, text "name. N msec." or "name.
	 * Failure. N msec.", followed by one row per request carrying its element id and name with
	 * empty headers. Unlike the native variant it has no row limit.
	 */
	public ArrayList<ReqResInfo> getRequestResponses(int dbTransactionId){
		Session sess = hibernateUtil.openSession();

		try {
			try {
				DetailedElement dbDetailedElement = (DetailedElement) sess.get(
						DetailedElement.class, dbTransactionId);
				
				ArrayList<ReqResInfo> ress = new ArrayList<ReqResInfo>();
				
				for (DetailedElementChild dbStepChild : dbDetailedElement
							.getDetailedElementChildList()) {	
							DetailedElement dbStep = dbStepChild.getDetailedElement();
							DetailedTypeStep dbStepDetails = dbStep.getDetailedTypeStep();
							List <DetailedElementChild> dbRequestChildList = dbStep.getDetailedElementChildList();
							String stepName = dbStepChild.getType().getDefinitionValue();
							ReqResInfo stepEntry = new ReqResInfo();
							stepEntry.isStep = true;
							if (dbStepDetails.getSuccess()){
								stepEntry.value = stepName + ". " + dbStepDetails.getDurationValue() + " msec.";
							}
							else{
								stepEntry.value = stepName + ".   Failure. " + dbStepDetails.getDurationValue() + " msec.";
							}
							
							ress.add(stepEntry);
							for(DetailedElementChild dbRequestChild : dbRequestChildList){
								DetailedElement dbRequest = dbRequestChild.getDetailedElement();
								dbRequest.getDetailedTypeRequest();
								ReqResInfo reqEntry = new ReqResInfo();
								reqEntry.isStep = false;
								reqEntry.reqresId = dbRequest.getDetailedElementID();
								reqEntry.value = dbRequestChild.getType().getDefinitionValue();
								reqEntry.headers = new String();
								ress.add(reqEntry);
							}
				}
				return ress;
			}catch (org.hibernate.HibernateException ex) {
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}
	
	/**
	 * Native-SQL variant that fetches one step per loop pass and caps the rows roughly at
	 * maxElements. For example with maxElements 5: step 1 raises the count to 1, limit is 4, three
	 * requests make it 4; step 2 raises it to 5, limit becomes 0 and the loop stops, returning
	 * step 1, its three requests and nothing from step 2.
	 */
	public ArrayList<ReqResInfo> getRequestResponsesNat(int dbTransactionId, int maxElements){
		Session sess = hibernateUtil.openSession();
		int totalElements = 0;
		int limit = 0;
		int indexStep= 0;
		boolean overFlowMaxElements= false;
		boolean queryComplete= false;
		try {
			try {
				String querySteps = "";
				
				ArrayList<ReqResInfo> ress = new ArrayList<ReqResInfo>();
				// Oracle rownum starts at 1 while MySQL limit offsets start at 0, so the step
				// index begins one higher on Oracle.
				if (ifOracle){
					indexStep++;
				}
				while (!queryComplete){
						if (ifOracle){
							// The inner query numbers the step rows of this parent with rownum and
							// the outer filter keeps exactly the row at indexStep, giving one step
							// per pass like limit indexStep,1 below.
							querySteps= "select *From (SELECT rownum as indexed,      getDefValue(element.Type) as stepName,       step.Success,       step.DurationValue,       step.DetailedElementID,       step.IsSummary       FROM DetailedElementChild element       join DetailedTypeStep step on (step.DetailedElementID = element.Child)       Where element.Parent ="
								+ dbTransactionId + ") where indexed between " + indexStep + " and " + indexStep +
								" order by DetailedElementID";
						}else{
							querySteps= "SELECT getDefValue(element.Type) as stepName, step.Success, step.DurationValue, step.DetailedElementID,step.IsSummary FROM DetailedElementChild as element join DetailedTypeStep step on (step.DetailedElementID = element.Child) Where element.Parent ="
								+ dbTransactionId + " limit " + indexStep + ",1";
						}
					SQLQuery qSteps= sess.createSQLQuery(querySteps).
							addScalar("stepName", new StringType()).
							addScalar("Success", new IntegerType()).
							addScalar("DurationValue", new IntegerType()).
							addScalar("DetailedElementID", new IntegerType()).
							addScalar("IsSummary", new IntegerType());
					qSteps.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
					List dbSteps = qSteps.list();
					// An empty result means the step index ran past the last step, which ends the
					// loop.
					if (!dbSteps.isEmpty()){
						totalElements++;
						Iterator dbIterator= dbSteps.iterator();
						// Remaining budget after counting this step; it bounds how many request
						// rows the next query may return.
						limit= maxElements-totalElements;
						if (limit>0){
								while(dbIterator.hasNext()){
									 Map mapIterator= (Map) dbIterator.next();
									 String stepName= mapIterator.get("stepName").toString();
									 ReqResInfo stepEntry= new ReqResInfo();
									 stepEntry.isStep=true;
										// Success is read as an integer column, so 1 means success
										// and any other value is reported as a failure.
										if (((Integer)mapIterator.get("Success"))==1){
											stepEntry.value= stepName + ". "+ mapIterator.get("DurationValue") + " msec.";
										}
										else{
											stepEntry.value = stepName + ".   Failure. " + mapIterator.get("DurationValue") + " msec.";
										}
										ress.add(stepEntry);
										String queryRequests= "SELECT getDefValue(element.Type) as requestName, request.DetailedElementID FROM DetailedElementChild element join DetailedTypeRequest request on (request.DetailedElementID = element.Child) Where element.Parent ="
												+ mapIterator.get("DetailedElementID");
										// The request query is capped at limit rows: a rownum
										// filter around it on Oracle, a limit clause otherwise.
										if (ifOracle){
											queryRequests= "Select * From ("+ queryRequests + ") Where rownum <="+ limit;
										}
										else{
											queryRequests= queryRequests  + " limit " + limit;
										}
										 SQLQuery qRequests= sess.createSQLQuery(queryRequests).
												  addScalar("requestName", new StringType()).
												  addScalar("DetailedElementID", new IntegerType());
										 qRequests.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
										 List dbRequests= qRequests.list();
										 totalElements+=dbRequests.size();
										 Iterator dbRequestIterator= dbRequests.iterator();
										 while(dbRequestIterator.hasNext() && !overFlowMaxElements){
											 Map mapRequestIterator= (Map)dbRequestIterator.next();
											 ReqResInfo reqEntry= new ReqResInfo();
											 reqEntry.isStep=false;
											 reqEntry.reqresId=(Integer) mapRequestIterator.get("DetailedElementID");
											 reqEntry.value= mapRequestIterator.get("requestName").toString();
											 ress.add(reqEntry);
										 }
										 // Stops once the count exceeds the cap; otherwise the
										 // outer loop advances to the next step index.
										 if (totalElements> maxElements){
											 queryComplete=true;
										 }
								}
						}
						else{
							queryComplete=true;
						}
					}
					else{
						queryComplete=true;
					}
					indexStep++;
				}
				return ress;
			}catch (org.hibernate.HibernateException ex) {
				ex.printStackTrace();
				throw ex;
			}
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}
	
	/**
	 * Builds the detail row of one request: response code, or "Connection reset" when the code is
	 * -1, then the HTML-escaped response headers, then the optional request headers and request
	 * body. A type character of 'n' skips loading that part, and an empty body or header text adds
	 * nothing.
	 */
	public ReqResInfo getRequestResponsesHeaders(int dbTransactionId){
		Session sess = hibernateUtil.openSession();

		try {
			
			DetailedElement dbRequest = (DetailedElement) sess.get(DetailedElement.class, dbTransactionId);
			DetailedTypeRequest dbRequestDetails = dbRequest.getDetailedTypeRequest();
				String requestBody= "";
				String requestHeaders= "";
				if (dbRequestDetails.getRequestBody()!= 'n'){
					String body= new String(UTPEntitiesGenerator.getData(dbRequestDetails.getRequestBody(), dbRequest,UTPEntitiesGenerator.RequestBody));
					if (!body.isEmpty()){
						// Escaping with escapeHtml4 lets stored body text appear literally inside
						// the code element instead of being parsed as markup.
						body = StringEscapeUtils.escapeHtml4(body);
						requestBody= "<br />Request body:<br /><code>"+ body + "</code>";
					}	
				}
				if (dbRequestDetails.getRequestHeaders()!= 'n'){
					String headers = new String(UTPEntitiesGenerator.getData(dbRequestDetails.getRequestHeaders(), dbRequest,UTPEntitiesGenerator.RequestHeaders));
					if (!headers.isEmpty()){
						headers = StringEscapeUtils.escapeHtml4(headers);
						requestHeaders = "<br>Request headers: " + headers;
					}
				}
				ReqResInfo reqEntry = new ReqResInfo();
				reqEntry.isStep = false;
				reqEntry.reqresId = dbRequest.getDetailedElementID();
				reqEntry.value = dbRequest.getDetailedElementChild().getType().getDefinitionValue();
				if(dbRequestDetails.getResponseCode()!=-1){
					reqEntry.headers = "Response Code: "+ dbRequestDetails.getResponseCode()+"\n";
				}
				else{
					reqEntry.headers = "Connection reset\n";
				}
				// The response headers are always loaded, using getHeadersType to pick the
				// storage, and appended after the status line.
				reqEntry.headers = reqEntry.headers+ 
							StringEscapeUtils.escapeHtml4(new String(UTPEntitiesGenerator.getData(dbRequestDetails.getHeadersType(), dbRequest,UTPEntitiesGenerator.Headers)));
				reqEntry.headers = reqEntry.headers + requestHeaders + requestBody; 
				return reqEntry;
		} catch (org.hibernate.HibernateException ex) {
			throw ex;
		} finally {
			hibernateUtil.closeSession(sess);
		}
	}
	
	/**
	 * Converts each custom attribute of one element into a JSON object with "type" (the attribute
	 * name) and "name" (the custom attribute type). String and StringArray add their text as
	 * "value"; PNG, JPEG, MP4, DS, ZIP and Html add an HTML fragment linking to the server's
	 * getData endpoint plus a "contentData" descriptor. Other types keep only type and name.
	 */
	public JSONArray getIntegrations(DetailedElement dbElement, String file)
			throws Exception {
		JSONArray integrations = new JSONArray();

		for (CustomDetailedAttribute dbCustDetailsChild : dbElement
				.getCustomDetailedAttributeList()) {
			DetailedElementAttribute dea = dbCustDetailsChild
					.getDetailedElementAttribute();

			JSONObject integrationObject = new JSONObject();

			String type = dea.getAttributeName().getDefinitionValue();
			String integrationAttrName = dbCustDetailsChild.getType()
					.getDefinitionValue();

			integrationObject.put("type", type);
			integrationObject.put("name", integrationAttrName);

			// Added before the switch fills it; as a shared reference the later puts still show in
			// the array.
			integrations.put(integrationObject);
			switch (type) {
				case "String" : {
					integrationObject.put("value", dea
							.getDetailedTypeDefinition().getDefinition()
							.getDefinitionValue());
				}
					break;

				case "StringArray" : {
					JSONArray strings = new JSONArray();
					integrationObject.put("value", strings);
					for (DetailedTypeStringArray a : dea
							.getDetailedTypeStringArrayList()) {
						strings.put(a.getContent().getDefinitionValue());
					}
				}
					;
					break;

				case "PNG" : {

					// The link carries the file name URL-encoded as UTF-8, the blob type character
					// that selects the storage table, the content type and the attribute id, which
					// the endpoint needs to find the bytes.
					integrationObject
							.put("value",
									"<img src='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=image%2Fpng&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "' alt='Peldaria' style='width: 95%; margin: auto; padding: 10px; display: block;'/ >");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}
				case "JPEG" : {
					integrationObject
							.put("value",
									"<img src='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=image%2Fjpeg&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "' alt='Peldaria' style='width: 95%; margin: auto; padding: 10px; display: block;'/ >");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}
				case "MP4" : {
					integrationObject
							.put("value",
									"<video  controls > <source  src='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=video%2Fmp4&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "'> type='video/mp4'></video>");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}

				case "DS" : {
					integrationObject
							.put("value",
									"<a href='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=application%2Fds&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "'>TestDesigner Integration</a>");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}

				case "ZIP" : {
					integrationObject
							.put("value",
									"<a href='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=application%2Fzip&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "'>Zip Integration</a>");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}
				case "Html" : {
					integrationObject
							.put("value",
									"<iframe src='/PeldariaServer/rest/execution/getData?file="
											+ URLEncoder.encode(file, "UTF-8")
											+ "&type="
											+ dea.getDetailedTypeCharacter()
													.getContent()
											+ "&contentType=text%2Fhtml&dataId="
											+ dea.getDetailedElementAttributeID()
											+ "' alt='Peldaria'  ></iframe>");
					integrationObject
							.put("contentData", getIntegrationData(dea, type));
					break;
				}
			}
		}

		return integrations;
	}

	/**
	 * Returns the same three keys the getData links use: integration type, blob type character and
	 * attribute id, so clients can fetch content without parsing the HTML.
	 */
	private JSONObject getIntegrationData(DetailedElementAttribute dea,
			String integration) throws Exception {
		JSONObject obj = new JSONObject();

		obj.put("type", integration);
		obj.put("blobType", dea.getDetailedTypeCharacter().getContent());
		obj.put("id", dea.getDetailedElementAttributeID());

		return obj;
	}
}
