/*
 * Checks that the timing calls of RequestDetailsManager keep their values per thread group. Values
 * written by one group's threads can be read through a TheLocker from that group but not from
 * another. inGroup runs each action on a fresh thread of the chosen group and joins it, so the
 * results passed out through AtomicReferences are complete when the assertions read them.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import org.junit.Test;

/** 001's copies: request times are kept in the virtual user's (thread group's) TheLocker. */
public class RequestDetailsManagerTest {

	/**
	 * The thread's group decides which virtual user's values it sees. Joining makes the caller
	 * wait until those values are written.
	 */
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
			// With a 50 ms latency set for this user, the stored sending time lies at least 50 ms
			// after the moment just before the call.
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
		// A thread of another group reads null for the same key.
		inGroup(new ThreadGroup("user2"), () -> seen.set(locker.get("WaitingTime")));
		assertNull(seen.get());

		inGroup(user, () -> {
			// clearTimes removes the sending and receiving times but keeps the completion time.
			RequestDetailsManager.clearTimes("GET /");
			seen.set(locker.get("SendingTime") == null && locker.get("ReceivingTime") == null
					&& locker.get("CompleteTime") != null);
		});
		assertEquals(true, seen.get());
	}

	@Test
	public void threadsOfOneVirtualUserKeepEveryValue() throws Exception {
		TheLocker locker = new TheLocker();
		// There are 20 rounds. In each, a fresh group of 8 threads is released together by one
		// latch, and each thread writes its own block of 1000 keys, so the writes run at the same
		// time. All 8000 keys must then be readable from that group.
		for (int round = 0; round < 20; round++) {
			ThreadGroup group = new ThreadGroup("vu" + round);
			CountDownLatch start = new CountDownLatch(1);
			List<Thread> threads = new ArrayList<Thread>();
			for (int t = 0; t < 8; t++) {
				int first = t * 1000;
				Thread thread = new Thread(group, () -> {
					try {
						start.await();
					} catch (InterruptedException e) {
					}
					for (int key = first; key < first + 1000; key++)
						locker.put(key, key);
				});
				thread.start();
				threads.add(thread);
			}
			start.countDown();
			for (Thread thread : threads)
				thread.join();
			AtomicReference<Long> kept = new AtomicReference<Long>();
			inGroup(group, () -> kept.set(IntStream.range(0, 8000).filter(key -> locker.get(key) != null).count()));
			assertEquals(8000L, (long) kept.get());
		}
	}
}
