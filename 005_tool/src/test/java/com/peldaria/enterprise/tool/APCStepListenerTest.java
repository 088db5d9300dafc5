/*
 * Tests APCStepListener's static step recording, run through Groups.in so each block runs in a
 * thread of a chosen ThreadGroup the way a virtual user does. The first test checks that steps,
 * requests, logs and failures are kept per thread group and that every listed step ends closed.
 * The second checks that a request is held back to the network rate stored in a TheLocker.
 */
package com.peldaria.enterprise.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldaria.enterprise.tool.APCStepListener.StepInformation;
import com.peldaria.enterprise.tool.dpl.provided.Groups;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class APCStepListenerTest {

	@Test
	public void recordsTheStepsOfOneScriptRunInItsThreadGroup() throws Exception {
		ThreadGroup user = Groups.group("apc");
		Vector<StepInformation> steps = Groups.in(user, () -> {
			APCStepListener.initialStep("script");
			APCStepListener.startStep("login");
			APCStepListener.addRequest("GET /login", "welcome");
			APCStepListener.log("user", "ann");
			APCStepListener.startStep("buy");
			APCStepListener.fail("out of stock");
			APCStepListener.endStep();
			APCStepListener.addStep("pay", 120);
			return APCStepListener.getSteps();
		});
		List<String> names = new ArrayList<>();
		for (StepInformation step : steps) {
			names.add(step.stepName);
			assertTrue(step.closed);
		}
		assertEquals(List.of("login", "buy", "pay"), names);
		assertEquals("welcome", new String(steps.get(0).requests.get(0).response));
		assertEquals("ann", steps.get(0).logs.get("user"));
		assertEquals("out of stock", steps.get(1).failure);
		assertEquals(120, steps.get(2).stepTime);
		// A later thread of the same group still sees that group's byte count, while a new group
		// sees no steps at all.
		assertEquals(17, (int) Groups.in(user, APCStepListener::getBytes));
		assertNull(Groups.in(Groups.group("other"), APCStepListener::getSteps));
	}

	@Test
	public void throttlesRequestsToTheNetworkRate() throws Exception {
		long took = Groups.in(Groups.group("slow"), () -> {
			TheLocker locker = new TheLocker();
			locker.put("NetworkRateKbps", 20);
			locker.put("TransactionStartTime", System.currentTimeMillis());
			locker.put("KBits", 0);
			APCStepListener.initialStep("upload");
			long start = System.currentTimeMillis();
			APCStepListener.addRequest("POST /file", new byte[2160], "application/octet-stream");
			return System.currentTimeMillis() - start;
		});
		// The 2160-byte upload at 20 kbps is expected to take at least 900 ms.
		assertTrue("took " + took + " ms", took >= 900);
	}
}
