package com.peldaria.enterprise.results;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.TMPrintStream;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.Anchor;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.DetailedElement;
import com.peldaria.utp.persistence.entitites.DetailedElementAttribute;
import com.peldaria.utp.persistence.entitites.DetailedElementChild;
import com.peldaria.utp.persistence.entitites.DetailedTypeBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeCharacter;
import com.peldaria.utp.persistence.entitites.DetailedTypeDefinition;
import com.peldaria.utp.persistence.entitites.DetailedTypeLongBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeMediumBlob;
import com.peldaria.utp.persistence.entitites.DetailedTypeTinyBlob;
import com.peldaria.utp.persistence.entitites.NodeDefinition;
import com.peldaria.utp.persistence.entitites.NodePerScenario;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseResultLogger implements ResultLogger {

	
	private static final String RESOURCE_ID = "resourceId";
	private static final String DURATION = "duration";
	public static final int TimeOut = 300;
	public static final int IdleTestPeriod = 2000;	
	private static final int MaxBytesToSerialize = 500*1024;	
	private static final int maxConnections = 12;
	private static final ScenariosInitException InvalidDatabase = new ScenariosInitException("Expected data not found in database.\nThis could be because of using localhost as database and using multiple machines for the test.\n\n", ScenariosInitException.ExceptionType.UnableToCreateLogEngine);
	private long executionId;
	private int iteration;
	private int dbIterationId;
	private Scenario scenario;
	private ArrayList<TestcaseExecutionRecord> testcaseExecutions;
	private String nodeIP;
	private String nodeName;
	private String nodeLocation;
	protected long initTime;
	private volatile boolean saving;
	private HashMap<String, String> databaseConfiguration;
	private SessionFactory sessionFactory;
	private AnnotationConfiguration dbConfiguration;
	protected final HashMap<Integer, Definition> definitions;
	protected final HashMap<Integer, DetailedElement> testcases;
	protected UTPScenarioExecution dbExecution;
	protected Anchor anchor;
	protected NodeDefinition dbNodeDefinition;
	protected NodePerScenario dbNodePerExecution;
	protected DetailedElement nodeDetails;
	protected UTPIterationPerExecution dbIteration;
	private JSONArray listOfResources;
	private PeldariaRestClient peldariaRestClient;
	Thread synchProcess;
	private final ArrayList<Definition> newDefinitions; 
	protected ArrayList<SerializableExecutionRecord> serializedObjects;
	protected int currentThreads;
	protected boolean consoleAsProxy;
	private final 	ArrayList<TestcaseExecutionRecord> consumible;
	private boolean ifOracle = false;

	public DatabaseResultLogger()
	{
		//reduces hibernate and c3p0 logging.
		Logger.getLogger("com.mchange.v2").setLevel(Level.WARNING);
		Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
		testcaseExecutions = new ArrayList<TestcaseExecutionRecord>();

		newDefinitions = new ArrayList<Definition>();
		definitions = new HashMap<Integer, Definition>();
		testcases = new HashMap<Integer, DetailedElement>();
		consumible = new ArrayList < TestcaseExecutionRecord > ();
	}	


	public void setOptions(HashMap<String, String> options) {
		this.databaseConfiguration = options;
	}
	
	public void setScenario(Scenario theScenario)
	{
		scenario 					= theScenario;
		consoleAsProxy  			= scenario.consoleAsProxy();
		if(consoleAsProxy) {
			serializedObjects = new ArrayList<SerializableExecutionRecord>();	
		}
	}

	public void setIteration(int theIteration)
	{
		this.iteration = theIteration;
		
	}
  
	public void setExecutionId(long theExecutionId)
	{
		this.executionId = theExecutionId;
		
	}
	
	public void setNode(String node, String location)
	{
		this.nodeName = node;
		this.nodeLocation = location;		
	}


	public void setIp(String ip)
	{
		this.nodeIP	 = ip;
	}
	
	
	public void setPeldariaClient(PeldariaRestClient client)
	{
		this.peldariaRestClient 		= client;
	}
	
	@SuppressWarnings("unused")
	public int setupLogger() throws ScenariosInitException
	{
		initTime = System.currentTimeMillis();		
		final String configpath = "com/peldaria/utp/persistence/Hibernate.cfg.xml";
		dbConfiguration = new AnnotationConfiguration().configure(configpath);		
		
		
		String dbURL = databaseConfiguration.get("hibernate.connection.url");
		dbConfiguration.setProperty("hibernate.c3p0.min_size", "1");
		dbConfiguration.setProperty("hibernate.c3p0.max_size", ""+maxConnections);
		
		if (dbURL != null && dbURL.contains("jdbc:oracle")) {
			ifOracle = true;
			dbConfiguration.setProperty("hibernate.dialect", "org.hibernate.dialect.OracleDialect");
		}
		for (java.util.Map.Entry<String, String> option : databaseConfiguration.entrySet()) 
		{
			if(option.getValue() != null) {
				dbConfiguration.setProperty(option.getKey(), option.getValue());
			}
		}
		
		startDBConnection();		
		Session session = getSession();		
		Transaction transaction = session.beginTransaction();
		this.dbExecution = (UTPScenarioExecution) session.get(UTPScenarioExecution.class, UTPEntitiesGenerator.getScenarioExecutionID(executionId));
		if(dbExecution == null) {
			throw InvalidDatabase;
		}
		Definition location = (Definition) session.get(Definition.class, UTPEntitiesGenerator.getDefinitionId(nodeLocation));
		dbNodeDefinition 	=  (NodeDefinition) session.get(NodeDefinition.class, UTPEntitiesGenerator.getNodeDefinitionId(nodeName, nodeIP));
		anchor 				= dbExecution.getAnchor();
		nodeDetails			= createDetailedElement(session);		
		dbNodePerExecution 	= UTPEntitiesGenerator.createTestNodesPerExecution(dbExecution, dbNodeDefinition, location);
		dbNodePerExecution.setDetails(nodeDetails);
		session.save(dbNodePerExecution);
		saving 				= true;
		
		//loads the iteration's testcases in the background, then keeps persisting results.
		synchProcess = new Thread() {			
			@Override
			public void run() {
				try {
					
					dbIterationId 	= UTPEntitiesGenerator.getIterationId(executionId, iteration);
					dbIteration 	= (UTPIterationPerExecution) session.get(UTPIterationPerExecution.class, dbIterationId);
					for(DetailedElementChild dbTestcases : getTestcases()) {
						int dbTestcaseId = dbTestcases.getType().getDefinitionID();
						definitions.put(dbTestcaseId, dbTestcases.getType());
						DetailedElement dbTestcaseHolder = dbTestcases.getDetailedElement();
						for(DetailedElementChild dbTestcaseChild : dbTestcaseHolder.getDetailedElementChildList()) {
							if (dbTestcaseChild.getType().equals(UTPEntitiesGenerator.Testcase)) {
								testcases.put(dbTestcaseId, dbTestcaseChild.getDetailedElement());								
								break;
							}
						}
					}
					transaction.commit();
				}
				catch (Throwable e) 
				{
					e.printStackTrace();
					// the node's record does not depend on the testcases
					if (transaction.isActive()) {
						transaction.commit();
					}
				}
				finally
				{					
					session.close();
					stopDBConnection();
				}
				try {
					startSynchProcess();
				}
				catch (Throwable e) {
					e.printStackTrace();					
				}
			}
			 	
		};
		synchProcess.start();			
		return dbNodePerExecution.getNodePerScenarioID();
	}

	/*
	 * gets a list of testcases.
	 * @return the list of testcases
	 */
	private List<DetailedElementChild> getTestcases() throws ScenariosInitException 
	{
		for (DetailedElementChild dbTestcaseChild : dbIteration.getDetails().getDetailedElementChildList()) 
		{
			if (UTPEntitiesGenerator.Testcase.equals(dbTestcaseChild.getType()))
			{
				return dbTestcaseChild.getDetailedElement().getDetailedElementChildList();
			}
		}
		throw InvalidDatabase;
	}


	/*
	 * persist the transactions from memory.
	 */
	private void startSynchProcess() throws JSONException, Exception 
	{
		//when the test is not finished, persist testcases
		while(saving)
		{
			try
			{
				//persist
				if(testcaseExecutions.size() > 0)
				{
					processTransactions();
				}
				else
				{
					Thread.sleep(1000);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Thread.sleep(10000);
			}
		}
	}

	protected synchronized TestcaseExecutionRecord consume() {
		if (consumible.isEmpty()) {
			return null;
		}
		return consumible.remove(0);
	}
	/*
	 * Save all testcases to the database.
	 */
	private void processTransactions() throws JSONException, Exception
	{
		startDBConnection();
		consumible.addAll(getTestcaseExecutionRecord());
		for(TestcaseExecutionRecord tx : consumible) {						
			addNewDefinitions(tx);
		}
		processDefinitions();


		ArrayList<SaveTestcase> list = new ArrayList<SaveTestcase>();
		for(int i = Math.min(maxConnections, consumible.size()) - 1; i >= 0; i--)
		{
			SaveTestcase s = new SaveTestcase(getSession(), this);			
			list.add(s);
			s.start();
		}
		while(true)
		{
			boolean allDone = true;
			for(SaveTestcase s : list)
			{
				if(!s.complete)
				{
					allDone = false;
					break;
					
				}
			}
			if(allDone)
			{
				break;
			}
			else
			{
				Thread.sleep(5000);
			}
		}
			
		
		stopDBConnection();		
	}


	

	public int getCurrentUncommittedTx()
	{
		return newDefinitions.size() + consumible.size();
	}	
	
	/*
	 * adds a transaction to be processed.
	 */
	public synchronized void addTransaction(TestcaseExecutionRecord tx)
	{
		testcaseExecutions.add(tx);
	}

	/*
	 * gets the Transactions to save.
	 * @return the array of transactions
	 */
	private synchronized ArrayList<TestcaseExecutionRecord> getTestcaseExecutionRecord()
	{
		ArrayList<TestcaseExecutionRecord> txs = testcaseExecutions;
		testcaseExecutions = new ArrayList<TestcaseExecutionRecord>();
		return txs;
	}
	
	public synchronized byte[] getSerializableTestCases()
	{
		try
		{
			int totalBytes = 0;
			if(serializedObjects.isEmpty())
			{
				return null;
			}
	
			ArrayList<SerializableExecutionRecord> testcaseToSend = new ArrayList<SerializableExecutionRecord>(); 		
			while (!serializedObjects.isEmpty() && totalBytes < MaxBytesToSerialize)
			{
				SerializableExecutionRecord serializedTX = serializedObjects.remove(0);
				testcaseToSend.add(serializedTX);
				totalBytes += serializedTX.size;
			}
		
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		    ObjectOutputStream oos = new ObjectOutputStream(bos); 
		    oos.writeObject(testcaseToSend);
		    return bos.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/*
	 * adds an entry to the cache resources for the rest server.
	 */
	public void addCacheEntry(int id, int value) throws JSONException
	{
		JSONObject entry = new JSONObject();
		entry.put(RESOURCE_ID, "" + id);
		entry.put(DURATION, "" + value);		
		listOfResources.put(entry);
	}


	private static String asciiToHex(String asciiStr) 
	{
		char[] chars = asciiStr.toCharArray();
		StringBuilder hex = new StringBuilder();
		for (char ch : chars)
		{
			hex.append(Integer.toHexString(ch));
		}
		return hex.toString();
	}

	private static String hexToAscii(String hexStr)
	{
		StringBuilder output = new StringBuilder("");
		for (int i = 0; i < hexStr.length(); i += 2) 
		{
			String str = hexStr.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
		}
		return output.toString();
	}
	
	/*
	 * save the new definitions to de database.
	 */
	@SuppressWarnings("deprecation")
	private void processDefinitions() throws Exception
	{				
		StatelessSession session 	= getStatelessSession();
		Transaction tx 				= null;
		String value;
		try
		{			
			tx = session.beginTransaction();			
			for (Definition def : newDefinitions)
			{
		        	Pattern regex 				= Pattern.compile("[^\\u0000-\\uFFFF]");
		            Matcher regexMatcher 		= regex.matcher(def.getDefinitionValue());
		        if (regexMatcher.find())
		        	{
				    	value 					= def.getDefinitionValue().replaceAll("[^\\u0000-\\uFFFF]", "\uFFFD");
		        	}
		            else
		            {
		            	value 					= def.getDefinitionValue();
		            }
				if (!ifOracle)
				{
					session.createSQLQuery("call setDefinition(:idParam,:valueParam)")
					.setParameter("idParam", def.getDefinitionID())
					.setParameter("valueParam", value).executeUpdate();
				}
				else
				{// Oracle: calls the procedure through a JDBC statement
					Connection con = session.connection(); 
					CallableStatement cs = con.prepareCall("{ call setDefinition(?,?) }");
					cs.setInt(1, def.getDefinitionID());
					cs.setString(2, value);
					cs.execute();
				}
			}
			tx.commit();
			session.close();
			newDefinitions.clear();
		}
		catch(Exception e)
		{
			try 
			{
				if(tx 	!= null) 
				{
					tx.rollback();
					session.close();
				}
			}
			catch (Exception e2) 
			{
				e2.printStackTrace();					
			}
			throw e;
		}	
	}

	
	/*
	 * creates a new detailed element bound to the anchor
	 */
	protected DetailedElement createDetailedElement(Session session)
	{
		DetailedElement dbDetailedElement = new DetailedElement();
		dbDetailedElement.setAnchor(anchor);
		session.save(dbDetailedElement);
		return dbDetailedElement;
	}

	/*
	 * adds an attribute to an step, testcase or node report
	 */
	@SuppressWarnings("deprecation")
	protected void addAttribute(Session session, DetailedElement element, Definition name, Object value)
	{
		DetailedElementAttribute attr = new DetailedElementAttribute();
		attr.setDetailedElement(element);
		attr.setAttributeName(name);
		session.save(attr);
		if(value instanceof Definition)
		{
			DetailedTypeDefinition dbTypeDef = new DetailedTypeDefinition(attr.getDetailedElementAttributeID());
			dbTypeDef.setDetailedElementAttribute(attr);
			dbTypeDef.setDefinition((Definition)value);
			session.save(dbTypeDef);
		}
		else if(value instanceof Character)
		{
			DetailedTypeCharacter dbTypeChar = new DetailedTypeCharacter(attr.getDetailedElementAttributeID());
			dbTypeChar.setDetailedElementAttribute(attr);
			dbTypeChar.setContent((Character)value);
			session.save(dbTypeChar);						
		}
	}

	/*
	 * Creates the definitions of a testcase execution and sends its cache entries.
	 */
	@SuppressWarnings("deprecation")
	private void addNewDefinitions(TestcaseExecutionRecord tx) throws Exception
	{
		processFailuresDefinitions(tx);		
		createIntegratorDefinitions(tx);
		//create steps
		for (TestcaseExecutionRecord.Step stepInformation : tx.steps)
		{
			createDefinition(stepInformation.stepName);
			createIntegratorDefinitions(stepInformation);
			for (TestcaseExecutionRecord.Request request : stepInformation.requests)
			{		
				createIntegratorDefinitions(request);
				createDefinition(request.actualURL);
				createDefinition(request.reportURL);	
				createDefinition(request.mime);
			}
		}
		listOfResources = new JSONArray();
		for (PercentileEntry entry : tx.cacheEntries)
		{
			addCacheEntry(entry.id, entry.duration);
		}
		peldariaRestClient.addResourcesEntries(dbIterationId, listOfResources);
	}

	
	@SuppressWarnings("unchecked")
	private void createIntegratorDefinitions(Integrable result) 
	{
		//creates the definitions for the integration info
		for(java.util.Map.Entry<String, Pair<String, Object>> integration : result.integrations.entrySet())
		{
			String integrationType 		= integration.getValue().first;
			createDefinition(integrationType);
			createDefinition(integration.getKey());
			Object integrationContent 	= integration.getValue().second;
			switch(integrationType)
			{
				case "String":
					createDefinition((String) integrationContent); break;
				case "Integer":
					createDefinition(integrationContent.toString()); break;
				case "StringArray":
					ArrayList<String> content 	= (ArrayList<String>) integrationContent; 
					for (String stringContent : content)
					{
						createDefinition(stringContent);
					}
				case "MP4":
					break;
			}
		}
	}

	
	private void processFailuresDefinitions(TestcaseExecutionRecord tx)
	{
		if(!tx.success)
		{
			createDefinition (tx.failure);
		}
		
		for (TestcaseExecutionRecord.Step step : tx.steps)
		{
			if (step.failure != null)
			{
				createDefinition (step.failure);
			}
			for (TestcaseExecutionRecord.Request request : step.requests)
			{
				createDefinition (request.getFailureReason());
				
				if(request.httpResponseCode != null) {
					createDefinition(request.httpResponseCode.toString());					
				}
				
			}
		}
	}

	private Pair<Definition,Boolean> checkAndCreateDBDefinition(String content)
	{
		Definition def 				= UTPEntitiesGenerator.createDBDefinition(content);
		int id 						= def.getDefinitionID();	
		if(definitions.containsKey(id))
		{
			return new Pair<Definition, Boolean>(def, true);
		}
		definitions.put(id, def);		
		return new Pair<Definition, Boolean>(def, false);
	}
	
	private Definition createDefinition(String value)
	{
		Pair<Definition, Boolean> dbDefinition 	= checkAndCreateDBDefinition(value);
		Definition dbDef 						= dbDefinition.first;
		if(!dbDefinition.second)
		{
			newDefinitions.add(dbDef);
		}
		return dbDef;				
	}
	
	protected Definition getDefinition(String def) 
	{
		return definitions.get(UTPEntitiesGenerator.getDefinitionId(def));
	}

	
	private void startDBConnection() 
	{		
		sessionFactory 	= dbConfiguration.buildSessionFactory();
	}

	private Session getSession()
	{
		return sessionFactory.openSession();
	}
	
	private StatelessSession getStatelessSession()
	{
		return sessionFactory.openStatelessSession();
	}

	public void stopDBConnection() 
	{
		sessionFactory.close();
	}	
	
	
	private String commitStatus = "COMMITTING";
	private Thread commitThread;

	/*
	 * Saves the results of the node. 
	 */
	public void commitResults(final int duration) throws Exception 
	{
		commitStatus = "COMMITTING";
		commitThread = new Thread()
		{
			@Override
			public void run ()
			{
				try
				{
					commitResultsAux(duration);
				}
				catch (Exception e) 
				{
					commitStatus = "ERROR";
					e.printStackTrace();
				}
			}
		};
		commitThread.start();
	}

	public String getCommitResultsStackTrace()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Missing aprox ").append(getCurrentUncommittedTx()).append(" elements.\n");
		sb.append("Saving ").append(saving).append("\n");
		if(commitThread != null) {
			for(java.lang.StackTraceElement e : commitThread.getStackTrace()){
				sb.append(e).append("\n");
			}
			sb.append("\n");
		}
		if(synchProcess.isAlive()) {
			sb.append("Sync Process\n");
			for(java.lang.StackTraceElement e : synchProcess.getStackTrace()){
				sb.append(e).append("\n");
			}
		}
		
		sb.append("Commit status: ").append(getCommitResultsStatus());
		if (consoleAsProxy) {
			sb.append("\nMissing elements waiting for Proxy ").append(serializedObjects.size());
		}

		return sb.toString();
	}

	protected Character saveLog(Session session, DetailedElement element, Definition dataType, byte[] data) throws UnsupportedEncodingException 
	{
		try
		{
			if(data == null || data.length == 0)
			{
				return 'n';
			}
			int size = data.length;
			char type;
			DetailedElementAttribute attr = new DetailedElementAttribute();
			attr.setDetailedElement(element);
			attr.setAttributeName(dataType);
			session.save(attr);
			if (size < 256) 
			{
				DetailedTypeTinyBlob dbBlob = new DetailedTypeTinyBlob(attr.getDetailedElementAttributeID());
				dbBlob.setContent(data);
				dbBlob.setDetailedElementAttribute(attr);
				session.save(dbBlob);
				type = 't';
			}
			else if (size < 65536) 
			{
				DetailedTypeBlob dbBlob = new DetailedTypeBlob(attr.getDetailedElementAttributeID());
				dbBlob.setContent(data);
				dbBlob.setDetailedElementAttribute(attr);
				session.save(dbBlob);
				type = 'b';			
			}
			else if (size < 16777216) 
			{
				DetailedTypeMediumBlob dbBlob = new DetailedTypeMediumBlob(attr.getDetailedElementAttributeID());
				dbBlob.setContent(data);
				dbBlob.setDetailedElementAttribute(attr);
				session.save(dbBlob);
				type = 'm';
			} 
			else 
			{
				DetailedTypeLongBlob dbBlob = new DetailedTypeLongBlob(attr.getDetailedElementAttributeID());
				dbBlob.setContent(data);
				dbBlob.setDetailedElementAttribute(attr);
				session.save(dbBlob);
				type = 'l';
			}
			return type;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 'n';
		}
	}
	
	public void commitResultsAux (int duration) throws Exception 
	{
		saving = false;
		while(synchProcess.isAlive())
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(Exception e) {}
		}
		System.out.println("Committing final results");
		processTransactions();//stores testcases still pending after the sync process stopped.
		startDBConnection();
		Session session = getSession();			
		Transaction tx = session.beginTransaction();
		try 
		{
			dbIteration.setDuration(duration);
			
			TMPrintStream out = (TMPrintStream) System.out;
			char outType = saveLog(session, nodeDetails, UTPEntitiesGenerator.Output, out.getOutput().getBytes());
			addAttribute(session, nodeDetails, UTPEntitiesGenerator.OutputType, outType);
			TMPrintStream err = (TMPrintStream) System.err;
			char errType = saveLog(session, nodeDetails, UTPEntitiesGenerator.Error, err.getOutput().getBytes());
			addAttribute(session, nodeDetails, UTPEntitiesGenerator.ErrorType, errType);
				
				
			session.update(dbIteration);
			tx.commit();
			session.close();
			sessionFactory.close();
			commitStatus = "DONE";
		} 
		catch (Exception e)
		{
			commitStatus = "ERROR";
			e.printStackTrace();
		}
		finally
		{
			stopDBConnection();
		}
		
		sessionFactory.close();
		System.out.println("Done committing results");
		
	}

	public synchronized String getCommitResultsStatus() {
		if ( consoleAsProxy ) {
			if ( !serializedObjects.isEmpty() ) return "COMMITTING";
		}
		return commitStatus;
	}
	
}
