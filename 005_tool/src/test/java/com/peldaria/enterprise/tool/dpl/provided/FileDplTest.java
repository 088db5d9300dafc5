/*
 * Tests the file-backed DPLs: each test writes a CSV, or an encrypted one, into a temporary
 * folder, sets a DPL up from it and checks the rows served. DPLs that keep a current row per
 * virtual user are called through Groups.in so each call runs in a thread of a given ThreadGroup.
 * The encrypted file uses the layout Encryptor.decryptCSV reads, so setup with the right password
 * decrypts it and other input fails with DPLException.
 */
package com.peldaria.enterprise.tool.dpl.provided;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.tool.dpl.DPLException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The CSV-file DPLs: CSVDPL, HashDPL, EncryptCSVDPL, EncryptHashDPL, JsDPL and DynamicDicDPL. */
public class FileDplTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each call makes a new temp file, so one test can set up DPLs from several grids.
	 */
	private String csv(String text) throws Exception {
		File file = dir.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** The format "openssl enc -aes-256-cbc -pbkdf2" writes, made with the JDK's own cipher. */
	private String encrypted(String text, String password) throws Exception {
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		// 384 bits give 48 bytes: the first 32 are the AES-256 key and the last 16 the IV, the
		// same split Encryptor makes.
		byte[] keyAndIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 384)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Magic, then the 8-byte salt, then the cipher text, matching the offsets 0, 8 and 16 that
		// Encryptor reads.
		out.write("Salted__".getBytes(StandardCharsets.US_ASCII));
		out.write(salt);
		out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		File file = dir.newFile();
		Files.write(file.toPath(), out.toByteArray());
		return file.getPath();
	}

	@Test
	public void csvDplServesRowsInOrderAndWrapsAfterTheLast() throws Exception {
		CSVDPL dpl = new CSVDPL();
		dpl.setup(csv("user,pass\nann,a1\nbob,b2\n"));
		// CSVDPL serves the header line as its first row.
		assertArrayEquals(new String[] { "user", "pass" }, dpl.getNextData());
		assertArrayEquals(new String[] { "ann", "a1" }, dpl.getNextData());
		assertTrue(dpl.hasMore());
		assertArrayEquals(new String[] { "bob", "b2" }, dpl.getNextData());
		assertFalse(dpl.hasMore());
		// Calling setup again starts over from the header of the new file.
		dpl.setup(csv("user,pass\nann,a1\n"));
		assertTrue(dpl.hasMore());
		assertArrayEquals(new String[] { "user", "pass" }, dpl.getNextData());
		try {
			dpl.setup(new File(dir.getRoot(), "missing.csv").getPath());
			fail("a missing file must fail setup");
		} catch (DPLException expected) {
		}
	}

	@Test
	public void hashDplGivesEachThreadGroupItsOwnCurrentRow() throws Exception {
		HashDPL dpl = new HashDPL();
		dpl.setup(csv("user,pass\nann,a1\nbob,b2\ncid,c3\n"));
		ThreadGroup first = Groups.group("user1"), second = Groups.group("user2");
		// A shared cursor hands ann to the first group and bob to the second, while getData
		// returns each group's own current row; cid uses up the rows, and the next call wraps to
		// ann.
		assertEquals("ann", Groups.in(first, () -> dpl.getNextData().get("user")));
		assertEquals("bob", Groups.in(second, () -> dpl.getNextData().get("user")));
		assertEquals("a1", Groups.in(first, () -> dpl.getData().get("pass")));
		assertEquals("b2", Groups.in(second, () -> dpl.getData().get("pass")));
		assertEquals("cid", Groups.in(first, () -> dpl.getNextData().get("user")));
		assertFalse(dpl.hasMore());
		assertEquals("ann", Groups.in(second, () -> dpl.getNextData().get("user")));
	}

	@Test
	public void hashDplTakesAnInlineGridAndRefusesOneWithoutData() throws Exception {
		HashDPL dpl = new HashDPL();
		// The backslash-t inside the quoted cell is expected to come out as a tab.
		dpl.stringSetup("user,note\nann,\"one\\ttwo\"\n");
		assertEquals("one\ttwo", Groups.in(Groups.group("inline"), () -> dpl.getNextData().get("note")));
		try {
			dpl.stringSetup("user,note\n");
			fail("a header without rows must fail setup");
		} catch (DPLException expected) {
		}
	}

	@Test
	public void encryptedDplsReadAFileOnlyWithItsPassword() throws Exception {
		String file = encrypted("user,pass\nann,a1\nbob,b2\n", "s3cret");
		EncryptCSVDPL csv = new EncryptCSVDPL();
		csv.setup(file, "s3cret");
		assertArrayEquals(new String[] { "user", "pass" }, csv.getNextData());
		assertArrayEquals(new String[] { "ann", "a1" }, csv.getNextData());
		EncryptHashDPL hash = new EncryptHashDPL();
		hash.setup(file, "s3cret");
		// Index 1 gives bob, so the hash form counts data rows without the header.
		assertEquals("bob", hash.getDataByIndex(1).get("user"));
		try {
			// A wrong password fails in Encryptor either on padding or on the UTF-8 check.
			new EncryptCSVDPL().setup(file, "wrong");
			fail("a wrong password must fail setup");
		} catch (DPLException expected) {
		}
		try {
			// A plain file lacks the Salted__ magic and is under 32 bytes.
			new EncryptHashDPL().setup(csv("user,pass\nann,a1\n"), "s3cret");
			fail("a plain file must fail setup");
		} catch (DPLException expected) {
		}
	}

	@Test
	public void jsDplEvaluatesFormulaCellsAndReportsBadOnes() throws Exception {
		JsDPL dpl = new JsDPL();
		// Cells starting with = are evaluated, and a failing formula is expected to give an error
		// message as the cell value rather than throw.
		dpl.setup(csv("user,total\nann,=1+2\nbob,=nosuch(1)\n"));
		Map<?, ?> first = Groups.in(Groups.group("js"), dpl::getNextData);
		assertEquals("ann", first.get("user"));
		assertEquals("3", first.get("total"));
		assertEquals("found error in ='nosuch(1)', Check Error log.", dpl.getDataByIndex(1).get("total"));
		JsDPL inline = new JsDPL();
		inline.stringSetup("user,total\ncid,=2*3\n");
		assertEquals("6", Groups.in(Groups.group("js-inline"), inline::getNextData).get("total"));
	}

	@Test
	public void dynamicDicDplEvaluatesItsFunctions() throws Exception {
		DynamicDicDPL dpl = new DynamicDicDPL();
		// ${add(1,2)} gives 3 and ${sub(10,3,2)} gives 10-3-2 = 5, so the cell becomes A-3-5;
		// unlike JsDPL, an unknown function makes the lookup throw NoSuchMethodException.
		dpl.setup(csv("id,code\n1,\"A-${add(1,2)}-${sub(10,3,2)}\"\n2,${nosuch(1)}\n"));
		Map<?, ?> row = Groups.in(Groups.group("dyn"), dpl::getNextData);
		assertEquals("A-3-5", row.get("code"));
		try {
			dpl.getDataByIndex(1);
			fail("an unknown function must fail");
		} catch (NoSuchMethodException expected) {
		}
	}
}
