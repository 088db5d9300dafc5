/*
 * TMClient is the contract for running a Scenario from a client. setScenario loads a scenario, and
 * setupClient takes one directly. The declared steps check the license and ramp settings, connect
 * to test nodes, send resources, set up, run and stop iterations, tear down and release, and each
 * step may fail with ScenariosInitException. Alongside them sit queries for summaries, output,
 * per-node and per-transaction logs, request and response data, ramp status and integrations.
 * Listeners can be registered for broken scenarios and for status changes.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.charting.FunctionalReport;
import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.executer.SummaryManager;
import com.peldaria.enterprise.scenario.OptionErrorException;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.scenarioeditor.BrokenScenarioListener;
import com.peldaria.enterprise.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface TMClient {

  void setupClient(Scenario scenario);

  /**
   * type and scenarioname select the scenario; overrideJsonScenarioPath is a separate path given
   * by the caller.
   */
  Scenario setScenario(String type, String scenarioname,
      String overrideJsonScenarioPath) throws ScenariosInitException;

  Scenario getScenario();

  ArrayList<SummaryManager> getSummary();

  JSONArray getIterationsNames();

  String getOutput();

  long getExecutionID();

  void verifyLicenseSettings() throws ScenariosInitException;

  /**
   * Besides ScenariosInitException this can fail with OptionErrorException.
   */
  void verifyRampUpRampDown() throws ScenariosInitException, OptionErrorException;

  void connectToTestnodes() throws ScenariosInitException;

  void sendResources() throws ScenariosInitException;

  void setupScenario() throws ScenariosInitException;

  /**
   * Iterations are addressed by int here and in getRampStatus and getLatestTestcaseExecutions;
   * getCurrentIteration reports the current one.
   */
  void executeIteration(int iteration) throws ScenariosInitException;

  void stopIteration() throws ScenariosInitException;

  void teardownScenario() throws ScenariosInitException;

  int getCurrentIteration();

  void release() throws ScenariosInitException;

  void addBrokenScenarioListener(BrokenScenarioListener brokenScenarioListener);

  void addScenarioListener(ScenarioStatusListener scenarioStatusListener);

  /**
   * A single entry point declared alongside the individual steps above.
   */
  void executeScenario() throws ScenariosInitException;

  HashMap<String, String> getTickets() throws ScenariosInitException;

  ArrayList<TestcaseExecutionInfo> getLatestTestcaseExecutions(int iteration);

  String getDetailedInfo(int iteration, String testcase, String node);

  String getTestNodeOutput(int nodenumber);

  String getTestNodeError(int nodenumber);

  String getTXOuput(int txnumber);

  String getTXError(int txnumber);

  /**
   * Takes a count together with a transaction id, where getRequestResponse below takes the count
   * alone.
   */
  ArrayList<ReqResInfo> getRequestResponseLimit(int number, int txid);

  ArrayList<ReqResInfo> getRequestResponse(int number);

  ReqResInfo getRequestResponseInfo(int number);

  JSONObject getIntegrations(int priority, String testcase) throws Exception;

  /**
   * The char type and int number select the data, which comes back as raw bytes; any Exception may
   * be thrown.
   */
  byte[] getData(char type, int number) throws Exception;

  Pair<String, byte[]> getRequest(int number);

  /**
   * Returns a pair of integers for the given iteration.
   */
  Pair<Integer, Integer> getRampStatus(int iteration);

  FunctionalReport getFunctionalReport(int nodeNumber);

  void processIntegrations();

  String getRealtimeUsers(String deviceType);

  String getRealtimeUserStatus(String userName, int iteration);

  void processTestcaseAction(String boolValue, String testcase,
      String userName);

  String getAsynchStackTrace();

  void setDBCreds(HashMap<String, String> form);


}
