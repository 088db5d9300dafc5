package com.peldaria.ivy.checks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.peldaria.ivy.IvyTestRunner;
import com.peldaria.ivy.Weight;

/** Run by IvyTestReportTest in a fork; one test fails. */
@RunWith(IvyTestRunner.class)
@Weight(2)
public class FailingCheck {

	@Test
	public void passes() {
	}

	@Test
	public void fails() {
		// This is the one failure IvyTestReportTest expects in this class's results.
		assertEquals(1, 2);
	}
}
