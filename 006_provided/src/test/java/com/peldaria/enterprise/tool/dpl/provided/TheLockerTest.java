/*
 * Checks that TheLocker keeps values per thread group, using plain threads. inGroup runs an action
 * in one thread of a new group with the given name, waits for it, and returns whatever the action
 * stored in the shared AtomicReference. A value put in user1 must not be seen from user2 or from
 * the test thread, and 8 threads of one group writing distinct keys at the same time must keep all
 * 8000.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import org.junit.Test;

public class TheLockerTest {

	/**
	 * Every call makes a new ThreadGroup, so two calls with the same name still run in different
	 * groups.
	 */
	private static Object inGroup(String group, Runnable action, AtomicReference<Object> seen) throws Exception {
		Thread thread = new Thread(new ThreadGroup(group), action);
		thread.start();
		thread.join();
		return seen.get();
	}

	@Test
	public void valuesStayInTheirThreadGroup() throws Exception {
		TheLocker locker = new TheLocker();
		AtomicReference<Object> seen = new AtomicReference<>();
		inGroup("user1", () -> {
			locker.put("user", "first");
			seen.set(locker.get("user"));
		}, seen);
		assertEquals("first", seen.get());
		// seen still holds "first" until the user2 thread overwrites it, so a null result shows
		// that the lookup in user2 found nothing.
		assertNull(inGroup("user2", () -> seen.set(locker.get("user")), seen));
		assertNull(locker.get("user"));
	}

	@Test
	public void threadsOfOneVirtualUserKeepEveryValue() throws Exception {
		TheLocker locker = new TheLocker();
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
			// The count runs in a new thread of the same group, because lookups from the test's
			// own thread belong to another group.
			Thread count = new Thread(group, () -> kept.set(IntStream.range(0, 8000).filter(key -> locker.get(key) != null).count()));
			count.start();
			count.join();
			assertEquals(8000L, (long) kept.get());
		}
	}
}
