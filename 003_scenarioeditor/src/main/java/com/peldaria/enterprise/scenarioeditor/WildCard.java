package com.peldaria.enterprise.scenarioeditor;

import java.util.regex.Pattern;

/**
 * File-name wildcards for the bulk calls' regex attribute: '*' is any run of characters, '?' one
 * character, everything else matches itself.
 */
public class WildCard {

	/**
	 * True when the whole name matches the pattern. A null pattern (no regex given) matches every
	 * name.
	 */
	public static boolean matches(String name, String pattern) {
		if (pattern == null) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				// Each character is quoted on its own, so the '.' in "*.js" stays literal:
				// "home.js" matches, "homexjs" does not.
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.matches(regex.toString(), name);
	}

}
