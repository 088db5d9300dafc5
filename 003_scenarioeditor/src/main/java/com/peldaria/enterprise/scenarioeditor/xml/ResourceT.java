/*
 * Binds a resource element's cache, name, path and type attributes through JAXB field access, so
 * unmarshalling fills the fields directly rather than through the setters. Each attribute left out
 * of the XML leaves its field null.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for resource XML element
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "resource_t")

public class ResourceT {

    /**
     * A Boolean, so an absent cache attribute stays null.
     */
    @XmlAttribute
    protected Boolean cache;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String path;
    @XmlAttribute
    protected String type;

    /**
     * Passing null returns the flag to its absent state, and JAXB then leaves the cache attribute
     * out when marshalling.
     */
    public void setCache(Boolean value) {
        this.cache = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
