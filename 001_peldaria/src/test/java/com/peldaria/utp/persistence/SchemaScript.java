/*
 * Recreates a database and feeds it the schema script from the classpath, one statement at a time.
 */
package com.peldaria.utp.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the shipped utp-schema.sql on a connection the way the mysql client does: comment lines
 * are skipped and a statement ends at the current DELIMITER.
 */
public final class SchemaScript {

	private SchemaScript() {
	}

	/**
	 * The database is dropped and created first, so every load starts empty. The script is read
	 * from beside UTPEntitiesGenerator's class.
	 */
	public static void load(Connection c, String database) throws IOException, SQLException {
		String script;
		try (InputStream in = UTPEntitiesGenerator.class.getResourceAsStream("utp-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + database);
			st.execute("CREATE DATABASE " + database);
			st.execute("USE " + database);
			String delimiter = ";";
			StringBuilder statement = new StringBuilder();
			// Lines build up until the trimmed text ends with the current delimiter, which is cut
			// off before the statement runs. After "DELIMITER $$", a routine body with inner ";"
			// runs as one statement ending at "$$". DELIMITER lines are never sent, and trailing
			// text with no delimiter is never executed.
			for (String line : script.split("\n")) {
				if (line.startsWith("DELIMITER ")) {
					delimiter = line.substring("DELIMITER ".length()).trim();
				} else if (!line.trim().startsWith("--")) {
					statement.append(line).append('\n');
					String sql = statement.toString().trim();
					if (sql.endsWith(delimiter)) {
						st.execute(sql.substring(0, sql.length() - delimiter.length()));
						statement.setLength(0);
					}
				}
			}
		}
	}
}
