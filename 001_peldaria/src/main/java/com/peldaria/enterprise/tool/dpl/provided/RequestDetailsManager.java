/*
 * Records wall-clock timestamps for the phases of a request (sending, waiting, receiving,
 * complete) in one shared TheLocker. Its values are scoped to the calling thread's group, so each
 * thread group keeps its own set of times.
 */
package com.peldaria.enterprise.tool.dpl.provided;

public class RequestDetailsManager {

	static TheLocker requestDetailsLocker = new TheLocker();

	/**
	 * If a NetworkLatency entry exists, the thread first sleeps that many milliseconds, so
	 * SendingTime is taken after the delay. The entry must be an Integer, and a failed cast or an
	 * interrupt is swallowed.
	 */
	public static void startSendingTime(String request) {
		if (requestDetailsLocker.containsKey("NetworkLatency")) {
			try {
				Thread.sleep((Integer)requestDetailsLocker.get("NetworkLatency"));
			} catch (Exception e) {}
		}
		requestDetailsLocker.put("SendingTime", System.currentTimeMillis());
	}

	public static void startWaitingTime(String request) {
		requestDetailsLocker.put("WaitingTime", System.currentTimeMillis());
	}

	public static void startReceivingTime(String request) {
		requestDetailsLocker.put("ReceivingTime", System.currentTimeMillis());
	}

	private static String checkNull(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	public static void completeRequest(String request) {
		requestDetailsLocker.put("CompleteTime", System.currentTimeMillis());
	}

	public static void clearTimes(String request) {
		requestDetailsLocker.remove("ReceivingTime");
		requestDetailsLocker.remove("SendingTime");
		requestDetailsLocker.remove("WaitingTime");
	}
}
