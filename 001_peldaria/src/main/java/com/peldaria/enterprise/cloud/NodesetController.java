/*
 * Contract for a provider of nodeset hosts: it is configured from a string, then starts, queries,
 * stops, reboots, terminates, locks and unlocks hosts identified by string ids. It also reports
 * started, free and stopped hosts, and most host operations signal provider errors with
 * NodesetException.
 */
package com.peldaria.enterprise.cloud;

import java.util.HashMap;

public interface NodesetController {

	public abstract void configure(String confg) throws NodesetException;
	
	public abstract boolean cloudWorking();

	public abstract HashMap<String, String> getAllStartedHost();
	
	public abstract boolean isCloud();

	public abstract HashMap<String, String> getFreeHost();

	/**
	 * @throws NodesetException
	 */
	public abstract String instantiateHost() throws NodesetException;

	public abstract boolean hostRunning(String id) throws NodesetException;

	public abstract String getURL(String id) throws NodesetException;

	public abstract void terminateHost(String id) throws NodesetException;
	
	public abstract void stopHost(String id) throws NodesetException;

	public abstract void rebootHost(String id) throws NodesetException;

	public abstract void lock(String id) throws NodesetException;
	
	public abstract void unlock(String id) throws NodesetException;

	public abstract int getStoppedHost();

	public abstract HashMap<String, String> changeStoppedToRunning(int x,
			String id, String url) ;

}
