package com.peldaria.enterprise.scenario;

/**
 * A scenario option with a value that can't be used.
 */
public class OptionErrorException extends Exception {

	public OptionErrorException(String message) {
		// Only the message is kept; no cause is chained.
		super(message);
	}

}
