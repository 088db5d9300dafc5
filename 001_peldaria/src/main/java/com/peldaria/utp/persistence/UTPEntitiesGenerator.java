package com.peldaria.utp.persistence;

import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.NodeDefinition;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.ResultOnTime;
import com.peldaria.utp.persistence.entitites.SummaryAttribute;
import com.peldaria.utp.persistence.entitites.SummaryElement;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class UTPEntitiesGenerator.
 */
public class UTPEntitiesGenerator {

	/** The Constant NO_DETAILS. */
	public final static String NO_DETAILS = "Details not found.";
	
	/** The Constant VERSION. */
	public static final String VERSION = "UTP31-112";
	
	/** The Constant AllLocations. */
	public static final String AllLocations = "AllLocations";
	
	/** The defs. */
	private static final HashMap<Integer, Definition> defs = new HashMap<Integer, Definition>();
	
	/** The defaults. */
	public static final ArrayList<Definition> defaults = new ArrayList<Definition>();
	
	/** The Iteration. */
	public static final Definition Iteration = createDBDefinition("Iteration");
	
	/** The Testcase. */
	public static final Definition Testcase = createDBDefinition("Testcase");
	
	/** The Setup. */
	public static final Definition Setup = createDBDefinition("Setup");
	
	/** The Config. */
	public static final Definition Config = createDBDefinition("Config");
	
	/** The Scenario name. */
	public static final Definition ScenarioName = createDBDefinition("ScenarioName");
	
	/** The Execution time. */
	public static final Definition ExecutionTime = createDBDefinition("ExecutionTime");
	
	/** The Sub type. */
	public static final Definition SubType = createDBDefinition("SubType");
	
	/** The Description. */
	public static final Definition Description = createDBDefinition("Description");
	
	/** The Technology. */	
	public static final Definition Technology = createDBDefinition("Technology");
	
	/** The Result. */
	public static final Definition Result = createDBDefinition("Result");
	
	/** The Status. */
	public static final Definition Status = createDBDefinition("Status");
	
	/** The Author. */
	public static final Definition Author = createDBDefinition("Author");
	
	/** The Teardown. */
	public static final Definition Teardown = createDBDefinition("Teardown");
	
	/** The Details. */
	public static final Definition Details = createDBDefinition("Details");
	
	/** The Output. */
	public static final Definition Output = createDBDefinition("Output");
	
	/** The Error. */
	public static final Definition Error = createDBDefinition("Error");
	
	/** The Output type. */
	public static final Definition OutputType = createDBDefinition("OutputType");
	
	/** The Error type. */
	public static final Definition ErrorType = createDBDefinition("ErrorType");
	
	/** The Response. */
	public static final Definition Response = createDBDefinition("Response");
	
	/** The Headers. */
	public static final Definition Headers = createDBDefinition("Headers");
	
	/** The Request headers. */
	public static final Definition RequestHeaders = createDBDefinition("RequestHeaders");
	
	/** The Request body. */
	public static final Definition RequestBody = createDBDefinition("RequestBody");
	
	/** The Failure. */
	public static final Definition Failure = createDBDefinition("Failure");
	
	/** The Duration. */
	public static final Definition Duration = createDBDefinition("Duration");
	
	/**
	 * This field must come before the static block, because the block adds Store to defaults and
	 * would add null if the field were still unset.
	 */
	public static final Definition Store = createDBDefinition("Store");
	
	/** The Size. */
	public static final Definition Size = createDBDefinition("Size");
	
	/** The Success. */
	public static final Definition Success = createDBDefinition("Success");
	
	/** The Failures. */
	public static final Definition Failures = createDBDefinition("Failures");
	
	/** The Success failure. */
	public static final Definition SuccessFailure = createDBDefinition("SuccessFailure");
	
	/** The Ticks. */
	public static final Definition Ticks = createDBDefinition("Ticks");
	
	/** The Total time. */
	public static final Definition TotalTime = createDBDefinition("TotalTime");
	
	/** The Count. */
	public static final Definition Count = createDBDefinition("Count");
	
	/** The Max duration. */
	public static final Definition MaxDuration = createDBDefinition("MaxDuration");
	
	/** The Avg duration. */
	public static final Definition AvgDuration = createDBDefinition("AvgDuration");
	
	/** The Min duration. */
	public static final Definition MinDuration = createDBDefinition("MinDuration");
	
	/** The Max. */
	public static final Definition Max = createDBDefinition("Maximum");
	
	/** The Avg. */
	public static final Definition Avg = createDBDefinition("Average");
	
	/** The Min. */
	public static final Definition Min = createDBDefinition("Minimum");
	
	/** The Test node. */
	public static final Definition TestNode = createDBDefinition("TestNode");
	
	/** The Location. */
	public static final Definition Location = createDBDefinition("Location");
	
	/** The Global. */
	public static final Definition Global = createDBDefinition("Global");
	
	/** The Users. */
	public static final Definition Users = createDBDefinition("Users");
	
	/** The Functional. */
	public static final Definition Functional = createDBDefinition("Functional");
	
	/** The Template. */
	public static final Definition Template = createDBDefinition("Template");
	
	/** The Install. */
	public static final Definition Install = createDBDefinition("Install");
	
	/** The Loadtest. */
	public static final Definition Loadtest = createDBDefinition("Loadtest");
	
	/** The Monitor. */
	public static final Definition Monitor = createDBDefinition("Monitor");
	
	/** The Security. */
	public static final Definition Security = createDBDefinition("Security");
	
	/** The Penetration. */
	public static final Definition Penetration = createDBDefinition("Penetration");
	
	/** The Monitoring. */
	public static final Definition Monitoring = createDBDefinition("Monitoring");
	
	/** The Active users. */
	public static final Definition ActiveUsers = createDBDefinition("ActiveUsers");

	/**
	 * These blob size Definitions sit alongside the plain labels and are interned the same way.
	 */
	public static final Definition TinyBlob = createDBDefinition("TinyBlob");
	public static final Definition Blob = createDBDefinition("Blob");
	public static final Definition MediumBlob = createDBDefinition("MediumBlob");
	public static final Definition LargeBlob = createDBDefinition("LargeBlob");
	
	public static final Definition Requests = createDBDefinition("Requests");
	public static final Definition Steps = createDBDefinition("Steps");
	public static final Definition Peldaria = createDBDefinition("Peldaria");
	
	static {
		defaults.add(Iteration);
		defaults.add(Testcase);
		defaults.add(Config);
		defaults.add(ScenarioName);
		defaults.add(ExecutionTime);
		defaults.add(SubType);
		defaults.add(Description);
		defaults.add(Technology);
		defaults.add(Result);
		defaults.add(Status);
		defaults.add(Author);
		defaults.add(Setup);
		defaults.add(Teardown);
		defaults.add(Details);
		defaults.add(Output);
		defaults.add(Store);
		defaults.add(Error);
		defaults.add(OutputType);
		defaults.add(ErrorType);
		defaults.add(Response);
		defaults.add(Headers);
		defaults.add(RequestHeaders);
		defaults.add(RequestBody);
		defaults.add(Failure);
		defaults.add(Duration);
		defaults.add(Size);
		defaults.add(Success);
		defaults.add(Failures);
		defaults.add(SuccessFailure);
		defaults.add(TestNode);
		defaults.add(Location);
		defaults.add(Global);
		defaults.add(Ticks);
		defaults.add(Users);
		defaults.add(Monitoring);
		defaults.add(Functional);
		defaults.add(Penetration);
		defaults.add(Security);
		defaults.add(Monitor);
		defaults.add(Loadtest);
		defaults.add(Install);
		defaults.add(Template);
		defaults.add(TotalTime);
		defaults.add(Count);
		defaults.add(MaxDuration);
		defaults.add(AvgDuration);
		defaults.add(MinDuration);
		defaults.add(Max);
		defaults.add(Avg);
		defaults.add(Min);
		defaults.add(ActiveUsers);
		defaults.add(Requests);
		defaults.add(Steps);
		defaults.add(Peldaria);
		defaults.add(createDBDefinition("Sending"));
		defaults.add(createDBDefinition("Connecting"));
		defaults.add(createDBDefinition("Waiting"));
		defaults.add(createDBDefinition("Receiving"));
		defaults.add(TinyBlob);
		defaults.add(Blob);
		defaults.add(MediumBlob);
		defaults.add(LargeBlob);
		// Every default is already in defs from createDBDefinition, so this loop and the next one
		// only put the same entries back.
		for (Definition def : defaults) {
			defs.put(def.getDefinitionID(), def);
		}
		for (Definition def : defaults) {
			defs.put(def.getDefinitionID(), def);
		}
	}
	
	/**
	 * Gets the definition id.
	 *
	 * @param content the content
	 * @return the definition id
	 */
	public static int getDefinitionId(String content)
	{
		// The content is cut to 2950 characters before hashing, so strings that agree on their
		// first 2950 characters get the same ID.
		if(content.length()>2950)
		{
			content=content.substring(0,2950);
		}
		return content.hashCode();
	}
	
	/**
	 * Gets the id values.
	 *
	 * @param ids the ids
	 * @return the id values
	 */
	public static  HashMap<Integer, String> getIdValues(ArrayList<Integer> ids) {
		HashMap<Integer, String> listIdValues = new HashMap<Integer, String>();
		for (Integer id : ids) {
			if (defs.containsKey(id)) {
				listIdValues.put(id, defs.get(id).getDefinitionValue());
			}
		}
		return listIdValues;
	}
	
	/**
	 * Gets the data.
	 *
	 * @param dataType the data type
	 * @param dbElement the db element
	 * @param type the type
	 * @return the data
	 * @throws RuntimeException the runtime exception
	 */
	public static byte[] getData(char dataType, DetailedElement dbElement, Definition type) throws RuntimeException {
		// 'n' returns an empty array without looking up the attribute, so it never throws
		// NO_DETAILS.
		if(dataType=='n')
			return new byte[0];
		
		DetailedElementAttribute dbDetailedAttribute = getAttribute(dbElement, type);
		// 'b', 'l', 'm' and 't' choose the blob, long, medium and tiny blob column. Any other code
		// throws NO_DETAILS.
		switch(dataType)
		{
			case 'b':
			{
				return dbDetailedAttribute.getDetailedTypeBlob().getContent();
			}
			case 'l':
			{
				return dbDetailedAttribute.getDetailedTypeLongBlob().getContent();
			}
			case 'm':
			{
				return dbDetailedAttribute.getDetailedTypeMediumBlob().getContent();
			}
			case 't':
			{
				return dbDetailedAttribute.getDetailedTypeTinyBlob().getContent();
			}
			default:
			{
				throw new RuntimeException (NO_DETAILS);
			}
		}			
	}
	
	/**
	 * Creates the db definition.
	 *
	 * @param content the content
	 * @return the definition
	 */
	public static Definition createDBDefinition(String content) {
		// The content is cut here so that the stored value matches the text that getDefinitionId
		// hashes.
		if(content.length()>2950)
		{
			content=content.substring(0,2950);
		}
		int defId = getDefinitionId(content);
		// Definitions are interned by hash. A second string with the same hash gets back the first
		// Definition and its value, not a new one.
		if (defs.containsKey(defId)) {
			return defs.get(defId);
		} else {
			Definition def = new Definition(defId);
			// The ID comes from the empty string, but the value stored is a single space.
			if (content.isEmpty()) {
				content = " ";
			}
			def.setDefinitionValue(content);
			defs.put(defId, def);
			return def;
		}
	}
	
	/**
	 * Gets the scenario execution id.
	 *
	 * @param executionId the execution id
	 * @return the scenario execution id
	 */
	public static int getScenarioExecutionID(long executionId) {
		return Long.valueOf(executionId).hashCode();
	}

	/**
	 * Creates the execution.
	 *
	 * @param executionId the execution id
	 * @param path the path
	 * @param name the name
	 * @return the UTP scenario execution
	 */
	public static UTPScenarioExecution createExecution(long executionId, Definition path, Definition name) {
		UTPScenarioExecution dbExecution = new UTPScenarioExecution(getScenarioExecutionID(executionId));
		dbExecution.setScenarioExecutionDate(executionId);
		dbExecution.setScenarioPath(path);
		dbExecution.setScenarioName(name);
		return dbExecution;
	}
	
	/**
	 * Gets the iteration id.
	 *
	 * @param executionId the execution id
	 * @param iterationId the iteration id
	 * @return the iteration id
	 */
	public static int getIterationId(long executionId, int iterationId) {
		// The space separator keeps pairs distinct, for example 12 and 3 give "12 3" while 1 and
		// 23 give "1 23".
		return (executionId + " " + iterationId).hashCode();		
	}
	
	/**
	 * Gets the resource cache id.
	 *
	 * @param execution the execution
	 * @param iteration the iteration
	 * @param location the location
	 * @param resourceName the resource name
	 * @param type the type
	 * @return the resource cache id
	 */
	public static int getResourceCacheId(long execution, int iteration, String location, String resourceName, String type)
	{
		// The ID is a sum of parts, so different inputs can add up to the same value. The
		// execution is split at 100000 before the cast, so for 1234567 the parts are 12 and 34567.
		return (int)(execution/100000)+(int)(execution%100000)+location.hashCode()+iteration+resourceName.hashCode()+type.hashCode();
	}
	
	/**
	 * Creates the iteration.
	 *
	 * @param dbExecution the db execution
	 * @param executionId the execution id
	 * @param iterationId the iteration id
	 * @return the UTP iteration per execution
	 */
	public static UTPIterationPerExecution createIteration(UTPScenarioExecution dbExecution, long executionId, int iterationId) {
		System.out.println("Creating iteration ");
		UTPIterationPerExecution dbIteration = new UTPIterationPerExecution(getIterationId(executionId, iterationId));
		dbIteration.setScenarioExecution(dbExecution);
		dbIteration.setPosition(iterationId);
		return dbIteration;
	}

	
	/**
	 * Gets the node definition id.
	 *
	 * @param name the name
	 * @param url the url
	 * @return the node definition id
	 */
	public static int getNodeDefinitionId(String name, String url)
	{
		// The name and url are joined without a separator, so "ab"+"c" and "a"+"bc" get the same
		// ID.
		return (name + url).hashCode();
	}
	
	/**
	 * Creates the node defintion.
	 *
	 * @param name the name
	 * @param url the url
	 * @return the node definition
	 */
	public static NodeDefinition createNodeDefintion(String name, String url)
	{
		NodeDefinition nd=new NodeDefinition(getNodeDefinitionId(name,url));
		nd.setName(name);
		nd.setUrl(url);
		return nd;		
	}
	
	/**
	 * Creates the test nodes per execution.
	 *
	 * @param dbExecution the db execution
	 * @param node the node
	 * @param location the location
	 * @return the node per scenario
	 */
	public static NodePerScenario createTestNodesPerExecution(UTPScenarioExecution dbExecution, NodeDefinition node, Definition location)
	{
		NodePerScenario nps = new NodePerScenario();
		nps.setScenarioExecution(dbExecution);
		nps.setNodeDefinition(node);	
		nps.setLocation(location);
		return nps;
	}

	/**
	 * Gets the attribute.
	 *
	 * @param element the element
	 * @param dbAttrDef the db attr def
	 * @return the attribute
	 */
	public static DetailedElementAttribute getAttribute(DetailedElement element, Definition dbAttrDef)
	{
		// The lookup compares against the Definition itself. Interning means equal names resolve
		// to the same instance.
		for(DetailedElementAttribute dbAttr:element.getDetailedElementAttributeList())
		{
			if(dbAttr.getAttributeName().equals(dbAttrDef))
			{
				return dbAttr;
			}
		}
		// Unlike the SummaryAttribute overloads, a missing attribute here throws instead of
		// returning null.
		throw new RuntimeException(NO_DETAILS);
	}
	
	/**
	 * Gets the attribute.
	 *
	 * @param element the element
	 * @param dbAttrDef the db attr def
	 * @return the attribute
	 */
	public static SummaryAttribute getAttribute(ResultOnTime element, Definition dbAttrDef)
	{
		for(SummaryAttribute dbAttr:element.getSummaryAttributeList())
		{
			if(dbAttr.getAttributeName().equals(dbAttrDef))
			{
				return dbAttr;
			}
		}
		// Returns null when no attribute matches, so callers must check for it.
		return null;
	}
	
	/**
	 * Gets the attribute.
	 *
	 * @param element the element
	 * @param dbAttrDef the db attr def
	 * @param offset the offset
	 * @return the attribute
	 */
	public static SummaryAttribute getAttribute(SummaryElement element, Definition dbAttrDef, int offset)
	{
		// Only results whose offset matches exactly are searched, and the first matching attribute
		// wins.
		for(ResultOnTime dbRes:element.getResultOnTimeList())
		{
			if(dbRes.getOffset()==offset)
			{
				for(SummaryAttribute dbAttr:dbRes.getSummaryAttributeList())
				{
					if(dbAttr.getAttributeName().equals(dbAttrDef))
					{
						return dbAttr;
					}
				}
			}
		}
		return null;
	}
}
