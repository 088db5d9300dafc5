/*
 * Checks that rows written through HibernateUtil.insertDebug are visible to a separate JDBC
 * connection, on a freshly rebuilt schema, and come back in insertion order.
 */
package com.peldaria.enterprise.persistence.util;

import static org.junit.Assert.assertEquals;

import com.peldaria.enterprise.results.DatabaseResultLoggerTest;

import java.util.HashMap;

import org.junit.Test;

public class HibernateUtilTest {

	@Test
	public void insertDebugCommitsItsRow() throws Exception {
		DatabaseResultLoggerTest.loadSchema();
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("hibernate.connection.url", DatabaseResultLoggerTest.DB);
		HibernateUtil util = new HibernateUtil(options);
		try {
			util.insertDebug("first");
			util.insertDebug("second");
			// read through another connection
			assertEquals("first;second", DatabaseResultLoggerTest.rows("select log from debugInfo order by id"));
		} finally {
			// In finally, so the session factory is closed even when the assertion fails.
			util.closeFactory();
		}
	}
}
