package com.peldaria.enterprise.scenarioeditor;

/**
 * Told about each problem found while a scenario is read and verified.
 */
public interface BrokenScenarioListener {

	public enum Reason {
		XMLSyntax, MissingResource, MissingAttribute, UnacceptableAttribute, UnacceptableName, DuplicateResource
	}

	/**
	 * The scenario file the next reports are about.
	 */
	void setScenarioPath(String scenarioPath);

	/**
	 * Called once per problem; status describes it and reason gives its kind.
	 */
	void broken(String status, Reason reason);

	void warning(String warning);

}
