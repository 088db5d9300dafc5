/*
 * Stores two repository option sets as an array set and reads them back with typed getters. It
 * then checks how a gap, a shorter list and clearAll change what getArraySet returns.
 */
package com.peldaria.enterprise.console.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class TMOptionSetTest {

	/** The console keeps its settings as option sets; repositories are an array set of TMSet keys. */
	@Test
	public void arraySetsAreStoredByIndexAndReadUpToTheFirstGap() {
		TMOptionSet settings = new TMOptionSet();
		ArrayList<TMOptionSet> repositories = new ArrayList<TMOptionSet>();
		for (String name : new String[] { "scripts", "data" }) {
			TMOptionSet repository = new TMOptionSet();
			repository.putValue(TMSet.RepositoryName, name);
			repository.putValue("timeout", "30");
			repositories.add(repository);
		}
		// Each entry goes under RepositoryListEntry plus its index, the same key form used for
		// index 3 below.
		settings.getSet(TMSet.RepositoryList).putArraySet(repositories, TMSet.RepositoryListEntry);

		ArrayList<TMOptionSet> read = settings.getSet(TMSet.RepositoryList).getArraySet(TMSet.RepositoryListEntry);
		assertEquals(2, read.size());
		assertEquals("data", read.get(1).getValue(TMSet.RepositoryName));
		assertEquals(30, read.get(0).getInt("timeout"));
		// A key that is absent reads as false.
		assertFalse(read.get(0).getBoolean("missing"));

		// Index 3 is touched while index 2 is empty, so reading stops at the gap and still returns
		// two entries.
		settings.getSet(TMSet.RepositoryList).getSet(TMSet.RepositoryListEntry + 3);
		assertEquals(2, settings.getSet(TMSet.RepositoryList).getArraySet(TMSet.RepositoryListEntry).size());
		// storing a shorter list drops the removed entries
		repositories.remove(1);
		settings.getSet(TMSet.RepositoryList).putArraySet(repositories, TMSet.RepositoryListEntry);
		assertEquals(1, settings.getSet(TMSet.RepositoryList).getArraySet(TMSet.RepositoryListEntry).size());
		settings.clearAll();
		assertFalse(settings.containsSet(TMSet.RepositoryList));
		// After clearAll the set is gone, yet getSet still returns a set whose array set is empty.
		assertTrue(settings.getSet(TMSet.RepositoryList).getArraySet(TMSet.RepositoryListEntry).isEmpty());
	}
}
