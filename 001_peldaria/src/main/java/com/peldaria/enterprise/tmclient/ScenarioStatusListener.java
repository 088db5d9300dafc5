package com.peldaria.enterprise.tmclient;

/**
 * Listens to a scenario's run (TMClient.addScenarioListener); LicenseFactory.getLicense gives the
 * licensed one, when there is one. Nothing in this project calls a member of it.
 */
public interface ScenarioStatusListener {

}
