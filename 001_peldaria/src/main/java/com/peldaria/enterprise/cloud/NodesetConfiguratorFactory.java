/*
 * Creates a nodeset configurator by reflection from a type name, mapping any lookup or
 * construction failure to NodesetException.
 */
package com.peldaria.enterprise.cloud;

import org.apache.commons.lang.StringUtils;

public class NodesetConfiguratorFactory {

	public static NodesetConfigurator getController(String type) throws NodesetException {
		// A null type fails here with NullPointerException, outside the try. After lowercasing,
		// type "Foo" gives package segment "foo" and class "FooConfigurator".
		type = type.toLowerCase();

		String className = "com.pushtotest.tm.cloud." + type.toLowerCase() + "." + StringUtils.capitalize(type) + "Configurator";

		try {
			Class clazz;
			clazz = Class.forName(className);
			return (NodesetConfigurator) clazz.newInstance();
		} catch (Exception e) {
			throw new NodesetException("Nodeset Configurator for " + type + " not found");
		}
	}
}
