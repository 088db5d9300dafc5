/*
 * Binds monitoring_t, which holds a repeated host child list of TargethostType entries and an
 * optional enablednodes boolean attribute.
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
 * Class holder for monitoring info as per XML
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "monitoring_t", propOrder = "host")

public class MonitoringT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<TargethostType> host;

    /**
     * The field is boxed so that an absent attribute reads as null and is left out when
     * marshalling. Unboxing it without a null check throws.
     */
    @XmlAttribute
    protected Boolean enablednodes;

    /**
     * Creates the host list on demand and returns it live for in-place edits.
     */
    public List<TargethostType> getHost() {
        if (host == null) {
            host = new ArrayList<TargethostType>();
        }
        return this.host;
    }

    public Boolean isEnablednodes() {
        return enablednodes;
    }

    public void setEnablednodes(Boolean value) {
        this.enablednodes = value;
    }

}
