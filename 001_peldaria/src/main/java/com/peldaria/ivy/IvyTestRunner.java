/*
 * A JUnit runner that, after a test class finishes, checks which names in IvyClassFolder/class.all
 * its class loader has already loaded and writes them to IvyClassFolder/<test class>.dat. These
 * paths are relative to the test JVM's working directory. It also prints a marker line with each
 * test method's name to both standard streams before the method runs.
 */
package com.peldaria.ivy;

import com.googlecode.junit.ext.JunitExtRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.internal.runners.InitializationError;
import org.junit.runner.notification.RunNotifier;

public class IvyTestRunner extends JunitExtRunner {

	public static final String IvyClassFolder = "IvyClassFolder";
	final private String className;
	public IvyTestRunner(Class<?> klass) throws InitializationError {
		super(klass);
		this.className = klass.getName();
	}

	/**
	 * Calls ClassLoader.findLoadedClass reflectively because it is protected; it returns a class
	 * only if the context loader already holds it, without loading it now.
	 */
	public static boolean classLoaded(String classToTest) throws Exception {
		Method m = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[] {String.class});
		m.setAccessible(true);
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return m.invoke(cl,classToTest) != null;
	}

	@Override
	public void run(RunNotifier notifier) {
		super.run(notifier);
		try {
			File ivyClassFolder = new File(IvyClassFolder + "/class.all");
			if (ivyClassFolder.exists()) {
				String classes = StreamUtils.readStream(ivyClassFolder);

				StringBuilder sb = new StringBuilder();

				for (String clazz : classes.split("\n")) {

					if (classLoaded(clazz)) {
						sb.append(clazz).append("\n");
					}
				}

				FileOutputStream fos = new FileOutputStream(IvyClassFolder + "/" + className + ".dat");
				fos.write(sb.toString().getBytes());
				fos.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static final String Delimiter = "IVYNEWMETHODSTARTING";
	@Override
	protected void invokeTestMethod(Method method, RunNotifier notifier) {
		// Both streams are flushed so the marker appears before any output from the method.
		System.out.println(Delimiter+method.getName()+Delimiter);
		System.out.flush();
		System.err.println(Delimiter+method.getName()+Delimiter);
		System.err.flush();
		super.invokeTestMethod(method, notifier);
	}
}
