/*
 * LicenseReaderInterface is the contract a license reader fulfils: SaaS user login, quota and
 * status queries, setters for license type, dates and feature flags, and queries for the limits a
 * license sets. Several flags have both boolean and int setter overloads. verifyLicense checks a
 * named scenario against the license and returns a flag with a message. setUsage records seconds
 * of use over a from/to range.
 */
package com.peldaria.enterprise.tmclient;

import com.peldaria.enterprise.cloud.client.LicenseInfo;
import com.peldaria.enterprise.scenario.Scenario;
import com.peldaria.enterprise.util.Pair;

import java.util.Date;

public interface LicenseReaderInterface {
	
	/**
	 * Declared first with no arguments; implementations define what state it prepares.
	 */
	public void init();

	public boolean saasUserExists(String user);

	/**
	 * Login and logout may throw any Exception, so callers must handle checked failures.
	 */
	public boolean logInSaasUser(String user, String password) throws Exception;

	public boolean logOutSaasUser(String user) throws Exception;

	public boolean isSaasUser(String user);

	public String getStatusSaasUser(String user);

	public int getSaasUserVirtualMinutes(String user);

	/**
	 * Returns an int count and may fail with a checked Exception, unlike the read-only
	 * getSaasUserRemainingScenarioExecutions below.
	 */
	public int updateRemainingScenarioExecutions(String user) throws Exception;

	public int getSaasUserRemainingScenarioExecutions(String user);

	public int getSaasUserMaxScenarioMinutes(String user);

	public String getStatus();

	public void setType(LicenseInfo.LicenseType type);

	/**
	 * Overloaded with an int form; how an int maps to the flag is left to the implementation.
	 */
	public void setTimeServer(Boolean timeServer);

	public void setTimeServer(int timeServer);

	public void setLicenseExpired(Boolean licenseExpired);

	public void setFirstUse(long firstUse);

	public void setConnection(Boolean conection);

	public void setTimeUsage(int timeUsage);

	public boolean isLicenseSet();

	/**
	 * Returns a boxed Boolean, so an implementation may return null; callers unboxing it directly
	 * risk a NullPointerException.
	 */
	public Boolean isThereConnection();

	public boolean isThereUsersLimit();

	public boolean isThereMonitorsLimit();

	public boolean isThereDateLimit();

	public boolean isThereCloudUsersLimit();

	public boolean isThereSecurityRequestsLimit();

	public boolean isThereSecurityPerMonthLimit();

	public boolean getTimeServer();

	public Date getEOSDate();

	public Date getSOSDate();

	public Boolean isLicenseExpired();

	public int getUsersLimit();

	public int getCloudUsersLimit();

	public int getMonitorsLimit();

	public int getGridUsersLimit();

	public boolean isThereGridUsersLimit();

	public int getNodeUsersLimit();

	public boolean getCanLargeScenarioCreator();

	public int getSecurityRequestsLimit();

	public int getSecurityPerMonthLimit();

	public LicenseInfo.LicenseType getType();

	public boolean isThereNodeUsersLimit();

	public boolean isThereMinutesLimit();

	public int getMinutesLimit();

	public void setCanRunAJT(boolean canRunAJT);

	public void setCanRunAJT(int canRunAJT);

	public void setCanRunCitrix(boolean canRunCitrix);

	public void setCanRunCitrix(int canRunCitrix);

	public void setCanLargeScenarioCreator(boolean canLargeScenarioCreator);

	public void setCanLargeScenarioCreator(int canLargeScenarioCreator);

	public boolean isAJTRunnable();

	public boolean isCitrixRunnable();

	public Boolean validateLicenseDates();

	/**
	 * Takes a boxed Long, so null can be passed.
	 */
	public void setEndDate(Long endDate);

	public void setStartDate(Long startDate);

	public boolean isCommunityVersion();

	public boolean isTypeSaaS();

	public boolean isTypeEnterprise();

	public boolean isTypeTrial();

	public int daysToDepleteLicense();

	/**
	 * The Pair holds a Boolean result and a String for the scenario named, checked against the
	 * given Scenario.
	 */
	public Pair<Boolean, String> verifyLicense(String scenarioName, Scenario params);

	/**
	 * Both key and licenseKey are passed along with the scenario name, seconds used and the
	 * from/to range; the boolean result and any checked Exception are left to the implementation.
	 */
	public boolean setUsage(String key, String licenseKey, String scenarioName, int secs, long from, long to) throws Exception;

}
