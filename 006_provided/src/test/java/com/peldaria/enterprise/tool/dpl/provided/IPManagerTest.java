/*
 * Checks how IPManager picks a socket's local address: an InetAddress stored in TheLocker under
 * the key InetAddress by a thread group is expected to be bound to that group's sockets for
 * non-local hosts. inGroup runs a call in a new thread of the given group, waits for it, and
 * rethrows any exception it raised, so results look as they would to that virtual user. Groups
 * without a stored address are expected to fall back to the address passed in.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class IPManagerTest {

	static Object inGroup(ThreadGroup group, Callable<Object> call) throws Exception {
		AtomicReference<Object> seen = new AtomicReference<>();
		Thread thread = new Thread(group, () -> {
			try {
				seen.set(call.call());
			} catch (Exception e) {
				seen.set(e);
			}
		});
		thread.start();
		thread.join();
		// A thrown exception is carried back as the result and rethrown here; a call that returns
		// an Exception object as its value would be thrown as well.
		if (seen.get() instanceof Exception)
			throw (Exception) seen.get();
		return seen.get();
	}

	@Test
	public void bindsEachVirtualUsersSocketsToItsLockerAddress() throws Exception {
		InetAddress address = InetAddress.getByName("127.0.0.2");
		ThreadGroup user = new ThreadGroup("user1");
		inGroup(user, () -> new TheLocker().put("InetAddress", address));
		try (Socket socket = new Socket(); Socket local = new Socket()) {
			inGroup(user, () -> {
				IPManager.bind("app.example.test", null, socket);
				// localhost is expected to be skipped, so this socket stays unbound and keeps the
				// system's choice of address.
				IPManager.bind("localhost", null, local);
				return null;
			});
			assertEquals(address, socket.getLocalAddress());
			assertFalse(local.isBound());
		}
		assertEquals(address, inGroup(user, () -> IPManager.getAddress("app.example.test", null)));
		assertNull(inGroup(user, () -> IPManager.getAddress("127.0.0.1", address)));
		InetAddress given = InetAddress.getByName("127.0.0.3");
		// user2 never stored an address, so the given address is expected back unchanged.
		assertEquals(given, inGroup(new ThreadGroup("user2"), () -> IPManager.getAddress("app.example.test", given)));
		try (Socket socket = new Socket()) {
			inGroup(new ThreadGroup("user3"), () -> {
				IPManager.bind("app.example.test", new InetSocketAddress(given, 0), socket);
				return null;
			});
			assertEquals(given, socket.getLocalAddress());
		}
	}
}
