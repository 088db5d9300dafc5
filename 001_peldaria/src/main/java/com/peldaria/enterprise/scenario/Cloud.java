package com.peldaria.enterprise.scenario;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A set of test nodes started on a cloud or grid. The type picks the NodesetController (see
 * NodesetControllerFactory); amount is how many nodes it adds to the scenario.
 */
public class Cloud implements Serializable {

	/**
	 * Lower case: the reader looks the type up with valueOf(type.toLowerCase()).
	 */
	public enum CloudType {
		aws, grid
	}

	/**
	 * Whether hosts taken over from an earlier run are rebooted first. Lower case, like CloudType.
	 */
	public enum Reboot {
		never, always
	}

	/**
	 * What happens to the hosts when the scenario ends: terminated, stopped, or kept running.
	 */
	public enum Termination {
		terminate, stop, keep
	}

	/**
	 * Whether new hosts are always started, or free and stopped hosts are reused first.
	 */
	public enum Instantiation {
		create, reuse
	}

	public String name;
	public CloudType type;
	public String config;
	public String localConfigPath;
	/**
	 * An int, so an unset amount is 0 nodes.
	 */
	public int amount;
	/**
	 * reboot, terminate and instantiate stay null until the reader sets them.
	 */
	public Reboot reboot;
	public Termination terminate;
	public Instantiation instantiate;
	public String username;
	public String password;
	public HashMap<String, String> options;

	public Cloud() {
		// Never null after construction, so options can be put directly.
		this.options = new HashMap<>();
	}

}
