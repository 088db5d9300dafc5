package com.peldaria.enterprise.scenario;

import com.peldaria.enterprise.executer.ScenariosInitException;

import java.io.File;

/**
 * Finds the scenario file and the resources it names, for one user.
 */
public interface ResourceLocator {

	/**
	 * Returns the scenario file; later relative resources may depend on where it is.
	 */
	File setScenarioLocation(String username, String scenarioID) throws ScenariosInitException;

	/**
	 * FileResourceLocator accepts a null directoryID and then resolves relative resources from the
	 * scenario's folder.
	 */
	void setDefaultDirectory(String username, String directoryID);

	File downloadResource(String username, String resourceID) throws ScenariosInitException;

}
