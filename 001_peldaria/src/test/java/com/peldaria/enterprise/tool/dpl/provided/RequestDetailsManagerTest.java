package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** 001's copies: request times are kept in the virtual user's (thread group's) TheLocker. */
public class RequestDetailsManagerTest {

	private static void inGroup(ThreadGroup group, Runnable action) throws Exception {
		Thread thread = new Thread(group, action);
		thread.start();
		thread.join();
	}

	@Test
	public void timesAreKeptPerVirtualUserAndDelayedByItsLatency() throws Exception {
		ThreadGroup user = new ThreadGroup("user1");
		TheLocker locker = new TheLocker();
		AtomicReference<Long> latency = new AtomicReference<Long>();
		inGroup(user, () -> {
			locker.put("NetworkLatency", 50);
			long before = System.currentTimeMillis();
			RequestDetailsManager.startSendingTime("GET /");
			latency.set((Long) locker.get("SendingTime") - before);
			RequestDetailsManager.startWaitingTime("GET /");
			RequestDetailsManager.startReceivingTime("GET /");
			RequestDetailsManager.completeRequest("GET /");
		});
		assertTrue(latency.get() >= 50);
		AtomicReference<Object> seen = new AtomicReference<Object>();
		inGroup(new ThreadGroup("user2"), () -> seen.set(locker.get("WaitingTime")));
		assertNull(seen.get());

		inGroup(user, () -> {
			RequestDetailsManager.clearTimes("GET /");
			seen.set(locker.get("SendingTime") == null && locker.get("ReceivingTime") == null
					&& locker.get("CompleteTime") != null);
		});
		assertEquals(true, seen.get());
	}
}
