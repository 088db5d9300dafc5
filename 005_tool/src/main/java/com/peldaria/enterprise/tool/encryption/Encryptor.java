package com.peldaria.enterprise.tool.encryption;

import com.Ostermiller.util.ExcelCSVParser;
import com.peldaria.enterprise.tool.dpl.DPLException;

import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts DPL files that are encrypted as a whole with the user's password, in the format of
 * "openssl enc -aes-256-cbc -pbkdf2": "Salted__", an 8-byte salt, then the AES-256-CBC cipher text
 * whose key and IV are derived from the password with PBKDF2-HMAC-SHA256 (10000 iterations).
 */
public class Encryptor {

	private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);
	private static final int ITERATIONS = 10000;

	private final String password;

	public Encryptor(String password) {
		this.password = password;
	}

	/**
	 * Decrypts the file and parses it like CSVDPL does: row 0 is the header line.
	 *
	 * @throws DPLException when the file can't be read, isn't in this format or the password is wrong
	 */
	public String[][] decryptCSV(File file) throws DPLException {
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			// 32 bytes is the least a valid file can hold: 8 for "Salted__", 8 of salt and one
			// 16-byte AES block.
			if (data.length < 32 || !Arrays.equals(MAGIC, Arrays.copyOf(data, 8)))
				throw new DPLException("Not an encrypted DPL file: " + file);
			// The salt is bytes 8 to 15. 48 * 8 bits gives 48 bytes of output, enough for the
			// 32-byte key and the 16-byte IV.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOfRange(data, 8, 16), ITERATIONS, 48 * 8);
			byte[] keyAndIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key bytes 0 to 31 and IV bytes 32 to 47 come from the same PBKDF2 output.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
			// The cipher text starts right after the 16-byte header.
			byte[] plain = cipher.doFinal(data, 16, data.length - 16);
			// A wrong password that happens to give valid padding still yields bytes that aren't UTF-8.
			String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
			return new ExcelCSVParser(new StringReader(text)).getAllValues();
		} catch (DPLException e) {
			throw e;
		} catch (Exception e) {
			// A wrong password usually ends here as a padding error or as the UTF-8 decode error.
			throw new DPLException("Could not decrypt " + file + " (wrong password?): " + e);
		}
	}
}
