package com.peldaria.enterprise.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream; both methods close the stream they are given.
 */
public class FileUtils {

	public static byte[] readBynaryStream(InputStream is) throws IOException {
		// Bound in the try so the given stream is closed even when reading fails.
		try (InputStream in = is) {
			return in.readAllBytes();
		}
	}

	/**
	 * The bytes are read as UTF-8 text.
	 */
	public static String readStream(InputStream is) throws IOException {
		// The whole stream is read into memory first.
		return new String(readBynaryStream(is), StandardCharsets.UTF_8);
	}

}
