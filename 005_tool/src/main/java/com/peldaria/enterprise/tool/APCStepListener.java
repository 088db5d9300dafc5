/*
 * Records a run as an ordered list of named steps, each holding captured requests, short logs, an
 * elapsed time and an optional failure. The list and its settings live in a shared TheLocker under
 * string keys. initialStep seeds the list and sets a flag to false, and verifyInitialStep later
 * swaps in an empty list once. Logs, requests and failures always go to the last step in the list.
 * addRequest throttles to a configured network rate, and endStep measures elapsed time and may
 * sleep a random think time.
 */
package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.tool.dpl.provided.TheLocker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class APCStepListener {

	
/**
 * One captured exchange; getBytes counts its request text and response bytes.
 */
public static class Request{
		  public String requestValue;
		  public String headers;
		  public String mime;
		  public Integer duration;
		  public byte[] response;
	} 
	
public static class StepInformation{
		 public String stepName;
		 public ArrayList<Request> requests;
		 public HashMap<String, String> logs;
		 
		 /**
		  * Holds start millis while the step is open; after closing it holds elapsed ms, the
		  * duration given to addStep, or -1 for a failing step.
		  */
		 public long stepTime;
		 public String failure; 
		 
		 /**
		  * Stops endStep from measuring the same step twice.
		  */
		 public boolean closed = false;

		 public StepInformation(String theStepName) {
			 stepName = theStepName;
			 stepTime = System.currentTimeMillis();
			 logs = new HashMap<String, String>();
			 requests = new ArrayList<Request>();
		 }
	}
	
	private static final TheLocker locker = new TheLocker();
	private static final String peldariaSteps = "APC_STEP____";
	private static final String usingMiniSteps = "APC_MINISTEP____";
	
	/**
	 * Sums request character counts and response byte lengths over all steps, for example a
	 * request "abc" with a 10-byte response gives 13; returns 0 when no list is stored.
	 */
	public static int getBytes(){
		Vector<StepInformation> steps = getSteps();
		
		if (steps == null)
			return 0;
		
		int bytes = 0;
		
		for (StepInformation step : getSteps()) {
			for (Request req : step.requests) {
				if (req.requestValue != null)
					bytes += req.requestValue.length();
				if (req.requestValue != null)
					bytes += req.response.length;
			}
		}
		
		return bytes;
	}
	
	
	/**
	 * Cuts value to 300 characters and key to 50 before storing; a repeated key overwrites the
	 * earlier value.
	 */
	public static void log(String key, String value){
		StepInformation last = last();
		
		if (last == null)
			return;
		
		if (value.length() > 300)
			value = value.substring(0, 300);
		
		if (key.length() > 50)
			key = key.substring(0, 50);
		
		last.logs.put(key, value);
	}
	
	private static StepInformation last(){
		Vector<StepInformation> steps = getSteps();
		
		if (steps == null)
			return null;
		
		// lastElement throws NoSuchElementException if the stored Vector is empty.
		return steps.lastElement();
	}
	
	public static void addRequest(String request, String response) {
		addRequest(request, response.getBytes(), "text/plain", null);
	}
	
	public static void addRequest(String request, byte[] response, String mime) {
		addRequest(request, response, mime, null);
	}
	
	public static void addRequest(String requestValue, byte[] response, String mime, Integer duration) {
		addRequest(requestValue, null, response, mime, duration);
	}
	
	/**
	 * @param duration time in milliseconds that the request took
	 */
	public static void addRequest(String requestValue, String headers, byte[] response, String mime, Integer duration) {
		if (mime == null)
			mime = "text/plain";
		
		StepInformation last = last();
		
		if (last == null)
			return;
		
		// Size estimate is request characters plus response bytes plus a fixed 400, plus header
		// characters; for example 100 + 1000 + 400 = 1500, and 1500 / 128 passes 11.
		int bytes = requestValue.length() + response.length + 400;
		
		if (headers != null)
			bytes += headers.length();
		
		networkBandwidthWait(bytes / 128);
		
		Request r = new Request();
		r.requestValue = requestValue;  
		r.response = response;
		r.mime = mime;
		r.headers = headers;
		r.duration = duration;
		
		last.requests.add(r);
	}
	
	/**
	 * Sleeps as needed so the transaction does not exceed the configured network rate.
	 */
	private static void networkBandwidthWait(int kbits) {
		Integer kbps = (Integer)locker.get("NetworkRateKbps");
		Long transactionStartTime = (Long)locker.get("TransactionStartTime");
		Integer TotalKBits = (Integer)locker.get("KBits");
		if (kbps != null && transactionStartTime != null) {
			TotalKBits += kbits;
			// Whole seconds since transaction start are compared with the seconds the total needs
			// at the set rate; for example 200 kbits at 50 kbps needs 4 s, so after 1 s it sleeps
			// 3000 ms.
			int requestDuration = (int) ((System.currentTimeMillis() - transactionStartTime) / 1000);
			int minimumDuration = TotalKBits / kbps;
			if (requestDuration < minimumDuration) {
				try {
					Thread.sleep((minimumDuration - requestDuration) * 1000);
				} catch (Exception e) { }
			}
			// The running total is stored only when both the rate and the start time are set.
			locker.put("KBits", TotalKBits);
			return;
		}
	}		
	
	public static Vector<StepInformation> getSteps() {
		return (Vector<StepInformation>) locker.get("APC_STEP____");
	}
	
	/**
	 * When the flag is false (as after initialStep), the list, including the initial step, is
	 * replaced by an empty one. The flag is then set true so later calls keep the list.
	 */
	private static void verifyInitialStep(){
		boolean using = (Boolean)locker.get("APC_MINISTEP____");
		
		if (!using){
			Vector stepsInfo = new Vector();
			locker.put("APC_STEP____", stepsInfo);
			locker.put("APC_MINISTEP____", true);
		}
	}
	
	public static void addStep(String stepName, int duration) {
		if (!locker.containsKey("APC_MINISTEP____"))
			return;
		
		verifyInitialStep();
		
		StepInformation step = new StepInformation(stepName);
		
		// The given duration replaces the start time, and closing the step keeps endStep from
		// recomputing it.
		step.stepTime = duration;
		step.closed = true;
		
		APCStepListener.getSteps().add(step);
	}
	
	public static void addFailingStep(String stepName, String theFailure) {
		verifyInitialStep();
		
		StepInformation step = new StepInformation(stepName);
		
		step.stepTime = -1;		
		step.failure = theFailure;
		step.closed = true;
		
		APCStepListener.getSteps().add(step);
	}
	
	
	public static void startStep(String stepName) {
		if (!locker.containsKey("APC_MINISTEP____"))
			return;
		
		// Closes the previous open step before appending the new one.
		endStep();
		
		verifyInitialStep();
		
		Vector<StepInformation> stepsInfo = (Vector) locker.get("APC_STEP____");
		
		stepsInfo.add(new StepInformation(stepName));
	}
	
	public static void endStep() {
		StepInformation step = last();
		
		if (step == null)
			return;
		
		if (!step.closed) {
			thinkTimeAndClose(step);
			step.closed = true;
		}
	}
	
	/**
	 * Sleeps a random think time when configured, and returns the ms slept only if think time
	 * counts toward the step, otherwise 0.
	 */
	public static int sleepThinkTime(){
		if (locker.containsKey("AddThinkTimeToStep")){
			boolean addThinkTimeToStep = (Boolean)locker.get("AddThinkTimeToStep");
			int thinkTimeMin = (Integer)locker.get("ThinkTimeMin");
			int thinkTimeMax = (Integer)locker.get("ThinkTimeMax");
			
			int desired = sleepThinkTime(thinkTimeMin, thinkTimeMax);
			if (addThinkTimeToStep)
				return desired;
			return 0;
		}
		return 0;
	} 
	
	private static int sleepThinkTime(int min, int max){
		// Range is min inclusive to max exclusive; for example 1000 and 3000 give 1000 to 2999 ms.
		int desired = (int)(Math.random() * (max - min)) + min;
		try{
			Thread.sleep(desired);
		} catch(Exception ex){
		}
			
		return desired;
	}
	
	public static void fail(String failure){
		StepInformation last = last();
		
		if (last == null)
			return;
		
		last.failure = failure;		
	}
	
	private static void thinkTimeAndClose(StepInformation step) {
		
		if (locker.containsKey("AddThinkTimeToStep")){
			
			boolean addThinkTimeToStep = (Boolean)locker.get("AddThinkTimeToStep");
			int thinkTimeMin = (Integer)locker.get("ThinkTimeMin");
			int thinkTimeMax = (Integer)locker.get("ThinkTimeMax");
			
			// Sleeping before measuring puts the think time inside the step's elapsed time; the
			// other branch measures first so it stays outside.
			if (addThinkTimeToStep){
				sleepThinkTime(thinkTimeMin, thinkTimeMax);
				step.stepTime = System.currentTimeMillis() - step.stepTime;
			} else{
				step.stepTime = System.currentTimeMillis() - step.stepTime;
				sleepThinkTime(thinkTimeMin, thinkTimeMax);
			}
		} else{
			step.stepTime = System.currentTimeMillis() - step.stepTime;
		}
		
	}

	/**
	 * Starts a new recording with one open step and the flag false, so the first startStep or
	 * addStep replaces the list.
	 */
	public static void initialStep(String name) {
		Vector stepsInfo = new Vector();
		locker.put("APC_STEP____", stepsInfo);
		stepsInfo.add(new StepInformation(name));
		locker.put("APC_MINISTEP____", false);
	}
}
