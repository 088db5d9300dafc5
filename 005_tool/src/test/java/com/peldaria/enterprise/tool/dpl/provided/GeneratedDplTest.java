package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.tool.dpl.DPLException;

import org.junit.Test;

/** The DPLs that make their data: CounterDPL and LingoDPL. */
public class GeneratedDplTest {

	@Test
	public void counterDplCountsUpToItsMaximumAndWraps() throws Exception {
		CounterDPL dpl = new CounterDPL();
		dpl.setup(3);
		assertEquals("0", dpl.getNextData());
		assertEquals("1", dpl.getNextData());
		assertEquals("2", dpl.getNextData());
		assertEquals("0", dpl.getNextData());
		assertEquals("2", dpl.getDataByIndex(5));
		try {
			new CounterDPL().setup();
			fail("setup needs the maximum");
		} catch (DPLException expected) {
		}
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
		assertEquals(1024, ((String) byDefault.getData()).length());
		try {
			dpl.setup(new String[] { "big" });
			fail("a size must be a number");
		} catch (NumberFormatException expected) {
		}
	}
}
