/**
 * Gives JAXB the default XML namespace for this package's mapped schema types.
 */
@XmlSchema(namespace = "www.pushtotest.com/tm5")
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlSchema;
