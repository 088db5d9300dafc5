package com.googlecode.junit.ext;

import org.junit.internal.runners.InitializationError;
import org.junit.internal.runners.JUnit4ClassRunner;

/**
 * Stand-in for JUnit-ext's JunitExtRunner (not served by any registry): a JUnit 4 class runner
 * whose run and invokeTestMethod subclasses override. Running is JUnit 4.13.2's JUnit4ClassRunner.
 */
@SuppressWarnings("deprecation")
public class JunitExtRunner extends JUnit4ClassRunner {

	public JunitExtRunner(Class<?> klass) throws InitializationError {
		super(klass);
	}
}
