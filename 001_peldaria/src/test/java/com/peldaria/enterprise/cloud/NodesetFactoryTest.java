/*
 * Checks that NodesetControllerFactory finds a controller class from the cloud type by name, using
 * GridNodesetController from the test sources, and that a type with no class raises
 * NodesetException.
 */
package com.peldaria.enterprise.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peldaria.enterprise.cloud.grid.GridNodesetController;
import com.peldaria.enterprise.scenario.Cloud;

import org.junit.Test;

public class NodesetFactoryTest {

	/**
	 * Cloud type grid resolves to com.peldaria.enterprise.cloud.grid.GridNodesetController.
	 */
	@Test
	public void controllerIsFoundByNamingRule() throws Exception {
		assertEquals(GridNodesetController.class, NodesetControllerFactory.getController(Cloud.CloudType.grid).getClass());
	}

	@Test
	public void missingProviderIsNodesetException() {
		try {
			NodesetControllerFactory.getController(Cloud.CloudType.aws);
			fail("no aws provider ships");
		} catch (NodesetException e) {
			assertEquals("Nodeset Controller for aws not foud", e.getMessage());
		}
		try {
			// The configurator factory takes the name as a string, and "AWS" is reported in lower
			// case.
			NodesetConfiguratorFactory.getController("AWS");
			fail("no aws configurator ships");
		} catch (NodesetException e) {
			assertEquals("Nodeset Configurator for aws not found", e.getMessage());
		}
	}

}
