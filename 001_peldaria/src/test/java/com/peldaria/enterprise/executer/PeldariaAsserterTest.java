/*
 * Calls PeldariaAsserter.doAssertion with each assertion type, expecting a pass to return and a
 * failure to throw with a message that names the checked part, here body. Numeric types parse both
 * sides, so text that doesn't parse throws NumberFormatException.
 */
package com.peldaria.enterprise.executer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PeldariaAsserterTest {

	private static void passes(String type, String actual, String expected) throws Exception {
		PeldariaAsserter.doAssertion(type, actual, expected, "body");
	}

	/**
	 * Returns the failure message, or fails the test if the assertion passed; the null return is
	 * never reached.
	 */
	private static String fails(String type, String actual, String expected) {
		try {
			PeldariaAsserter.doAssertion(type, actual, expected, "body");
		} catch (Exception e) {
			return e.getMessage();
		}
		fail(type + "(" + actual + ", " + expected + ") should fail");
		return null;
	}

	/**
	 * Every type the scenario's assert suites name passes and fails on the right side.
	 */
	@Test
	public void eachAssertionTypePassesAndFails() throws Exception {
		passes("equals", "ok", "ok");
		assertEquals("Content in body not equals to expected data [ok]. Actual content [ko]", fails("equals", "ko", "ok"));
		passes("notEquals", "ko", "ok");
		fails("notEquals", "ok", "ok");
		passes("contains", "status ok", "ok");
		fails("contains", "status ko", "ok");
		passes("doesNotContain", "status ko", "ok");
		fails("doesNotContain", "status ok", "ok");
		passes("lessThan", "9.5", "10");
		// Compared as numbers, 10 and 10.0 are equal, so lessThan fails here and lessOrEqual
		// passes on the next line.
		fails("lessThan", "10", "10.0");
		passes("lessOrEqual", "10", "10.0");
		fails("lessOrEqual", "10.5", "10");
		passes("moreThan", "11", "10");
		fails("moreThan", "10.0", "10");
		passes("moreOrEqual", "10", "10");
		assertEquals("Content in body: 9 lesser than expected (10).", fails("moreOrEqual", "9", "10"));
		// callers may pass validTypes names: each must be a known type
		for (PeldariaAsserter.validTypes type : PeldariaAsserter.validTypes.values()) {
			try {
				passes(type.name(), "1", "2");
			} catch (Exception e) {
				assertNotEquals(type.name(), "Unknown assertion type", e.getMessage());
			}
		}
	}

	@Test
	public void unknownTypeAndNonNumbersFail() throws Exception {
		// "equal" is not a type name, unlike "equals".
		assertEquals("Unknown assertion type", fails("equal", "ok", "ok"));
		try {
			passes("lessThan", "ten", "11");
			fail("a number that doesn't parse must not pass");
		} catch (NumberFormatException e) {
			// expected
		}
	}

}
