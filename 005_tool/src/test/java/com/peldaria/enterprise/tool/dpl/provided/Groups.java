package com.peldaria.enterprise.tool.dpl.provided;

import java.util.concurrent.Callable;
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
		if (result.get() instanceof Exception)
			throw (Exception) result.get();
		if (result.get() instanceof Error)
			throw (Error) result.get();
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}
}
