package com.peldaria.enterprise.rest.client;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The client's call that no Ant task makes (the result logger's cache entries), against the
 * controller stand-in that .ci/run starts (stubs/controller); the tasks' tests cover the others.
 */
public class PeldariaRestClientTest {

	static final String URL = System.getProperty("peldaria.controller.url", "http://127.0.0.1:18082");

	@Test
	public void addsResourceEntriesWithoutASession() throws Exception {
		// Entries add up per iteration, so a random iteration keeps counts left by earlier runs
		// against the same controller out of the assertions.
		int iteration = new Random().nextInt(Integer.MAX_VALUE);
		PeldariaRestClient node = new PeldariaRestClient(URL);
		JSONArray entries = new JSONArray().put(new JSONObject().put("resourceId", "1").put("duration", "20"));
		assertEquals(1, node.addResourcesEntries(iteration, entries).getInt("entries"));
		// Sending the same batch again adds to the iteration's count instead of replacing it.
		assertEquals(2, node.addResourcesEntries(iteration, entries).getInt("entries"));
	}
}
