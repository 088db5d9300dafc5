/*
 * Contract for supplying an ExecutableObject for each test case and call. Options and files come
 * in through setters, and implementations also provide cache clearing and a per-iteration teardown
 * hook.
 */
package com.peldaria.enterprise.eop;

import com.peldaria.enterprise.scenario.Call;
import com.peldaria.enterprise.scenario.TestcasePerIteration;

import java.util.HashMap;

public interface ExecutableObjectProvider {
	void setGlobalOptions(HashMap<String, String> options);
	void setOptions(HashMap<String, String> options);
	void setFiles(HashMap<String, String> files) throws ExecutableObjectProviderException;
	ExecutableObject getExecutableObject( TestcasePerIteration tc, Call call, Object irisseq )throws ExecutableObjectProviderException;
	public void clearCache();
    public void iterationTeardown();
}
