package com.peldaria.enterprise.model;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Reads a Windows shortcut (.lnk file, the Shell Link binary format): whether its target is a
 * folder, and the target's path, local ("C:\...") or on a share ("\\server\share\..."). A shortcut
 * to something with no file system path (e.g. a control panel) has no real filename and is not
 * a directory.
 */
public class WindowsShortcut {

	private static final int HEADER_SIZE = 0x4C;
	private static final byte[] LINK_CLSID = { 0x01, 0x14, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xC0, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x46 };
	private static final int HAS_LINK_TARGET_ID_LIST = 0x01;
	private static final int HAS_LINK_INFO = 0x02;
	private static final int FILE_ATTRIBUTE_DIRECTORY = 0x10;
	private static final int VOLUME_ID_AND_LOCAL_BASE_PATH = 0x01;
	private static final int COMMON_NETWORK_RELATIVE_LINK_AND_PATH_SUFFIX = 0x02;

	private final boolean directory;
	private String realFilename;

	public WindowsShortcut(File file) throws IOException, ParseException {
		ByteBuffer link = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// A shortcut starts with its header size (0x4C) as a little-endian int, followed by the
		// 16-byte link CLSID at bytes 4 to 20.
		if (link.limit() < HEADER_SIZE || link.getInt(0) != HEADER_SIZE
				|| !Arrays.equals(Arrays.copyOfRange(link.array(), 4, 20), LINK_CLSID)) {
			throw new ParseException(file + " is not a Windows shortcut", 0);
		}
		try {
			int flags = link.getInt(0x14);
			int attributes = link.getInt(0x18);
			int offset = HEADER_SIZE;
			if ((flags & HAS_LINK_TARGET_ID_LIST) != 0) {
				// The ID list is preceded by its size as an unsigned 2-byte value that does not
				// count itself. For example, a size of 0x0100 puts LinkInfo at 0x4C + 2 + 256 =
				// 0x14E.
				offset += 2 + (link.getShort(offset) & 0xFFFF);
			}
			if ((flags & HAS_LINK_INFO) != 0) {
				realFilename = readLinkInfo(link, offset);
			}
			// Only a target with a path can count as a folder, whatever the attribute bits say.
			directory = realFilename != null && (attributes & FILE_ATTRIBUTE_DIRECTORY) != 0;
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException(file + " is a broken Windows shortcut", 0);
		}
	}

	/**
	 * The target's path from the LinkInfo structure at start: the local base path, or the share's
	 * name, followed by the common path suffix. Unicode strings are used when the link has them.
	 */
	private static String readLinkInfo(ByteBuffer link, int start) {
		int headerSize = link.getInt(start + 4);
		int infoFlags = link.getInt(start + 8);
		// Only a LinkInfo header of 0x24 bytes or more carries the Unicode offsets at 0x1C and
		// 0x20.
		boolean unicode = headerSize >= 0x24;
		String suffix = unicode ? readUnicode(link, start + link.getInt(start + 0x20))
				: readAnsi(link, start + link.getInt(start + 0x18));
		if ((infoFlags & VOLUME_ID_AND_LOCAL_BASE_PATH) != 0) {
			String base = unicode ? readUnicode(link, start + link.getInt(start + 0x1C))
					: readAnsi(link, start + link.getInt(start + 0x10));
			return base + suffix;
		}
		if ((infoFlags & COMMON_NETWORK_RELATIVE_LINK_AND_PATH_SUFFIX) != 0) {
			int network = start + link.getInt(start + 0x14);
			int netNameOffset = link.getInt(network + 8);
			// The Unicode net name offset at 0x14 exists only when NetNameOffset is above 0x14.
			String netName = netNameOffset > 0x14 ? readUnicode(link, network + link.getInt(network + 0x14))
					: readAnsi(link, network + netNameOffset);
			return suffix.isEmpty() ? netName : netName + "\\" + suffix;
		}
		// Null when neither a local base path nor a network link is present.
		return null;
	}

	/**
	 * A NUL-terminated string in the system's code page, which on Windows is Java's default charset.
	 */
	private static String readAnsi(ByteBuffer link, int start) {
		int end = start;
		while (link.get(end) != 0) {
			end++;
		}
		// link.array() can be indexed by buffer position because the buffer wraps the whole file
		// from index 0.
		return new String(link.array(), start, end - start, Charset.defaultCharset());
	}

	/**
	 * A NUL-terminated UTF-16LE string.
	 */
	private static String readUnicode(ByteBuffer link, int start) {
		int end = start;
		// Steps a whole UTF-16 unit at a time, so end - start is always an even byte count.
		while (link.getShort(end) != 0) {
			end += 2;
		}
		return new String(link.array(), start, end - start, StandardCharsets.UTF_16LE);
	}

	public boolean isDirectory() {
		return directory;
	}

	public String getRealFilename() {
		return realFilename;
	}

}
