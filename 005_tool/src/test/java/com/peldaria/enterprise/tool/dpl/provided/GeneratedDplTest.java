/*
 * Tests the DPLs that make their data rather than read it, and checks that DPLs shared by eight
 * concurrent users hand out each value equally often.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.tool.dpl.DPLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** CounterDPL and LingoDPL, and the DPLs shared by virtual users that call them together. */
public class GeneratedDplTest {

	@Test
	public void counterDplCountsUpToItsMaximumAndWraps() throws Exception {
		CounterDPL dpl = new CounterDPL();
		dpl.setup(3);
		assertEquals("0", dpl.getNextData());
		assertEquals("1", dpl.getNextData());
		assertEquals("2", dpl.getNextData());
		assertEquals("0", dpl.getNextData());
		// The index wraps modulo the maximum: 5 mod 3 = 2.
		assertEquals("2", dpl.getDataByIndex(5));
		CounterDPL looped = new CounterDPL();
		looped.setup(3);
		List<String> served = new ArrayList<>();
		// hasMore turns false after the last value, so the loop collects 0, 1 and 2; the cap of 10
		// ends the loop even if hasMore never does.
		while (looped.hasMore() && served.size() < 10)
			served.add(looped.getNextData());
		assertEquals(List.of("0", "1", "2"), served);
		try {
			new CounterDPL().setup();
			fail("setup needs the maximum");
		} catch (DPLException expected) {
		}
	}

	@Test
	public void virtualUsersTogetherGetEachValueEqually() throws Exception {
		CounterDPL counter = new CounterDPL();
		counter.setup(4);
		// 8 users times 2000 calls make 16000 values, so with 4 values each must come exactly 4000
		// times, and none may be lost or doubled under contention.
		assertEquals(Map.of("0", 4000, "1", 4000, "2", 4000, "3", 4000), Groups.together(counter::getNextData));
		LingoDPL lingo = new LingoDPL();
		lingo.setup(new String[] { "1", "2", "3", "4" });
		// Sizes 1 to 4 are counted by payload length.
		assertEquals(Map.of("1", 4000, "2", 4000, "3", 4000, "4", 4000), Groups.together(() -> ((String) lingo.getNextData()).length()));
		CSVDPL csv = new CSVDPL();
		csv.setup(getClass().getResource("/rows.csv").getPath());
		assertEquals(Map.of("h", 4000, "r1", 4000, "r2", 4000, "r3", 4000), Groups.together(() -> csv.getNextData()[0]));
	}

	@Test
	public void lingoDplMakesOnePayloadOfEachSize() throws Exception {
		LingoDPL dpl = new LingoDPL();
		dpl.setup(new String[] { "10", "5000" });
		assertEquals(10, ((String) dpl.getNextData()).length());
		assertEquals(5000, ((String) dpl.getNextData()).length());
		assertEquals(10, ((String) dpl.getNextData()).length());
		LingoDPL byDefault = new LingoDPL();
		byDefault.setup();
		// With no sizes given, the payload has Lingo's default of 1024 characters.
		assertEquals(1024, ((String) byDefault.getData()).length());
		try {
			dpl.setup(new String[] { "big" });
			fail("a size must be a number");
		} catch (NumberFormatException expected) {
		}
	}
}
