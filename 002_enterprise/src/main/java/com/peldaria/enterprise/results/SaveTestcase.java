/*
 * Runs as a worker thread that repeatedly takes execution records from the parent logger via
 * consume() and writes each one through the given Hibernate session in its own transaction. In
 * proxy mode a record is only turned into a serializable copy and appended to the parent's
 * serializedObjects list. Otherwise it builds a tree: a testcase execution element linked under
 * the testcase's top-level element, step elements under it, and request elements under each step.
 * Each element gets detail rows, integration attributes and stored logs. The parent's definitions
 * and testcases maps, its node and iteration values and its serializedObjects list are shared
 * state read or written here.
 */
package com.peldaria.enterprise.results;

import com.peldaria.enterprise.util.Pair;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.CustomDetailedAttribute;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedDuration;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeCharacter;
import com.peldaria.utp.persistence.entitites.DetailedTypeDefinition;
import com.peldaria.utp.persistence.entitites.DetailedTypeLongBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeMediumBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeRequest;
import com.peldaria.utp.persistence.entitites.DetailedTypeStep;
import com.peldaria.utp.persistence.entitites.DetailedTypeStringArray;
import com.peldaria.utp.persistence.entitites.DetailedTypeTestcase;
import com.peldaria.utp.persistence.entitites.DetailedTypeTinyBlob;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SaveTestcase extends Thread {

	/**
	 * Supplies the records through consume(), plus the definition lookups, element creation and
	 * log-saving helpers used while writing.
	 */
	private final DatabaseResultLogger parent;

	/**
	 * Used for every write in this thread and closed once the record loop ends, so it must not be
	 * reused afterwards.
	 */
	private final Session session;

	/**
	 * Becomes true only after the loop has ended and the session has been closed.
	 */
	protected boolean complete;

	
	public SaveTestcase(Session theSession, DatabaseResultLogger theParent) {
		this.parent = theParent;
		this.session = theSession;
	}


	@Override
	public void run() {
		// A null record ends the loop, so the first null from consume() stops this thread's work.
		TestcaseExecutionRecord tx = this.parent.consume();
		Transaction transaction = null;
		while(tx != null) {
			try {
				// Each record gets its own transaction, so a failure rolls back only that record
				// and the loop moves on to the next one.
				transaction = session.beginTransaction();
				processTestcaseExecutionRecord(tx);
				transaction.commit();
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					// Errors from rollback are printed and swallowed so that one bad record cannot
					// stop the loop.
					if (transaction != null)
						transaction.rollback();
				} catch(Exception e2) {
					e2.printStackTrace();
				}
			}
			tx = this.parent.consume();
		}
		// Closing happens after the last record, and complete is set only after that.
		session.close();
		this.complete = true;
	}

			
	private void processTestcaseExecutionRecord(TestcaseExecutionRecord tx) throws Exception {
		// Proxy mode writes nothing through the session. The offset here is the raw ts difference,
		// while the detailed path divides by 1000; a difference of 4500 gives 4500 here but 4
		// there, through integer division.
		if (this.parent.consoleAsProxy) {
			SerializableExecutionRecord stx = tx.getSerializable();
			stx.nodeId = this.parent.dbNodeDefinition.getNodeDefinitionID();
			stx.offset = (int)(tx.ts - this.parent.initTime);
			DetailedElement dbTestcaseToplevel = this.parent.testcases.get(stx.testcase);
			stx.detailedElementId = dbTestcaseToplevel.getDetailedElementID();
			// The shared list is appended under the parent's monitor.
			synchronized (this.parent) {
				this.parent.serializedObjects.add(stx);
			}
		} else {
			// When recordDetails is false, the non-proxy path stores nothing for the record.
			if (tx.recordDetails) {
				DetailedElement dbTestcaseExec = this.parent.createDetailedElement(session);
				int dbTestcaseId = UTPEntitiesGenerator.getDefinitionId(tx.testcase);
				DetailedElement dbTestcaseToplevel = this.parent.testcases.get(dbTestcaseId);
				// The link row hangs the new execution element under the testcase's top-level
				// element, typed by the testcase definition. Its child id is set to the new
				// element's id.
				DetailedElementChild dbFromDefToTestcase = new DetailedElementChild();
				dbFromDefToTestcase.setParent(dbTestcaseToplevel);
				dbFromDefToTestcase.setType(this.parent.definitions.get(dbTestcaseId));
				dbFromDefToTestcase.setDetailedElement(dbTestcaseExec);
				dbFromDefToTestcase.setChild(dbTestcaseExec.getDetailedElementID());
				// Next comes the testcase detail row. Each saveLog call returns a char type code
				// for the stored output or error log, size is passed as 0, and the offset is whole
				// elapsed units after dividing by 1000.
				session.save(dbFromDefToTestcase);
				//Add testcase properties
				addTestcase(session, tx.success, tx.duration, 0, 
						this.parent.saveLog(session, dbTestcaseExec, UTPEntitiesGenerator.Output, tx.outLog.getBytes()), 
						this.parent.saveLog(session, dbTestcaseExec, UTPEntitiesGenerator.Error, tx.errLog.getBytes()),
						(int)((tx.ts - this.parent.initTime)/1000), tx.type, dbTestcaseExec);
				// A failure attribute pointing at the failure's definition is added only for
				// failed testcases. Steps follow the same rule below.
				if (!tx.success) {
					Definition fail = this.parent.definitions.get(UTPEntitiesGenerator.getDefinitionId(tx.failure));
					this.parent.addAttribute(session, dbTestcaseExec, UTPEntitiesGenerator.Failure, fail);
				}


				// Integrations are written at every level: for the testcase here, and below for
				// each step and each request.
				processIntegrator(session, tx, dbTestcaseExec);
				// add steps
				for (TestcaseExecutionRecord.Step step : tx.steps) {
					// The step name's definition is both the link type for the step element and,
					// in addStep, its engine and script name.
					Definition dbStepDef = this.parent.definitions.get(UTPEntitiesGenerator.getDefinitionId(step.stepName));
					DetailedElement dbStepExec = createChild(session, dbTestcaseExec, dbStepDef);
					processIntegrator(session, step, dbStepExec);

					addStep(session, dbStepDef, dbStepDef, step.success, step.duration, step.size, dbStepExec);
					if (!step.success) {
						Definition fail = this.parent.definitions.get(UTPEntitiesGenerator.getDefinitionId(step.failure));
						this.parent.addAttribute(session, dbStepExec, UTPEntitiesGenerator.Failure, fail);
					}
					// within the step, add requests
					for (TestcaseExecutionRecord.Request request : step.requests) {
						// Request elements are typed by the definition of their actual URL and
						// nested under the current step element.
						Definition dbRequestDef = this.parent.definitions.get(UTPEntitiesGenerator.getDefinitionId(request.actualURL));
						DetailedElement dbRequestExec = createChild(session, dbStepExec, dbRequestDef);
						processIntegrator(session, request, dbRequestExec);
						// Null header strings are passed to saveLog as null instead of calling
						// getBytes; the four returned type codes and the mime definition go into
						// the request detail row.
						addRequest(session, request, 
								this.parent.saveLog(session, dbRequestExec, UTPEntitiesGenerator.Response, request.response), 
								this.parent.saveLog(session, dbRequestExec, UTPEntitiesGenerator.Headers, 
										request.responseHeaders == null?null:request.responseHeaders.getBytes()), 
								this.parent.saveLog(session, dbRequestExec, UTPEntitiesGenerator.RequestHeaders, 
										request.requestHeaders == null?null:request.requestHeaders.getBytes()), 
										this.parent.saveLog(session, dbRequestExec, UTPEntitiesGenerator.RequestBody, request.requestBody),
										this.parent.definitions.get(UTPEntitiesGenerator.getDefinitionId(request.mime)), dbRequestExec);

					}
				}
			}
		}
	}

	
	/**
	 * Creates a new element plus a link row whose id constructor argument is the child's id. It
	 * returns the child, so callers can nest further elements under it.
	 */
	private DetailedElement createChild(Session session, DetailedElement theParent, Definition type) {
		DetailedElement dbChild = this.parent.createDetailedElement(session);
		DetailedElementChild dbChildC  = new DetailedElementChild(dbChild.getDetailedElementID());
		dbChildC.setParent(theParent);
		dbChildC.setDetailedElement(dbChild);
		dbChildC.setType(type);
		session.save(dbChildC);
		return dbChild;
	}

	
	/**
	 * Each integration value is a pair of a type name and its content. An empty StringArray is
	 * skipped with no rows at all. Every other entry gets an attribute row typed by the type-name
	 * definition, plus a custom attribute row that reuses that attribute's id and points at the
	 * integration key's definition, and then content rows chosen by the type name.
	 */
	@SuppressWarnings("unchecked")
	private void processIntegrator(Session session, Integrable result, DetailedElement original) throws UnsupportedEncodingException {
		for (Map.Entry<String, Pair<String, Object>> integration : result.integrations.entrySet()) {
			Object integrationContent = integration.getValue().second;
			String integrationType = integration.getValue().first;
			
			if(integrationType.equals("StringArray"))
				if(((ArrayList<String>)integrationContent).isEmpty())
					continue;
			
			Definition dbType = this.parent.getDefinition(integrationType);
			final DetailedElementAttribute dea = new DetailedElementAttribute();
			dea.setDetailedElement(original);
			dea.setAttributeName(dbType);
			session.save(dea);
			
			final Definition dbIntegrator = this.parent.getDefinition(integration.getKey());
			CustomDetailedAttribute dbCustAttr = new CustomDetailedAttribute();
			dbCustAttr.setCustomAttributeID(dea.getDetailedElementAttributeID());
			dbCustAttr.setDetailedElement(original);
			dbCustAttr.setType(dbIntegrator);
			dbCustAttr.setDetailedElementAttribute(dea);
			session.save(dbCustAttr);

			switch(integrationType)
			{
				// String and Integer content are both stored as the definition of the content's
				// toString(), so an Integer 42 is kept as the definition for "42".
				case "String":{
					final Definition dbIntegrationResult = this.parent.getDefinition(integrationContent.toString());
					final DetailedTypeDefinition dtd = new DetailedTypeDefinition();
					dtd.setDefinition(dbIntegrationResult);
					dtd.setDetailedElementAttribute(dea);	
					dtd.setDetailedElementAttributeID(dea.getDetailedElementAttributeID());
					session.save(dtd);
					break;
				}
				case "Integer":{
					final Definition dbIntegrationResult = this.parent.getDefinition(integrationContent.toString());
					final DetailedTypeDefinition dtdInt = new DetailedTypeDefinition();
					dtdInt.setDefinition(dbIntegrationResult);
					dtdInt.setDetailedElementAttribute(dea);	
					dtdInt.setDetailedElementAttributeID(dea.getDetailedElementAttributeID());
					session.save(dtdInt);
					break;
				}
				// One row is saved per array element, and all of them reference the same
				// attribute.
				case "StringArray":{
					final ArrayList<String> arrayContent = (ArrayList<String>) integrationContent;
					for (String stringContent : arrayContent) {
						final Definition dbIntegrationResult = this.parent.getDefinition(stringContent);
						final DetailedTypeStringArray dbStringArray = new DetailedTypeStringArray();
						dbStringArray.setContent(dbIntegrationResult);
						dbStringArray.setDetailedElementAttribute(dea);
						session.save(dbStringArray);
					}
					break;
				}
				// These binary type names go to saveBinary, which casts the content to byte[]. A
				// type name matching no case leaves only the attribute and custom attribute rows.
				case "ZIP":
				case "PNG":
				case "Html":
				case "DS":
				case "JPEG":
				case "MP4":{
					saveBinary(session, dea, (byte[]) integrationContent);
				}
			}
		}
	}

	/**
	 * The blob table is chosen by byte length: under 256 goes to tiny, under 65536 to blob, under
	 * 16777216 to medium, and anything else to long. A 300-byte image, for example, gets a
	 * DetailedTypeBlob row and code 'b'. Empty data gets no blob row and code 'n'. A character row
	 * then records the chosen code. Null data throws a NullPointerException at data.length.
	 */
	private void saveBinary(Session session, DetailedElementAttribute attr, byte[] data) throws UnsupportedEncodingException {
		int size = data.length;
		session.save(attr);
		char type;
		if (size == 0) {
			type = 'n';
		} else if (size < 256) {
			DetailedTypeTinyBlob dbBlob = new DetailedTypeTinyBlob(attr.getDetailedElementAttributeID());
			if (size == 0)
				data = " ".getBytes("UTF-8");
			dbBlob.setContent(data);
			dbBlob.setDetailedElementAttribute(attr);
			session.save(dbBlob);
			type = 't';
		} else if (size < 65536) {
			DetailedTypeBlob dbBlob = new DetailedTypeBlob(attr.getDetailedElementAttributeID());
			dbBlob.setContent(data);
			dbBlob.setDetailedElementAttribute(attr);
			session.save(dbBlob);
			type = 'b';
		} else if (size < 16777216) {
			DetailedTypeMediumBlob dbBlob = new DetailedTypeMediumBlob(attr.getDetailedElementAttributeID());
			dbBlob.setContent(data);
			dbBlob.setDetailedElementAttribute(attr);
			session.save(dbBlob);
			type = 'm';
		} else {
			DetailedTypeLongBlob dbBlob = new DetailedTypeLongBlob(attr.getDetailedElementAttributeID());
			dbBlob.setContent(data);
			dbBlob.setDetailedElementAttribute(attr);
			session.save(dbBlob);
			type = 'l';
		}
		DetailedTypeCharacter dbType = new DetailedTypeCharacter(attr.getDetailedElementAttributeID());
		dbType.setContent(type);
		dbType.setDetailedElementAttribute(attr);
		session.save(dbType);
	}

	
	
	/**
	 * Output and error are the type codes returned by saveLog. The row is also stamped with the
	 * parent's iteration and node definition and a fixed author definition.
	 */
	private void addTestcase(Session session, boolean success, int duration, int size,
			char output, char error, int offset, char type, final DetailedElement element) {
		final DetailedTypeTestcase details = new DetailedTypeTestcase();
		details.setDetailedElementID(element.getDetailedElementID());
		details.setSuccess(success);
		details.setDurationValue(duration);
		details.setSizeValue(size);
		details.setOffset(offset);
		details.setOutputType(output);
		details.setErrrorType(error);
		details.setDetailedElement(element);
		details.setAuthor(UTPEntitiesGenerator.Peldaria);
		details.setIterationPerExecution(this.parent.dbIteration);
		details.setNodeDefinition(this.parent.dbNodeDefinition);		
		details.setType(type);
		session.save(details);
	}

	/**
	 * The script name definition also fills stringIndex, and isSummary is set to the step's
	 * success flag.
	 */
	private void addStep(Session session, Definition engine, Definition scriptName, boolean success, int duration, int size, final DetailedElement element) {
		final DetailedTypeStep details = new DetailedTypeStep();
		details.setDetailedElementID(element.getDetailedElementID());
		details.setEngine(engine);
		details.setScriptName(scriptName);
		details.setStringIndex(scriptName);
		details.setSuccess(success);
		details.setDurationValue(duration);
		details.setSizeValue(size);
		details.setDetailedElement(element);
		details.setIsSummary(success);
		session.save(details);
	}


	/**
	 * Success is the inverse of isFailureRequest(), and the responseType code is stored in the
	 * requestType field. With time details, the request row is saved before the DetailedDuration
	 * row that references it and shares its element id.
	 */
	private void addRequest(Session session, TestcaseExecutionRecord.Request request, char responseType, char responseHeaders, char requestHeaders, char requestBody, Definition mime, final DetailedElement element) {
		final DetailedTypeRequest details = new DetailedTypeRequest();
		details.setDetailedElementID(element.getDetailedElementID());
		details.setSuccess(!request.isFailureRequest());
		details.setDurationValue(request.duration);
		details.setSizeValue(request.size());
		details.setActualURL(this.parent.getDefinition(request.actualURL));
		details.setReportURL(this.parent.getDefinition(request.reportURL));
		details.setRequestType(responseType);
		details.setResponseCode(request.httpResponseCode);
		details.setRequestHeaders(requestHeaders);
		details.setRequestBody(requestBody);
		details.setHeadersType(responseHeaders);
		details.setMime(mime);
		details.setDetailedElement(element);
		if (request.hasTimeDetails()) {
			details.setDetailedTime(true);
			session.save(details);
			DetailedDuration dbDD = new DetailedDuration();
			dbDD.setDetailedTypeRequest(details);
			dbDD.setDetailedElementID(details.getDetailedElementID());
			dbDD.setConnecting(request.connecting);
			dbDD.setSending(request.sending);
			dbDD.setWaiting(request.waiting);
			dbDD.setReceiving(request.receiving);
			session.save(dbDD);
		} else {
			details.setDetailedTime(false);
			session.save(details);
		}
	}

}
