/*
 * Marker type with no methods, used as the return type of NodesetConfiguratorFactory.
 */
package com.peldaria.enterprise.cloud;

public interface NodesetConfigurator {}
