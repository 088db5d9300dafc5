package com.peldaria.enterprise.tool.dpl.provided;

/**
 * 
 * This class is a per-thread-group storage manager for the request details.
 * 
 * 
 */
public class RequestDetailsManager {

	// create a map that gives each thread group a local dataset
	static TheLocker requestDetailsLocker = new TheLocker();
	
	/**
	 * Timestamps are milliseconds and shared by every thread in the same thread group.
	 */
	public static void startSendingTime(){
		requestDetailsLocker.put("SendingTime", System.currentTimeMillis());
	}
	public static void startWaitingTime(){
		requestDetailsLocker.put("WaitingTime", System.currentTimeMillis());
	}
	public static void startReceivingTime(){
		requestDetailsLocker.put("ReceivingTime", System.currentTimeMillis());
	}
	
	/**
	 * Throws NullPointerException on unboxing if startWaitingTime was not called in this thread
	 * group.
	 */
	public static long getWaitingTime(){
		return ((Long)requestDetailsLocker.get("WaitingTime"));
	}
	public static long getReceivingTime(){
		return ((Long)requestDetailsLocker.get("ReceivingTime"));
	}
	public static long getSendingTime(){
		return ((Long)requestDetailsLocker.get("SendingTime"));
	}
	
}
