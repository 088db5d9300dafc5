package com.peldaria.enterprise.tool.util;

import java.util.Random;

/**
 * Generates text payloads made of words, e.g. for uploads.
 */
public class Lingo {

	private static final int DEFAULT_SIZE = 1024;
	private static final String[] WORDS = { "data", "load", "test", "user", "request", "response", "server", "value",
			"time", "step", "scenario", "report", "result", "client", "network", "page", "file", "upload", "record",
			"session" };

	private final Random random = new Random();

	/**
	 * @return a message of the default size (1024 characters)
	 */
	public String getMessage() {
		return getMessage(DEFAULT_SIZE);
	}

	/**
	 * @return words separated by spaces, exactly size characters long
	 */
	public String getMessage(int size) {
		// The loop overshoots by at most one word and a space (9 characters for "scenario"), so 16
		// spare characters avoid regrowth.
		StringBuilder text = new StringBuilder(size + 16);
		while (text.length() < size)
			text.append(WORDS[random.nextInt(WORDS.length)]).append(' ');
		// Truncating may cut a word or leave a trailing space. Size 0 gives "" and a negative size
		// throws.
		text.setLength(size);
		return text.toString();
	}
}
