/*
 * Binds the integration_t XML element to Java. It holds a type attribute and a repeated opt child
 * element, and JAXB reads and writes both straight through the fields because of field access.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for integrations XML
 * 
 * 
 */

@XmlAccessorType(value = XmlAccessType.FIELD)

@XmlType(name = "integration_t", propOrder = "opt")

public class IntegrationT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<OptionT> opt;

    @XmlAttribute
    protected String type;

    /**
     * Creates the list on the first call and returns the live list itself. There is no setter, so
     * callers add options by editing the result.
     */
    public List<OptionT> getOpt() {
        if (opt == null) {
            opt = new ArrayList<OptionT>();
        }
        return this.opt;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

}
