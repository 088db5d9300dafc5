package com.peldaria.enterprise.charting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result of one testcase run: its steps, each step's requests, plus log and failure text.
 */
public class FunctionalTestcaseExecution implements Extendable {
	
	public static enum StepStatus{
		Success,
		Warning,
		Failure;
	}
	
	public FunctionalTestcaseExecution(String name, boolean succeeded,
			int time) {
		this.testcase = name;
		this.success = succeeded;
		this.testcaseExecutionDuration = time;
	}
	
	/**
	 * Name of the executed testcase
	 */
	public String testcase;
	
	/**
	 * type of the testcase, as stored with its result
	 */
	public char type;
	
	/**
	 * if the testcase is successfully executed
	 */
	public boolean success;
	
	/**
	 * generally empty. If not, indicates why testcase was not successful
	 */
	public String failure;
	
	/**
	 * amount of time the testcase takes to execute
	 */
	public int testcaseExecutionDuration;

	/**
	 * content of the log stored between testcase execution start/end
	 */
	public String ouput;
	
	/**
	 * Not set by the constructor; stays null unless assigned.
	 */
	public String error;
	
	
	
	/**
	 * Each step of the testcase
	 */
	public ArrayList<TestcaseExecutionStep> steps;
	
	/**
	 * The logs map always starts empty; requests is the list passed in, not a copy.
	 */
	public static class TestcaseExecutionStep{
		public TestcaseExecutionStep(int time, boolean isSuccess, String fail,
				String theName, ArrayList<FunctionalReqRes> theRequests) {
			this.success = isSuccess;
			this.failure = fail;
			this.stepTime = time;
			this.name = theName;
			this.requests = theRequests;
			this.logs=new HashMap<String, String>();
		}

		/**
		 * amount of time the step takes to execute
		 */
		public int stepTime;
		
		/**
		 * if the step is successfully executed
		 */
		public boolean success;
		
		/**
		 * generally empty. If not, indicates why step was not successful
		 */
		public String failure;
		
		/**
		 *  name of the step
		 */
		public String name;

		/**
		 * contents of the log generated during the step
		 */
		public HashMap<String, String> logs;
		
		/**
		 * list of executed request during this step
		 */
		public ArrayList<FunctionalReqRes> requests;

		/**
		 * A request or response within a step; extra values go into map and are exposed as
		 * extensions.
		 */
		public static class FunctionalReqRes  implements Extendable {

			public FunctionalReqRes(String requestName, int requestSize, Integer theResponseCode) {
				this.reqName = requestName;
				this.reqSize= requestSize;
				this.responseCode=theResponseCode;
				this.map=new HashMap<String, String>();
			}

			/**
			 *  the http response code. 
			 * equals null if is not a request reponse,
			 * 0 if is a load request,
			 * XXX if is a response
			 */
			public Integer responseCode;
			
			/**
			 * name of the request/response
			 */
			public String reqName;
			
			/**
			 * size of the request/response
			 */
			public int reqSize;
			

			public HashMap<String, String> map;
			
			/**
			 * A repeated key replaces the earlier content.
			 */
			public void addStore(String value, String content){
				map.put(value, content);
			}
			
			/**
			 * Keys already in map are overwritten by those in data.
			 */
			public void addStore(HashMap<String, String> data){
				map.putAll(data);
			}

			public HashMap<String, String> getExtensions() {
				return map;
			}

		}
	
	}



	/**
	 * A testcase has no extensions: each call returns a new empty map, so changes to it are not
	 * kept.
	 */
	public HashMap<String, String> getExtensions() {
		return new HashMap<String, String>();
	}
	
	
}
