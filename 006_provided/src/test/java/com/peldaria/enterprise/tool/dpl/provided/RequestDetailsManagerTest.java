/*
 * Checks that RequestDetailsManager keeps the sending, waiting and receiving times of each thread
 * group: times started in one thread of user1 are read back from later threads of the same group,
 * and another group is expected to have none.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RequestDetailsManagerTest {

	@Test
	public void keepsTheRequestTimesOfEachVirtualUser() throws Exception {
		ThreadGroup user = new ThreadGroup("user1");
		long before = System.currentTimeMillis();
		IPManagerTest.inGroup(user, () -> {
			RequestDetailsManager.startSendingTime();
			Thread.sleep(20);
			RequestDetailsManager.startWaitingTime();
			RequestDetailsManager.startReceivingTime();
			return null;
		});
		long sending = (Long) IPManagerTest.inGroup(user, RequestDetailsManager::getSendingTime);
		long waiting = (Long) IPManagerTest.inGroup(user, RequestDetailsManager::getWaitingTime);
		long receiving = (Long) IPManagerTest.inGroup(user, RequestDetailsManager::getReceivingTime);
		// The 20 ms sleep between sending and waiting must show in the stamps; waiting may equal
		// receiving, since the two are taken back to back.
		assertTrue(before <= sending && sending + 20 <= waiting && waiting <= receiving);
		try {
			// A group that never started a request is expected to throw NullPointerException here
			// rather than return zero.
			IPManagerTest.inGroup(new ThreadGroup("user2"), RequestDetailsManager::getSendingTime);
			fail("another virtual user has no times");
		} catch (NullPointerException expected) {
		}
	}
}
