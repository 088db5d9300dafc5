/*
 * Bundles a target object, a reflective Method, its parameters and the originating call;
 * testCaseComplete does nothing here.
 */
package com.peldaria.enterprise.eop;

import com.peldaria.enterprise.scenario.Call;

import java.lang.reflect.Method;

public class ExecutableObject {
	public Object object;
	public Method method;
	public Parameter[] parameters;
    public Call call;
    public int problableStepCount;

    public void testCaseComplete()
    {

    }
}
