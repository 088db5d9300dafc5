/*
 * Loads a JSON object from a file path, reading the whole file through StreamUtils before parsing.
 */
package com.peldaria.util;

import com.peldaria.ivy.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class Util {
	public Util() {
	}

	public static JSONObject readJSONFromFile(String jsonFile) throws Exception {
		// A missing or unreadable path throws at once, before any stream is opened.
		if (!new File(jsonFile).canRead()) {
			throw new Exception("File does not exists or cannot be read: " + jsonFile);
		}
		JSONObject jsonConfig = null;
		try {
			String stringConfig = StreamUtils.readStream(new FileInputStream(jsonFile));
			jsonConfig = new JSONObject(stringConfig);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null comes back when an IOException is caught and printed.
		return jsonConfig;
	}
}
