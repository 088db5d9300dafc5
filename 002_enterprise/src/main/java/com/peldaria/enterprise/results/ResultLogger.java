package com.peldaria.enterprise.results;

import com.peldaria.enterprise.executer.ScenariosInitException;
import com.peldaria.enterprise.rest.client.PeldariaRestClient;
import com.peldaria.enterprise.scenario.Scenario;

import java.util.HashMap;

/**
 * What the engine calls on a result logger: it configures the logger for a node's iteration,
 * sets it up, hands it each testcase execution and commits the results at the end.
 */
public interface ResultLogger {

	/**
	 * The setters configure the logger for one node's iteration and come before setupLogger.
	 */
	void setOptions(HashMap<String, String> options);

	void setScenario(Scenario theScenario);

	void setIteration(int theIteration);

	void setExecutionId(long theExecutionId);

	void setNode(String node, String location);

	void setIp(String ip);

	void setPeldariaClient(PeldariaRestClient client);

	int setupLogger() throws ScenariosInitException;

	/**
	 * Called for each testcase execution between setupLogger and commitResults.
	 */
	void addTransaction(TestcaseExecutionRecord tx);

	int getCurrentUncommittedTx();

	byte[] getSerializableTestCases();

	/**
	 * Called once at the end; the two getters after it report how the commit went.
	 */
	void commitResults(int duration) throws Exception;

	String getCommitResultsStatus();

	String getCommitResultsStackTrace();

}
