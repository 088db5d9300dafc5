/*
 * Binds resources_t, which holds a repeated resource child list and an optional path attribute,
 * both mapped through the fields.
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
 * class holder for resources XML element
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "resources_t", propOrder = "resource")

public class ResourcesT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ResourceT> resource;

    /**
     * The blank line between the annotation and the field does not matter; the annotation still
     * applies to path, which is null when absent.
     */
    @XmlAttribute

    protected String path;

    /**
     * Never null; the list is created on first use and returned live.
     */
    public List<ResourceT> getResource() {
        if (resource == null) {
            resource = new ArrayList<ResourceT>();
        }
        return this.resource;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

}
