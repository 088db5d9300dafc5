/*
 * Implements every NodesetController method as a no-op: void methods do nothing, and queries
 * return false, 0, null or a new empty HashMap. The factory test only checks its class, so none of
 * these answers are used there.
 */
package com.peldaria.enterprise.cloud.grid;

import com.peldaria.enterprise.cloud.NodesetController;

import java.util.HashMap;

/**
 * Test fixture: a controller where the naming rule looks for type "grid". It does no work.
 */
public class GridNodesetController implements NodesetController {
	public void configure(String confg) {}
	public boolean cloudWorking() { return false; }
	public HashMap<String, String> getAllStartedHost() { return new HashMap<>(); }
	public boolean isCloud() { return false; }
	public HashMap<String, String> getFreeHost() { return new HashMap<>(); }
	public String instantiateHost() { return null; }
	public boolean hostRunning(String id) { return false; }
	public String getURL(String id) { return null; }
	public void terminateHost(String id) {}
	public void stopHost(String id) {}
	public void rebootHost(String id) {}
	public void lock(String id) {}
	public void unlock(String id) {}
	public int getStoppedHost() { return 0; }
	public HashMap<String, String> changeStoppedToRunning(int x, String id, String url) { return new HashMap<>(); }
}
