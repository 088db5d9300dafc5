/*
 * Plain holder for one test case execution, as returned in lists by TMClient; fields are public
 * and set after construction.
 */
package com.peldaria.enterprise.tmclient;

public class TestcaseExecutionInfo {
	public int testcaseExecutionId;
	public String testcase;
	public String node;
	public int duration;
	public boolean success;
	public char type;

	public TestcaseExecutionInfo(){
		
	}
}
