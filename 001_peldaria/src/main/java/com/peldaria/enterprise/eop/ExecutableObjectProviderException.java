package com.peldaria.enterprise.eop;

/**
 * An ExecutableObjectProvider could not take its files or build an executable object.
 */
public class ExecutableObjectProviderException extends Exception {

	/**
	 * Only a message is carried; no cause is chained.
	 */
	public ExecutableObjectProviderException(String message) {
		super(message);
	}

}
