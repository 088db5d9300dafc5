package com.peldaria.ivy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file as lower-case hex, the form S3 gives as the ETag of a single part upload.
 */
public class MD5Checksum {

	public static String getMD5Checksum(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream is = new FileInputStream(path)) {
			byte[] data = new byte[8192];
			int read;
			// Read in 8 KB blocks so the file is never loaded whole.
			while ((read = is.read(data)) != -1) {
				md.update(data, 0, read);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// %02x keeps the leading zero: byte 0x0a gives "0a", so the result is always 32
			// characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
