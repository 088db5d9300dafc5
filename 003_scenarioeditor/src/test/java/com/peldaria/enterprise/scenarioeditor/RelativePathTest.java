/*
 * Checks RelativePath.getRelativePath on a temporary tree: a file two folders down is reached from
 * a sibling folder through one .. step, and from its ancestors by plain descent.
 */
package com.peldaria.enterprise.scenarioeditor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RelativePathTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The path of a file as seen from a folder, through their common parent.
	 */
	@Test
	public void pathGoesThroughTheCommonParent() throws Exception {
		File saved = folder.newFolder("saved");
		File users = new File(folder.newFolder("scenarios", "data"), "users.csv");
		// Taken from File so the expected strings match the separator the platform uses.
		String s = File.separator;

		assertEquals(".." + s + "scenarios" + s + "data" + s + "users.csv", RelativePath.getRelativePath(saved, users));
		assertEquals("data" + s + "users.csv", RelativePath.getRelativePath(users.getParentFile().getParentFile(), users));
		assertEquals("users.csv", RelativePath.getRelativePath(users.getParentFile(), users));
	}

}
