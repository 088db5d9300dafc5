/*
 * Checks that TheLocker keeps values per thread group: a value put from one thread of a group is
 * visible to later threads of that group, even through a different TheLocker instance, but not to
 * other groups or to the test's own thread. Groups.group makes a named group and Groups.in runs
 * code in that group and returns its result. The two concurrency tests start their threads behind
 * a CountDownLatch so that the puts race, then read everything back group by group.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import org.junit.Test;

public class TheLockerTest {

	@Test
	public void valuesStayInTheirThreadGroup() throws Exception {
		TheLocker locker = new TheLocker();
		ThreadGroup first = Groups.group("user1");
		Groups.in(first, () -> locker.put("user", "first"));
		assertEquals("first", Groups.in(first, () -> new TheLocker().get("user")));
		assertNull(Groups.in(Groups.group("user2"), () -> locker.get("user")));
		assertNull(locker.get("user"));
	}

	@Test
	public void virtualUsersStartingTogetherKeepTheirValues() throws Exception {
		// One locker is shared by all 200 groups of a round, and 20 rounds repeat the race to give
		// a lost or crossed value more chances to show.
		TheLocker locker = new TheLocker();
		for (int round = 0; round < 20; round++) {
			CountDownLatch start = new CountDownLatch(1);
			List<ThreadGroup> groups = new ArrayList<>();
			List<Thread> users = new ArrayList<>();
			for (int i = 0; i < 200; i++) {
				ThreadGroup group = Groups.group("vu" + i);
				groups.add(group);
				String name = group.getName();
				Thread user = new Thread(group, () -> {
					try {
						start.await();
					} catch (InterruptedException e) {
					}
					// Every group stores its own name under the same key, so any mixing between
					// groups shows up below as a wrong name.
					locker.put("user", name);
				});
				user.start();
				users.add(user);
			}
			start.countDown();
			for (Thread user : users)
				user.join();
			for (ThreadGroup group : groups)
				assertEquals(group.getName(), Groups.in(group, () -> locker.get("user")));
		}
	}

	@Test
	public void threadsOfOneVirtualUserKeepEveryValue() throws Exception {
		TheLocker locker = new TheLocker();
		for (int round = 0; round < 20; round++) {
			ThreadGroup group = Groups.group("vu" + round);
			CountDownLatch start = new CountDownLatch(1);
			List<Thread> threads = new ArrayList<>();
			for (int t = 0; t < 8; t++) {
				// Thread t writes keys t*1000 to t*1000+999, so thread 3 writes 3000 to 3999; the
				// 8 threads cover 0 to 7999 without overlap, and all 8000 keys must survive
				// concurrent puts within one group.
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
			assertEquals(8000L, (long) Groups.in(group, () -> IntStream.range(0, 8000).filter(key -> locker.get(key) != null).count()));
		}
	}
}
