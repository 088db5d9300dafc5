package com.peldaria.enterprise.scenario;

import java.io.File;

/**
 * Finds scenarios and resources on the local file system. "{scenario}" stands for the folder of
 * the last scenario file set. A relative resource path is taken from the default directory; a
 * relative or missing (null) default directory is taken from the scenario's folder.
 */
public class FileResourceLocator implements ResourceLocator {

	private static final String SCENARIO = "{scenario}";

	/**
	 * Until a scenario is set, {scenario} and relative paths resolve against the working
	 * directory.
	 */
	private String scenarioDirectory = new File("").getAbsolutePath();
	private String defaultDirectory;

	@Override
	public File setScenarioLocation(String username, String scenarioID) {
		File scenario = new File(scenarioID).getAbsoluteFile();
		scenarioDirectory = scenario.getParent();
		return scenario;
	}

	@Override
	public void setDefaultDirectory(String username, String directoryID) {
		defaultDirectory = directoryID;
	}

	@Override
	public File downloadResource(String username, String resourceID) {
		// With a scenario in /s, "{scenario}/a.csv" becomes /s/a.csv and is returned unchanged.
		File resource = new File(resourceID.replace(SCENARIO, scenarioDirectory));
		if (resource.isAbsolute()) {
			return resource;
		}
		String directory = defaultDirectory == null ? "" : defaultDirectory.replace(SCENARIO, scenarioDirectory);
		File base = new File(directory);
		if (!base.isAbsolute()) {
			// With default "data", "b.csv" resolves to /s/data/b.csv.
			base = new File(scenarioDirectory, directory);
		}
		return new File(base, resource.getPath());
	}

}
