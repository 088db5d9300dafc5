/*
 * Binds integrations_t, a plain wrapper whose only content is a sequence of integration children,
 * each held as an IntegrationT.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for integrations XML element
 * 
 */

@XmlAccessorType(value = XmlAccessType.FIELD)

@XmlType(name = "integrations_t", propOrder = "integration")

public class IntegrationsT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<IntegrationT> integration;

    /**
     * Never returns null, because a missing list is replaced by an empty one. Edits to the
     * returned list change this object.
     */
    public List<IntegrationT> getIntegration() {
        
        if (integration == null) {
            integration = new ArrayList<IntegrationT>();
        }
        return this.integration;
        
    }

}
