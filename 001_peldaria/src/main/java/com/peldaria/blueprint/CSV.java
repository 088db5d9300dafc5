/*
 * Reads delimited UTF-8 text one record at a time, splitting each line on the separator and
 * honouring double-quoted fields. hasNext reads one record ahead into nextRecord, and next hands
 * that record over and clears it, so calls may alternate freely. Only readRecord touches the
 * reader, and it may consume several physical lines when a quoted field spans line breaks.
 */
package com.peldaria.blueprint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CSV records (UTF-8) one at a time. Fields are split on the separator; a field in double
 * quotes may hold separators, line breaks and doubled quotes (""), which stand for one quote. With
 * trim, spaces around unquoted fields are dropped. Blank lines are skipped.
 */
public class CSV {

	private final boolean trim;
	private final char separator;
	private final BufferedReader reader;
	/**
	 * The record hasNext read ahead, or null when none is pending; next resets it so the following
	 * hasNext reads again.
	 */
	private List<String> nextRecord;

	public CSV(boolean trim, char separator, InputStream input) {
		this.trim = trim;
		this.separator = separator;
		this.reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
	}

	public boolean hasNext() {
		if (nextRecord == null) {
			try {
				nextRecord = readRecord();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return nextRecord != null;
	}

	public List<String> next() {
		if (!hasNext()) {
			throw new java.util.NoSuchElementException();
		}
		List<String> record = nextRecord;
		nextRecord = null;
		return record;
	}

	private List<String> readRecord() throws IOException {
		String line;
		// Blank lines are skipped only before a record starts; an empty line inside a quoted field
		// is kept as a line break.
		do {
			line = reader.readLine();
			if (line == null) {
				return null;
			}
		} while (line.isEmpty());
		List<String> record = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int i = 0;
		while (true) {
			if (i == line.length()) {
				// Inside quotes, the end of a line continues the field on the next line, joined by
				// '\n'. If the input ends while still quoted, the field is kept as read.
				if (quoted) {
					String more = reader.readLine();
					if (more == null) {
						break;
					}
					field.append('\n');
					line = more;
					i = 0;
					continue;
				}
				break;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == '"') {
					// A doubled quote inside quotes yields one quote, so "say ""hi""" reads as:
					// say "hi".
					if (i < line.length() && line.charAt(i) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == separator) {
				record.add(value(field, wasQuoted));
				field.setLength(0);
				wasQuoted = false;
			} else if (c == '"' && field.toString().trim().isEmpty()) {
				field.setLength(0);
				quoted = true;
				wasQuoted = true;
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so x,y, gives three fields, the third empty.
		record.add(value(field, wasQuoted));
		return record;
	}

	private String value(StringBuilder field, boolean wasQuoted) {
		String value = field.toString();
		// Quoted fields are never trimmed.
		return trim && !wasQuoted ? value.trim() : value;
	}
}
