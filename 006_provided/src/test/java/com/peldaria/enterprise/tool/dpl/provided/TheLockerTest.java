package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TheLockerTest {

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
		assertNull(inGroup("user2", () -> seen.set(locker.get("user")), seen));
		assertNull(locker.get("user"));
	}
}
