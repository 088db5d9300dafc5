package com.peldaria.ivy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stream and file helpers of the Ant tasks: read a stream or file as text, delete a folder with
 * its contents, unpack a jar keeping its paths.
 */
public class StreamUtils {

	/**
	 * Reads the stream to its end as text and closes it.
	 */
	public static String readStream(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int read;
			while ((read = is.read(data)) != -1) {
				bos.write(data, 0, read);
			}
			// Decoded with the platform's default charset.
			return bos.toString();
		} finally {
			// Closed even when reading fails.
			is.close();
		}
	}

	public static String readStream(File file) throws IOException {
		// The stream opened here is closed by readStream.
		return readStream(new FileInputStream(file));
	}

	/**
	 * Deletes a file, or a folder and everything under it.
	 */
	public static void delete(File file) {
		// Null for a plain file or an unreadable folder, so recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first because File.delete removes only an empty folder; a failed delete is
		// ignored.
		file.delete();
	}

	/**
	 * Unpacks every entry of the jar under dir, keeping the entries' paths.
	 */
	public static void extract(File jar, File dir) throws IOException {
		try (ZipFile zip = new ZipFile(jar)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Entries can come without their folder entries, so each file's parent is created.
				target.getParentFile().mkdirs();
				try (InputStream is = zip.getInputStream(entry); FileOutputStream fos = new FileOutputStream(target)) {
					// An existing file at the target is overwritten.
					is.transferTo(fos);
				}
			}
		}
	}
}
