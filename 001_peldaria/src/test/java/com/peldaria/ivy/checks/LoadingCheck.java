/*
 * Fork-run check whose only test creates a ClassLoaded, so the test task records that source class
 * as loaded; it also prints a line of output.
 */
package com.peldaria.ivy.checks;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.ClassLoaded;
import com.peldaria.ivy.IvyTestRunner;
import com.peldaria.ivy.Weight;

/** Run by IvyTestReportTest in a fork; loads ClassLoaded. */
@RunWith(IvyTestRunner.class)
@Weight(1)
public class LoadingCheck {

	@Test
	public void loads() {
		System.out.println("loading");
		assertNotNull(new ClassLoaded());
	}
}
