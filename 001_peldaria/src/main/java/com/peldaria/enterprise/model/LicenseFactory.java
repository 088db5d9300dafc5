/*
 * Loads the license classes by reflection so the program still runs when they are absent: every
 * lookup catches any Throwable and falls back to null or false. The reader is created once at
 * class initialization and shared through getLicenseReader, while getLicense builds a new listener
 * on each call.
 */
package com.peldaria.enterprise.model;

import com.peldaria.enterprise.tmclient.LicenseReaderInterface;
import com.peldaria.enterprise.tmclient.ScenarioStatusListener;

public class LicenseFactory {
	private static final LicenseReaderInterface lrInstance =createLicenseReader();

	public static ScenarioStatusListener getLicense() {
		try {
			return (ScenarioStatusListener) Class.forName(
					"com.peldaria.enterprise.model.LicenseScenarioListener").newInstance();
		} catch (Throwable e) {
			return null;
		}
	}
	private static LicenseReaderInterface createLicenseReader() {
		try {
			return (LicenseReaderInterface) Class.forName(
					"com.peldaria.enterprise.model.LicenseReader").newInstance();
		} catch (Throwable e) {
			return null;
		}
	}
	public static LicenseReaderInterface getLicenseReader() {
		return lrInstance;
	}
	public static boolean isUTP(){
		try {
			Class<?> license = Class.forName("com.peldaria.enterprise.model.LicenseScenarioListener");
			return (Boolean)license.getMethod("isUTP").invoke(null);
		} catch (Throwable e) {
			return false;
		}
	}
}
