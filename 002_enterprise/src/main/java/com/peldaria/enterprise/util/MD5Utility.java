package com.peldaria.enterprise.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 checksum of some content, as the details report gives it for a stored response.
 */
public class MD5Utility {

	/**
	 * Returns the MD5 of the data as 32 lower-case hex digits. The MD5 takes no settings; callers
	 * pass null.
	 */
	public Object getContent(byte[] data, Object settings) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Two zero-padded digits per byte; a negative byte prints as its unsigned value, so 16
			// bytes give 32 digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
