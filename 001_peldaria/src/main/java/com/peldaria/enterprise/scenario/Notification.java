package com.peldaria.enterprise.scenario;

import java.io.Serializable;

/**
 * An e-mail sent on a scenario event, with the mail server to send it through.
 */
public class Notification implements Serializable {

	/**
	 * The event that sends the mail; the reader takes the scenario's "on" value as is.
	 */
	public enum Trigger {
		start, end, failure
	}

	public Trigger trigger;
	public String email;
	public String from;
	public String subject;
	public String message;
	public String server;
	/**
	 * Integer and Boolean rather than int and boolean, so an unset port or ssl stays null.
	 */
	public Integer port;
	public Boolean ssl;
	public String username;
	public String password;

}
