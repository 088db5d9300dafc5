/*
 * Reads a class-path resource as UTF-8 text, turning a missing resource into an IOException.
 */
package com.peldaria.enterprise.tool.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {

	/**
	 * Reads a class-path resource, e.g. "com/peldaria/enterprise/tool/util/OverFunctions.js", as UTF-8 text.
	 */
	public static String readStream(String resource) throws IOException {
		InputStream in = StreamUtils.class.getClassLoader().getResourceAsStream(resource);
		// getResourceAsStream gives null rather than throwing when nothing is found.
		if (in == null)
			throw new IOException("Resource not found: " + resource);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
