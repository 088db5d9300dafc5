/*
 * Builds little-endian shortcut files byte by byte and checks what WindowsShortcut reads from
 * them: whether the target is a directory, and its full path. shortcut lays out the header and
 * optional ID list, while localInfo and networkInfo build the LinkInfo block it appends. The last
 * test feeds a non-shortcut file and a truncated shortcut, and both must throw ParseException.
 */
package com.peldaria.enterprise.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes shortcuts in the Shell Link binary format (header, optional ID list, LinkInfo) and reads
 * them back as RecentPlaces does.
 */
public class WindowsShortcutTest {

	private static final byte[] CLSID = { 0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xC0, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x46 };
	private static final int DIRECTORY = 0x10;
	private static final int ARCHIVE = 0x20;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ansi(String s) {
		return (s + "\0").getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] unicode(String s) {
		return (s + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * The header is 0x4C bytes: its size, the fixed 16 bytes, flags with 0x01 for an ID list and
	 * 0x02 for LinkInfo, and the attributes. The rest is zero up to 0x4C, where the ID list,
	 * prefixed by its length as a short, and then LinkInfo follow.
	 */
	private File shortcut(int attributes, byte[] idList, byte[] linkInfo) throws IOException {
		int flags = (idList != null ? 0x01 : 0) | (linkInfo != null ? 0x02 : 0);
		int idSize = idList == null ? 0 : 2 + idList.length;
		ByteBuffer link = le(0x4C + idSize + (linkInfo == null ? 0 : linkInfo.length));
		link.putInt(0x4C).put(CLSID).putInt(flags).putInt(attributes).position(0x4C);
		if (idList != null) {
			link.putShort((short) idList.length).put(idList);
		}
		if (linkInfo != null) {
			link.put(linkInfo);
		}
		File file = folder.newFile();
		Files.write(file.toPath(), link.array());
		return file;
	}

	/**
	 * LinkInfo with a volume and a local base path; with unicodeBase also the Unicode strings.
	 */
	private static byte[] localInfo(String base, String unicodeBase, String suffix) {
		// A 0x11-byte volume block whose first field is its own size.
		byte[] volume = le(0x11).putInt(0x11).putInt(3).putInt(0x1234).putInt(0x10).array();
		// Two more offsets for the Unicode strings grow the header from 0x1C to 0x24 bytes.
		int header = unicodeBase == null ? 0x1C : 0x24;
		byte[] uBase = unicodeBase == null ? new byte[0] : unicode(unicodeBase);
		byte[] uSuffix = unicodeBase == null ? new byte[0] : unicode(suffix);
		int basePos = header + volume.length;
		int suffixPos = basePos + ansi(base).length;
		int uBasePos = suffixPos + ansi(suffix).length;
		// For localInfo("C:\Users\me\", null, "Documents"), 28 header bytes plus 17 volume bytes
		// put the base at 45. Its 13 bytes put the suffix at 58, and 10 more give a size of 68.
		int size = uBasePos + uBase.length + uSuffix.length;
		// Fields in order: size, header size, flags, volume offset, base path offset, share offset
		// (0 here) and suffix offset.
		ByteBuffer info = le(size).putInt(size).putInt(header).putInt(0x01).putInt(header).putInt(basePos).putInt(0)
				.putInt(suffixPos);
		if (unicodeBase != null) {
			info.putInt(uBasePos).putInt(uBasePos + uBase.length);
		}
		return info.put(volume).put(ansi(base)).put(ansi(suffix)).put(uBase).put(uSuffix).array();
	}

	/**
	 * LinkInfo with a share (CommonNetworkRelativeLink) and the path below it.
	 */
	private static byte[] networkInfo(String netName, String suffix) {
		// The share block is five ints, 0x14 bytes, then the name. For \\server\share that is 20 +
		// 15 = 35 bytes, and with docs\a.txt the whole block is 28 + 35 + 11 = 74.
		int netSize = 0x14 + ansi(netName).length;
		int size = 0x1C + netSize + ansi(suffix).length;
		return le(size).putInt(size).putInt(0x1C).putInt(0x02).putInt(0).putInt(0).putInt(0x1C).putInt(0x1C + netSize)
				.putInt(netSize).putInt(0).putInt(0x14).putInt(0).putInt(0x20000).put(ansi(netName)).put(ansi(suffix))
				.array();
	}

	@Test
	public void folderShortcutGivesItsPath() throws Exception {
		WindowsShortcut shortcut = new WindowsShortcut(
				shortcut(DIRECTORY, new byte[] { 4, 0, 1, 2 }, localInfo("C:\\Users\\me\\", null, "Documents")));
		assertTrue(shortcut.isDirectory());
		// The path is the base with the suffix appended.
		assertEquals("C:\\Users\\me\\Documents", shortcut.getRealFilename());

		shortcut = new WindowsShortcut(shortcut(DIRECTORY, null, localInfo("C:\\Users\\Zo?", "C:\\Users\\Zo\u00eb", "")));
		// With both forms present, the Unicode base is used instead of the ANSI one.
		assertEquals("C:\\Users\\Zo\u00eb", shortcut.getRealFilename());
	}

	@Test
	public void fileOnShareAndShortcutWithoutPath() throws Exception {
		WindowsShortcut shortcut = new WindowsShortcut(shortcut(ARCHIVE, null, networkInfo("\\\\server\\share", "docs\\a.txt")));
		assertFalse(shortcut.isDirectory());
		// Share and suffix are joined with a backslash.
		assertEquals("\\\\server\\share\\docs\\a.txt", shortcut.getRealFilename());

		// e.g. a control panel folder: no file system path, so not a directory RecentPlaces could open
		shortcut = new WindowsShortcut(shortcut(DIRECTORY, new byte[] { 2, 0 }, null));
		assertFalse(shortcut.isDirectory());
		assertNull(shortcut.getRealFilename());
	}

	@Test
	public void otherFilesAreRefused() throws Exception {
		File text = folder.newFile("notes.lnk");
		Files.write(text.toPath(), new byte[100]);
		File link = shortcut(DIRECTORY, null, localInfo("C:\\Users\\me\\", null, "Documents"));
		File cut = folder.newFile("cut.lnk");
		// Keeps the header and the first 0x20 bytes of a 68-byte LinkInfo, which cuts inside the
		// volume block.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(link.toPath()), 0x4C + 0x20));
		for (File file : new File[] { text, cut }) {
			try {
				new WindowsShortcut(file);
				fail(file.getName() + " is no shortcut");
			} catch (ParseException e) {
				// expected
			}
		}
	}

}
