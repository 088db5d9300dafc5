/*
 * Buffers test-case execution records produced during a scenario iteration and writes them through
 * Hibernate into the results database, coordinating with other nodes through a REST lock service.
 * setupLogger needs the options, scenario, iteration, date, node and IP set first. It registers
 * this node's execution row, controller and test-case definitions, then starts a background
 * thread. addTransaction appends records to a shared buffer; the thread swaps the buffer out,
 * takes the iteration lock and persists each record, first publishing new step and request
 * definitions under a stricter lock so ids stay consistent across nodes. commitResults stops that
 * thread, drains the rest and stores the iteration duration and logs on its own thread, whose
 * outcome getCommitResultsStatus reports.
 */
package com.peldaria.enterprise.tmresults;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.TMPrintStream;
import com.peldaria.enterprise.persistence.EntitiesGenerator;
import com.peldaria.enterprise.persistence.entities.ControllerDefinition;
import com.peldaria.enterprise.persistence.entities.FailingStep;
import com.peldaria.enterprise.persistence.entities.FailingTestcaseExecution;
import com.peldaria.enterprise.persistence.entities.FailureDefinition;
import com.peldaria.enterprise.persistence.entities.IterationPerExecution;
import com.peldaria.enterprise.persistence.entities.LocationDefinition;
import com.peldaria.enterprise.persistence.entities.RequestDefinition;
import com.peldaria.enterprise.persistence.entities.RequestPerStep;
import com.peldaria.enterprise.persistence.entities.ScenarioExecution;
import com.peldaria.enterprise.persistence.entities.ServerDefinition;
import com.peldaria.enterprise.persistence.entities.StepDefinition;
import com.peldaria.enterprise.persistence.entities.StepPerTestcaseExecution;
import com.peldaria.enterprise.persistence.entities.TestNodePerExecution;
import com.peldaria.enterprise.persistence.entities.TestcaseDefinition;
import com.peldaria.enterprise.persistence.entities.TestcaseExecution;
import com.peldaria.enterprise.persistence.entities.TestcaseExecutionLog;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.scenario.Controller;
import com.peldaria.enterprise.scenario.Iteration;
import com.peldaria.enterprise.scenario.Round;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenario.TestNode;
import com.peldaria.enterprise.scenario.Testcase;
import com.peldaria.enterprise.scenario.TestcasePerIteration;
import com.peldaria.enterprise.util.Pair;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database sessions are short-lived: setup and every batch build a new session factory and close
 * it afterwards, so session and hibernateTransaction are only usable between openDBConnection and
 * closeDBConnection.
 */
public class UdatabaseResultLogger implements ResultLogger {

    private static final String RESOURCE_ID = "resourceId";
    private static final String DURATION = "duration";
    /**
     * Serves as the ScenarioExecution primary key looked up in setupLogger and as input to the
     * iteration id, so setDate must run before setupLogger.
     */
    private long executionId;
    private int iteration;
    private Scenario scenario;
    private ArrayList<TestcaseExecutionRecord> testcaseExecutions;
    private Transaction hibernateTransaction;
    private String nodeIP;
    private String nodeName;
    private String nodeLocation;
    private long initTime;
    /**
     * Volatile so the sync thread sees the false written by commitResultsAux on the commit thread.
     */
    private volatile boolean saving;
    private HashMap<String, String> databaseConfiguration;
    private Session session;
    private SessionFactory sessionFactory;
    private AnnotationConfiguration dbConfiguration;
    private TestNodePerExecution nodePerExecution;
    private ScenarioExecution thisExecution;
    private LocationDefinition location;
    private IterationPerExecution dbIteration;
    /**
     * Key of the iteration row and of every lock request and release made through the REST client.
     */
    private int dbIterationId;
    /**
     * Caches keyed by EntitiesGenerator ids so each definition is created at most once per logger;
     * steps and requests are filled inside the strictObjects monitor.
     */
    private final Map<Integer, StepDefinition> steps;
    private final Map<Integer, RequestDefinition> requests;
    private final Map<Integer, FailureDefinition> failures;

    /**
     * Recreated for each record in processTestcaseExecutionRecord, filled by addCacheEntry, then
     * sent in one REST call.
     */
    private JSONArray listOfResources;
    /**
     * Per resource id, first counts the samples seen and second holds the last threshold that let
     * a sample through; see addCacheEntry.
     */
    private final HashMap<Integer, Pair<Integer, Integer>> percentileEntry;
    private PeldariaRestClient peldariaRestClient;

    Thread synchProcess;
    /**
     * New step and request definitions waiting to be saved under the strict lock; its monitor also
     * serializes addStep, createRequest and the flush.
     */
    private final ArrayList<Object> strictObjects;
    private HashMap<String, TestcaseDefinition> testcases;

    /**
     * True while a background batch or the final commit is writing; exposed through
     * isCommittingResults.
     */
    boolean committingResults;

    /**
     * Lowers the connection-pool and Hibernate loggers to warnings and severe errors and creates
     * the caches; no database work happens until setupLogger.
     */
    public UdatabaseResultLogger() {
        java.util.logging.Logger.getLogger("com.mchange.v2").setLevel(Level.WARNING);
        java.util.logging.Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);
        failures = new HashMap<Integer, FailureDefinition>();
        steps = new HashMap<Integer, StepDefinition>();
        requests = new HashMap<Integer, RequestDefinition>();
        testcaseExecutions = new ArrayList<TestcaseExecutionRecord>();
        percentileEntry = new HashMap<Integer, Pair<Integer, Integer>>();
        strictObjects = new ArrayList<Object>();
    }

    @Override
    public void setOptions(HashMap<String, String> options) {
        this.databaseConfiguration = options;
    }

    @Override
    public void setScenario(Scenario theScenario) {
        this.scenario = theScenario;
    }

    public boolean isCommittingResults() {
        return committingResults;
    }

    @Override
    public void setIteration(int theIteration) {
        System.out.println("Iteration " + theIteration);
        this.iteration = theIteration;
    }

    @Override
    public void setDate(long theDate) {
        this.executionId = theDate;
    }

    @Override
    public void setNode(String node, String location) {
        nodeName = node;
        nodeLocation = location;
    }

    @Override
    public void setIp(String ip) {
        nodeIP = ip;
    }

    /**
     * Returns the id of the node-per-execution row it saves, after committing the setup rows and
     * starting the sync thread.
     */
    @Override
    public int setupLogger() throws ScenariosInitException {
        testcases = new HashMap<String, TestcaseDefinition>();
        initTime = System.currentTimeMillis();
        String configpath = "com/peldaria/enterprise/persistence/Hibernate.cfg.xml";
        dbConfiguration = new AnnotationConfiguration().configure(configpath);

        // Chooses the Oracle dialect from the URL; because options are copied afterwards, an
        // explicit hibernate.dialect option still overrides it.
        String dbURL = databaseConfiguration.get("hibernate.connection.url");
        if (dbURL != null && dbURL.contains("jdbc:oracle")) {
            dbConfiguration.setProperty("hibernate.dialect", "org.hibernate.dialect.OracleDialect");
        }

        // Null option values are skipped, so the XML configuration's value for that key stays in
        // force.
        for (Map.Entry<String, String> option : databaseConfiguration.entrySet()) {
            if (option.getValue() != null) {
                dbConfiguration.setProperty(option.getKey(), option.getValue());
            }
        }

        sessionFactory = dbConfiguration.buildSessionFactory();
        session = sessionFactory.openSession();
        // A missing execution row, for example when the nodes do not share one database, aborts
        // setup with ScenariosInitException below.
        thisExecution = (ScenarioExecution) session.get(ScenarioExecution.class, executionId);
        hibernateTransaction = session.beginTransaction();
        hibernateTransaction.begin();
        ServerDefinition thisNode = (ServerDefinition) session.get(ServerDefinition.class,
                EntitiesGenerator.getNodeId(nodeName, nodeIP));
        location = (LocationDefinition) session.get(LocationDefinition.class,
                EntitiesGenerator.createLocation(nodeLocation).getLocationDefinitionID());

        if (thisExecution == null) {
            throw new ScenariosInitException("Expected data not found in database.\nThis could be because of using localhost as database and using multiple machines for the test.\n\n",
                    ScenariosInitException.ExceptionType.UnableToCreateLogEngine);
        }

        nodePerExecution = EntitiesGenerator.createTestNodesPerExecution(thisNode, thisExecution, location);

        // Requires System.out and System.err to have been replaced with TMPrintStream instances,
        // otherwise the cast throws ClassCastException; the output captured so far becomes the
        // node's initial logs.
        TMPrintStream out = (TMPrintStream) System.out;
        TMPrintStream err = (TMPrintStream) System.err;

        nodePerExecution.setErrLog(err.getOutput() + " ");
        nodePerExecution.setOutputLog(out.getOutput() + " ");
        session.saveOrUpdate(nodePerExecution);

        // The controller definition takes its user count from the first round of the controller
        // assigned to this iteration.
        Iteration iter = (Iteration) scenario.iterations.get(iteration);
        Controller contro = scenario.getController(iter);
        ControllerDefinition controller = EntitiesGenerator.createController(contro.name, ((Round) contro.rounds.get(0)).totalusers);
        session.saveOrUpdate(controller);
        dbIterationId = EntitiesGenerator.getInterationID(executionId, iteration);
        dbIteration = (IterationPerExecution) session.get(IterationPerExecution.class, dbIterationId);

        // Only the first occurrence of each test-case name becomes a saved definition; records
        // later find it by name in testcases.
        for (TestcasePerIteration testcase : iter.testcases) {
            if (!testcases.containsKey(testcase.testcaseName)) {
                Testcase tc = (Testcase) scenario.testcases.get(testcase.testcaseName);
                TestcaseDefinition dbTestcase = EntitiesGenerator.createTestcase(tc);
                testcases.put(testcase.testcaseName, dbTestcase);
                session.saveOrUpdate(dbTestcase);
            }
        }

        // Commits the setup rows and closes this session and factory; each later batch opens its
        // own.
        closeDBConnection();
        try {
            URL url = new URL(((TestNode) scenario.testnodes.get(0)).url);
            peldariaRestClient = new PeldariaRestClient("http://" + url.getHost() + ":"
                    + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort()));
        } catch (Exception e) {
            throw new ScenariosInitException(e, ScenariosInitException.ExceptionType.InvalidNodes);
        }
        // Background loop that writes buffered records until commitResultsAux clears the saving
        // flag, which is set before the thread starts.
        saving = true;
        synchProcess = new Thread() {
            @Override
            public void run() {
                try {
                    startSynchProcess();
                } catch (JSONException ex) {
                    Logger.getLogger(UdatabaseResultLogger.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    Logger.getLogger(UdatabaseResultLogger.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        synchProcess.start();
        return nodePerExecution.getTestNodePerExecutionID();
    }

    /**
     * A batch in progress finishes before saving is checked again, which is what commitResultsAux
     * waits for when it polls the thread.
     */
    private void startSynchProcess() throws JSONException, Exception {
        while (saving) {
            // When idle, the loop polls once a second. When records are buffered, it drains them
            // under the iteration lock; a failed batch is printed and the loop goes on.
            if (testcaseExecutions.size() > 0) {
                try {
                    requestLockAndSaveTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Thread.yield();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sleeps a random 0 to 10 seconds before every attempt, the first included, until the server
     * grants the iteration lock; the lock is released in finally even if processing throws, and a
     * release failure is only printed.
     */
    private void requestLockAndSaveTransactions() throws JSONException, Exception {
        do {
            Thread.sleep((int) (Math.random() * 10000));
        } while (!peldariaRestClient.requestLock(dbIterationId));
        try {
            committingResults = true;
            processTransactions();
        } finally {
            try {
                committingResults = false;
                peldariaRestClient.releaseLock(dbIterationId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole buffer is taken in one synchronized swap, so producers keep appending to a fresh
     * list while this batch is written.
     */
    private void processTransactions() throws JSONException, Exception {
        ArrayList<TestcaseExecutionRecord> txs = addGetTestcaseExecutionRecord(null);
        openDBConnection();
        int i = 0;
        for (TestcaseExecutionRecord tx : txs) {
            // i sums the weights returned per record and is checked before each record: with
            // weight 50 per record, i reaches 250 after the fifth, so the commit happens before
            // the sixth.
            if (i > 200) { // NUMBER TO COMMIT THE DATA TO THE DB. Depends on number of request each TX has...
                commitDBConnection();
                i = 0;
            }
            i += processTestcaseExecutionRecord(tx);
        }
        closeDBConnection();
    }

    /**
     * Approximate backlog: buffered records plus pending definitions, minus definitions already
     * saved in a running flush; records already taken by a running batch are not counted.
     */
    public int getCurrentUncommittedTx() {
        return testcaseExecutions.size() + strictObjects.size() - removed;
    }

    /**
     * The test case must come from testcases as filled in setupLogger.
     */
    private StepDefinition addStep(String stepName, TestcaseDefinition usecase) {
        synchronized (strictObjects) {
            // Names longer than 199 characters are cut to their first 199, and the id is computed
            // from the cut name, so names sharing those characters share one definition.
            if (stepName.length() > 199) {
                stepName = stepName.substring(0, 199);
            }
            int stepDefID = EntitiesGenerator.getStepDefinitionID(stepName, usecase);
            StepDefinition dbStepDef;
            if (!steps.containsKey(stepDefID)) {
                dbStepDef = EntitiesGenerator.createStepDefinition(stepName, usecase);
                steps.put(stepDefID, dbStepDef);
                strictObjects.add(dbStepDef);
            } else {
                dbStepDef = steps.get(stepDefID);
            }
            return dbStepDef;
        }
    }

    @Override
    public void addTransaction(final TestcaseExecutionRecord tx) {
        // The record is in the buffer when this returns, so the final drain of commitResultsAux
        // cannot miss it.
        addGetTestcaseExecutionRecord(tx);
    }

    /**
     * One synchronized method serves both sides: null swaps in an empty list and returns the old
     * one, while a record is appended and null returned.
     */
    public synchronized ArrayList<TestcaseExecutionRecord> addGetTestcaseExecutionRecord(TestcaseExecutionRecord tx) {
        if (tx == null) {
            ArrayList<TestcaseExecutionRecord> txs = testcaseExecutions;
            testcaseExecutions = new ArrayList<TestcaseExecutionRecord>();
            return txs;
        } else {
            testcaseExecutions.add(tx);
        }
        return null;
    }

    /**
     * listOfResources must already exist, as processTestcaseExecutionRecord ensures. The first
     * sample of an id is always sent, later ones only when floor(count^0.67) exceeds the stored
     * threshold: count 2 gives 1 (skip), 3 gives 2 (send), 4 and 5 give 2 (skip), 6 gives 3
     * (send).
     */
    public void addCacheEntry(int id, int value) throws JSONException {
        if (percentileEntry.containsKey(id)) {
            Pair<Integer, Integer> entries = percentileEntry.get(id);
            entries.first++;
            int current = entries.first;
            int square = entries.second;
            int currentSquare = (int) Math.pow(current, 0.67);
            if (currentSquare <= square) {
                return;
            } else {
                entries.second = currentSquare;
            }
        } else {
            percentileEntry.put(id, new Pair<Integer, Integer>(1, 1));
        }
        JSONObject entry = new JSONObject();
        entry.put(RESOURCE_ID, "" + id);
        entry.put(DURATION, "" + value);
        listOfResources.put(entry);
    }

    /**
     * Polls every second until the strict lock is granted; an exception is printed and retried
     * without the sleep, and the loop has no limit, so it blocks until the server grants the lock.
     */
    private void requestStrictLock() {
        while (true) {
            try {
                if (peldariaRestClient.requestStrictLock(dbIterationId)) {
                    return;
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.yield();
        }
    }

    int total = 0;
    /**
     * Strict objects already saved during the current flush; reset to zero once the list is
     * cleared.
     */
    private int removed;

    /**
     * Called with the strict lock held and inside the strictObjects monitor. Pending record rows
     * are committed first, then definitions are saved with a commit after every 101 objects and
     * once at the end; the strict lock is released in finally either way.
     */
    private void flushAndReleaseStrictLock() {
        try {
            commitDBConnection();
            int i = 0;
            for (Object obj : strictObjects) {
                removed++;
                i++;
                session.saveOrUpdate(obj);
                if (i > 100) { // Commit roughly every 100 objects
                    i = 0;
                    commitDBConnection();
                }
            }
            commitDBConnection();
            removed = 0;
            strictObjects.clear();
        } finally {
            try {
                peldariaRestClient.releaseStrictLock(dbIterationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a weight for the batch counter: saves made plus one per full 100 KiB of response
     * bytes, e.g. 5 saves and 256000 bytes give 5 + 2 = 7.
     */
    private int processTestcaseExecutionRecord(TestcaseExecutionRecord tx) throws JSONException, Exception {
        int byteSize = 0;
        int totalSaves = processFailures(tx);
        // This first pass only registers definitions, so new ones reach strictObjects and are
        // published before any row below refers to them.
        for (TestcaseExecutionRecord.Step stepInformation : tx.steps) {
            addStep(stepInformation.stepName, testcases.get(tx.testcase));
            for (TestcaseExecutionRecord.Request request : stepInformation.requests) {
                createRequest(request.request, request.mime);
            }
        }
        /**
         * Steps and Requests of a Testcase, need to be visible to the rest of
         * the nodes in order to keep te maping of ids.
         *
         ***/
        synchronized (strictObjects) {
            if (!strictObjects.isEmpty()) {
                requestStrictLock();
                flushAndReleaseStrictLock();
            }
        }
        // Cache entries are sent for every record, including those without details, before the
        // early return.
        listOfResources = new JSONArray();
        for (PercentileEntry entry : tx.cacheEntries) {
            addCacheEntry(entry.id, entry.duration);
        }
        peldariaRestClient.addResourcesEntries(dbIteration.getIterationPerExecutionID(), listOfResources);
        // Records without details weigh 0 even if processFailures saved definitions for them.
        if (!tx.recordDetails) {
            return 0;
        }
        TestcaseExecution dbTestcaseExecution = new TestcaseExecution();
        dbTestcaseExecution.setDuration(tx.duration);
        // Offset is milliseconds since setupLogger ran, e.g. a timestamp 5000 ms after initTime
        // stores 5000.
        dbTestcaseExecution.setOffset((int) (tx.ts - initTime));
        dbTestcaseExecution.setTestcaseDefinitionID(testcases.get(tx.testcase));
        dbTestcaseExecution.setSuccess(tx.success);
        dbTestcaseExecution.setTestNodePerExecutionID(nodePerExecution);
        dbTestcaseExecution.setScenarioExecutionID(thisExecution);
        dbTestcaseExecution.setTimestamp(tx.ts);
        dbTestcaseExecution.setType(tx.type + "");
        dbTestcaseExecution.setIterationPerExecutionID(dbIteration);
        dbTestcaseExecution.setDetailedUsecaseExecution(tx.recordDetails);
        session.save(dbTestcaseExecution);
        TestcaseExecutionLog log = new TestcaseExecutionLog();
        // The appended space keeps the stored logs non-empty; a null log is stored as the text
        // null followed by a space.
        log.setErrorLog(tx.errLog + " ");
        log.setOuptutLog(tx.outLog + " ");
        log.setTestcaseExecution(dbTestcaseExecution);
        // Uses the id the execution row received from session.save above.
        log.setTestcaseExecutionID(dbTestcaseExecution.getTestcaseExecutionID());
        session.save(log);

        if (!tx.success) {
            String failure = tx.failureName;
            // processFailures put this definition into failures at the start of this method.
            FailureDefinition fail = failures.get(EntitiesGenerator.getFailureId(failure));
            FailingTestcaseExecution failTx = EntitiesGenerator.createFailureTestcaseExecution(dbTestcaseExecution, fail);
            session.saveOrUpdate(failTx);
        }
        // Step positions count from 0 in record order.
        short stepPosition = 0;
        for (TestcaseExecutionRecord.Step stepInformation : tx.steps) {
            StepPerTestcaseExecution dbStep = new StepPerTestcaseExecution();
            dbStep.setDuration(stepInformation.duration);
            dbStep.setTestcaseExecutionID(dbTestcaseExecution);
            dbStep.setStepDefinitionID(addStep(stepInformation.stepName, testcases.get(tx.testcase)));
            dbStep.setPositionInTestcase(stepPosition);
            session.save(dbStep);
            totalSaves++;
            if (stepInformation.failure != null) {
                FailingStep fs = new FailingStep();
                fs.setFailureDefinitionID(failures.get(EntitiesGenerator.getFailureId(stepInformation.failure)));
                fs.setStepPerTestcaseExecution(dbStep);
                fs.setStepPerTestcaseExecutionID(dbStep.getStepPerTestcaseExecutionID());
                session.save(fs);
                totalSaves++;
            }
            for (TestcaseExecutionRecord.Request request : stepInformation.requests) {
                RequestDefinition requestDefinition = createRequest(request.request, request.mime);
                RequestPerStep dbRequest = new RequestPerStep();
                dbRequest.setRequestDefinitionID(requestDefinition);
                dbRequest.setStepPerTestcaseExecutionID(dbStep);
                dbRequest.setDuration(request.duration != null ? request.duration.intValue() : 0);
                // An absent or empty response is stored as one space byte, but byteSize below
                // counts only real response lengths.
                if (request.response == null || request.response.length == 0) {
                    dbRequest.setResponse(" ".getBytes());
                } else {
                    dbRequest.setResponse(request.response);
                }
                dbRequest.setResponseCode(request.httpResponseCode);
                if (request.response != null) {
                    byteSize += request.response.length;
                }
                dbRequest.setRequestHeaders(request.headers);
                session.save(dbRequest);
                totalSaves++;
            }
            stepPosition++;
        }
        return (byteSize / (100 * 1024)) + totalSaves;
    }

    /**
     * Registers definitions for the test-case failure, each failing step and every request's
     * failure reason, and returns how many new ones it saved.
     */
    private int processFailures(TestcaseExecutionRecord tx) {
        int totalSaves = 0;
        if (!tx.success) {
            String failure = tx.failureName;
            int failureId = EntitiesGenerator.getFailureId(failure);
            if (!failures.containsKey(failureId)) {
                FailureDefinition fail = EntitiesGenerator.createFailure(failure);
                failures.put(failureId, fail);
                session.saveOrUpdate(fail);
                totalSaves++;
            }
        }
        for (TestcaseExecutionRecord.Step step : tx.steps) {
            if (step.failure != null) {
                String failure = step.failure;
                int failureId = EntitiesGenerator.getFailureId(failure);
                if (!failures.containsKey(failureId)) {
                    FailureDefinition dbFail = EntitiesGenerator.createFailure(failure);
                    failures.put(failureId, dbFail);
                    session.saveOrUpdate(dbFail);
                    totalSaves++;
                }
            }

            for (TestcaseExecutionRecord.Request request : step.requests) {
                String failure = request.getFailureReason();
                int failureId = EntitiesGenerator.getFailureId(failure);
                if (!failures.containsKey(failureId)) {
                    FailureDefinition dbFail = EntitiesGenerator.createFailure(failure);
                    failures.put(failureId, dbFail);
                    session.saveOrUpdate(dbFail);
                    totalSaves++;
                }
            }
        }
        return totalSaves;
    }

    /**
     * A definition is built on each call only to compute its id; a cached id returns the cached
     * instance, so rows share one object per request and mime.
     */
    private RequestDefinition createRequest(String requestValue, String mime) {
        synchronized (strictObjects) {
            RequestDefinition requestDefinition = EntitiesGenerator.createRequest(requestValue, mime);
            int reqId = requestDefinition.getRequestDefinitionID();
            if (requests.containsKey(reqId)) {
                return requests.get(reqId);
            }
            strictObjects.add(requestDefinition);
            requests.put(reqId, requestDefinition);
            return requestDefinition;
        }
    }

    /**
     * Standalone routine that writes 12000 RequestDefinition rows with random ids and fixed values
     * into the database configured below.
     */
    public static void main(String[] args) {
        String configpath = "com/peldaria/enterprise/persistence/Hibernate.cfg.xml";
        AnnotationConfiguration dbConfiguration = new AnnotationConfiguration().configure(configpath);

        dbConfiguration.setProperty("hibernate.connection.url", "jdbc:mysql://localhost:3306/apc");

        Session s = dbConfiguration.buildSessionFactory().openSession();
        Transaction t = s.beginTransaction();
        int b = 0;
        ScenarioExecution se = (ScenarioExecution) s.get(ScenarioExecution.class, 1444583481288L);
        for (int i = 0; i < 12000; i++) {
            System.out.println(i);
            b++;
            RequestDefinition requestDef = new RequestDefinition();
            requestDef.setRequestDefinitionID((int) (Math.random() * 1000000));
            requestDef.setRequestValue("ABC");
            requestDef.setMime("DEF");
            s.saveOrUpdate(requestDef);
            {
                // b reaches 2 on every second pass, so each flush, clear and commit covers two
                // objects before a new transaction starts.
                if (b > 1) {
                    b = 0;
                    s.flush();
                    s.clear();
                    t.commit();
                    t = s.beginTransaction();
                    t.begin();
                }
            }

        }
        s.flush();
        s.clear();
        t.commit();

        s.flush();
        s.close();
    }

    /**
     * Flush then clear so pending saves are written and the session cache does not grow across
     * commits; a new transaction keeps the session usable.
     */
    private void commitDBConnection() {
        session.flush();
        session.clear();
        hibernateTransaction.commit();
        hibernateTransaction = session.beginTransaction();
        hibernateTransaction.begin();
    }

    /**
     * Builds a new session factory per batch, closed again in closeDBConnection; a garbage
     * collection is requested on another thread so the caller does not wait.
     */
    private void openDBConnection() {
        sessionFactory = dbConfiguration.buildSessionFactory();
        session = sessionFactory.openSession();
        hibernateTransaction = session.beginTransaction();
        hibernateTransaction.begin();
        new Thread() {
            @Override
            public void run() {
                System.gc();
            }
        }.start();
    }

    /**
     * The session and factory are closed even if flushing or committing throws, and that exception
     * still reaches the caller.
     */
    private void closeDBConnection() {
        try {
            session.flush();
            session.clear();
            hibernateTransaction.commit();
        } finally {
            session.close();
            sessionFactory.close();
        }
    }
    /**
     * Moves from COMMITTING to DONE or ERROR; read by getCommitResultsStatus.
     */
    private String commitStatus = "COMMITTING";
    private Thread commitThread;

    /**
     * Returns at once; the work runs on commitThread, and any exception it throws sets the status
     * to ERROR.
     */
    public void commitResults(final int duration) throws Exception {
        commitStatus = "COMMITTING";
        commitThread = new Thread() {
            @Override
            public void run() {
                try {
                    commitResultsAux(duration);
                } catch (Exception e) {
                    commitStatus = "ERROR";
                    e.printStackTrace();
                }
            }
        };
        commitThread.start();
    }

    /**
     * Diagnostic text with the approximate backlog and the current stacks of the commit thread
     * and, while alive, the sync thread; setupLogger must have created synchProcess.
     */
    public String getCommitResultsStackTrace() {
        StringBuilder sb = new StringBuilder();
        sb.append("Missing aprox ").append(getCurrentUncommittedTx()).append(" elements.\n");
        if (commitThread != null) {
            for (StackTraceElement e : commitThread.getStackTrace()) {
                sb.append(e).append("\n");
            }
            sb.append("\n");
        }
        if (synchProcess.isAlive()) {
            sb.append("Sync Process\n");
            for (StackTraceElement e : synchProcess.getStackTrace()) {
                sb.append(e).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Clearing saving lets the sync loop exit after its current batch; waiting for the thread to
     * end keeps this final drain from running alongside it.
     */
    public void commitResultsAux(int duration) throws Exception {
        saving = false;
        while (synchProcess.isAlive()) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        } //It should finish after the currently processing baches
        committingResults = true;
        // Writes whatever was added after the last background batch.
        processTransactions();
        openDBConnection();
        try {
            dbIteration.setDuration(duration);

            TMPrintStream out = (TMPrintStream) System.out;
            TMPrintStream err = (TMPrintStream) System.err;
            nodePerExecution.setErrLog(err.getOutput() + " ");
            nodePerExecution.setOutputLog(out.getOutput() + " ");
            session.update(nodePerExecution);
            session.update(dbIteration);
        } catch (Exception e) {
            commitStatus = "ERROR";
            e.printStackTrace();
        }
        committingResults = false;
        closeDBConnection();
        // DONE is set only once closeDBConnection has committed both updates.
        if (!"ERROR".equals(commitStatus)) {
            commitStatus = "DONE";
        }
    }

    public String getCommitResultsStatus() throws Exception {
        return commitStatus;
    }
}
