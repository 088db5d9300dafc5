package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** UniqueDPL: rows handed out through the counter of UniqueDPLService on 127.0.0.1:18093. */
public class UniqueDplTest {

	private static final int PORT = 18093;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Asks the service for its counter without moving it (a request of size 0); null while nothing answers. */
	private static String counter() {
		// Both the connect and the read time out after 200 ms, so a single probe stays short; a
		// refused connection and a timeout both end in the IOException branch.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			socket.setSoTimeout(200);
			Writer out = new OutputStreamWriter(socket.getOutputStream());
			out.write("0\n");
			out.flush();
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean waitFor(boolean answering) throws InterruptedException {
		// Makes at most 100 probes 50 ms apart, so a wait gives up after roughly 5 s plus the time
		// the probes take.
		for (int i = 0; i < 100; i++) {
			if ((counter() != null) == answering)
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void twoDplsShareTheServiceCounterUntilItStops() throws Exception {
		File users = dir.newFile("users.csv");
		Files.write(users.toPath(), "user\nu0\nu1\nu2\n".getBytes());
		UniqueDPL first = new UniqueDPL(), second = new UniqueDPL();
		first.setup(users.getPath(), "127.0.0.1", "" + PORT);
		second.setup(users.getPath(), "127.0.0.1", "" + PORT);
		if (!waitFor(true))
			fail("the service did not start");
		List<Object> served = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			served.add(first.getNextUniqueData().get("user"));
			served.add(second.getNextUniqueData().get("user"));
		}
		// Alternating calls on the two instances step one shared counter: u0, u1, u2, then the
		// fourth draw wraps from the three rows back to u0.
		assertEquals(List.of("u0", "u1", "u2", "u0"), served);
		// The fifth draw is expected to carry _ppt_complete with the value true; the sixth still
		// gives u2, so the counter kept moving.
		assertEquals("true", first.getNextUniqueData().get("_ppt_complete"));
		assertEquals("u2", second.getNextUniqueData().get("user"));
		// getData is expected to give u0 here even though u2 was drawn last, so it does not return
		// the most recent draw.
		assertEquals("u0", second.getData().get("user"));
		new UniqueDPLService().stop(PORT);
		if (!waitFor(false))
			fail("the port still answers after stop");
		UniqueDPL again = new UniqueDPL();
		again.setup(users.getPath(), "127.0.0.1", "" + PORT);
		if (!waitFor(true))
			fail("the service did not start again");
		assertEquals("u0", again.getNextUniqueData().get("user"));
		new UniqueDPLService().stop(PORT);
		waitFor(false);
		try {
			// The file does not exist, so setup is expected to fail even though the service has
			// just been stopped.
			new UniqueDPL().setup(new File(dir.getRoot(), "missing.csv").getPath(), "127.0.0.1", "" + PORT);
			fail("a missing file must fail setup");
		} catch (Exception expected) {
		}
	}

	@Test
	public void virtualUsersSharingTheDplGetEveryRowOnce() throws Exception {
		StringBuilder rows = new StringBuilder("user\n");
		// 10000 rows shared by 100 threads of 100 draws each is exactly one pass, so the set
		// reaches 10000 only if no row is handed out twice.
		for (int i = 0; i < 10000; i++)
			rows.append("u").append(i).append('\n');
		File users = dir.newFile("users.csv");
		Files.write(users.toPath(), rows.toString().getBytes());
		UniqueDPL dpl = new UniqueDPL();
		dpl.setup(users.getPath(), "127.0.0.1", "" + PORT);
		if (!waitFor(true))
			fail("the service did not start");
		Set<Object> served = ConcurrentHashMap.newKeySet();
		List<Thread> virtualUsers = new ArrayList<>();
		for (int u = 0; u < 100; u++) {
			// Each thread gets its own ThreadGroup, as each virtual user would.
			Thread user = new Thread(new ThreadGroup("user" + u), () -> {
				for (int i = 0; i < 100; i++)
					served.add(dpl.getNextUniqueData().get("user"));
			});
			virtualUsers.add(user);
			user.start();
		}
		for (Thread user : virtualUsers)
			user.join();
		new UniqueDPLService().stop(PORT);
		waitFor(false);
		assertEquals(10000, served.size());
	}
}
