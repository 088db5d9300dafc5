package com.peldaria.enterprise.cloud.client;

/**
 * Limits and rights granted by a license; SOS and EOS mark the service window.
 */
public class LicenseInfo {
	public LicenseType type;

	public int maxTotalUsers;

	/**
	 * start of service
	 */
	public long SOS;

	/**
	 * end of service
	 */
	public long EOS;

	/**
	 * max users running in cloud
	 */
	public int maxCloudUsers;

	/**
	 * max users running in grid
	 */
	public int maxGridUsers;

	/**
	 * total minutes allowed
	 */
	public int totalMinutes;

	/**
	 * monitors allowed from console
	 */
	public int maxMonitors;
	
	/**
	 * max of amount of users per node running
	 */
	public int maxNodeUsers;


	/**
	 * amount of sec auth allowed
	 */
	public int securityRequests;

	/**
	 * Can create a large scenario
	 */
	public boolean canLargeScenarioCreator;
	
	/**
	 * Can run and manage AJT process
	 */
	public boolean canRunAJT;

	
	/**
	 * Can run and manage Citrix process
	 */
	public boolean canRunCitrix;
	
	public boolean checkTimeServer;

	public static enum LicenseType {
		Trial,Enterprise, SaaS,Community;
	}

}
