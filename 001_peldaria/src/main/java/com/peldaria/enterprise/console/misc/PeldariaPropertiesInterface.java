/*
 * Contract for a properties source that lists repository configurations and accepts a scenario
 * name to add.
 */
package com.peldaria.enterprise.console.misc;

import com.peldaria.enterprise.repository.RepositoryConfiguration;

import java.util.ArrayList;

public interface PeldariaPropertiesInterface {
    ArrayList<RepositoryConfiguration> getRepositories();
    void addScenario(String scenario);
}
