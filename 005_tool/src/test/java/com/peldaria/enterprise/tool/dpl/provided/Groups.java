/*
 * Test helpers that run code in threads of named ThreadGroups, as the engine does for virtual
 * users, so per-group DPL and listener state can be checked. in runs one call and hands back its
 * result or failure, and together runs eight users at once and counts the values they get.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Runs a call the way the engine runs a virtual user: in a thread of its own ThreadGroup. */
public class Groups {

	public static ThreadGroup group(String name) {
		return new ThreadGroup(name);
	}

	public static <T> T in(ThreadGroup group, Callable<T> call) throws Exception {
		AtomicReference<Object> result = new AtomicReference<>();
		Thread user = new Thread(group, () -> {
			try {
				result.set(call.call());
			} catch (Throwable e) {
				result.set(e);
			}
		});
		user.start();
		user.join();
		// Whatever the call threw is rethrown in the calling thread; a result that is itself an
		// Exception is treated the same way.
		if (result.get() instanceof Exception)
			throw (Exception) result.get();
		if (result.get() instanceof Error)
			throw (Error) result.get();
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}

	/** Eight virtual users call next together, 2000 times each; how often each value came. */
	public static Map<String, Integer> together(Callable<Object> next) throws Exception {
		Map<String, Integer> counts = new ConcurrentHashMap<>();
		List<Thread> users = new ArrayList<>();
		List<Throwable> errors = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			Thread user = new Thread(group("vu" + i), () -> {
				try {
					for (int n = 0; n < 2000; n++)
						counts.merge(String.valueOf(next.call()), 1, Integer::sum);
				} catch (Throwable e) {
					errors.add(e);
				}
			});
			user.start();
			users.add(user);
		}
		for (Thread user : users)
			user.join();
		if (!errors.isEmpty())
			throw new AssertionError(errors.get(0));
		// The TreeMap sorts the counts by value so they print in a stable order.
		return new TreeMap<>(counts);
	}
}
