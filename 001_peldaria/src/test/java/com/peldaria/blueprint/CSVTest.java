/*
 * Reads CSV rows from an in-memory UTF-8 stream, checking quoting, line endings, blank lines,
 * trimming and the choice of separator.
 */
package com.peldaria.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CSVTest {

	private static CSV csv(boolean trim, char separator, String text) {
		return new CSV(trim, separator, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void quotedFieldsKeepSeparatorsQuotesAndLineBreaks() {
		CSV csv = csv(true, ',', "Page,Request\r\n\"a,b\", \"say \"\"hi\"\"\"\r\n\n\"two\nlines\",  x  ,\n");
		assertTrue(csv.hasNext());
		// A second hasNext before next must not skip a row.
		assertTrue(csv.hasNext());
		assertEquals(Arrays.asList("Page", "Request"), csv.next());
		assertEquals(Arrays.asList("a,b", "say \"hi\""), csv.next());
		// The blank line before this row yields no row, the quoted line break stays inside the
		// field, and the trailing comma gives an empty last field.
		assertEquals(Arrays.asList("two\nlines", "x", ""), csv.next());
		assertFalse(csv.hasNext());
	}

	@Test
	public void separatorAndTrimAreTheCallers() {
		CSV csv = csv(false, ';', "a, b; c ;\" d \"\n");
		assertEquals(Arrays.asList("a, b", " c ", " d "), csv.next());
		assertFalse(csv.hasNext());
	}
}
