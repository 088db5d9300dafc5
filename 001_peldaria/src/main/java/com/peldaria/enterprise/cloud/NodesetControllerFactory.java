/*
 * Looks up a nodeset controller implementation for a cloud type by reflection and instantiates it.
 */
package com.peldaria.enterprise.cloud;

import com.peldaria.enterprise.scenario.Cloud;

import org.apache.commons.lang.StringUtils;

public class NodesetControllerFactory {

	/**
	 * Resolved by naming rule, e.g. type X gives
	 * com.peldaria.enterprise.cloud.x.XNodesetController.
	 */
	public static NodesetController getController(Cloud.CloudType cloudType) throws NodesetException {
		String type=cloudType.toString().toLowerCase();

		String className = "com.peldaria.enterprise.cloud." + type + "." + StringUtils.capitalize(type) + "NodesetController";

		try {
			Class clazz;
			clazz = Class.forName(className);
			// newInstance needs a public no-argument constructor. A missing class, a failed
			// constructor or a failed cast all end as NodesetException, whose message carries only
			// the type, so the printed stack trace is the only record of the cause.
			return (NodesetController) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NodesetException("Nodeset Controller for " + type + " not foud");
		}
	}
}
