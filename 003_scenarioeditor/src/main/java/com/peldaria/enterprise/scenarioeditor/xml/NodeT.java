/*
 * Binds node_t, which holds a repeated opt child list plus attributes for location, location name,
 * monitor, name, password and username. Location and name are flagged as required in the schema.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "node_t", propOrder = "opt")

public class NodeT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<OptionT> opt;

    /**
     * This attribute is required only for schema generation. The setter accepts null, and a null
     * value is simply omitted when marshalling.
     */
    @XmlAttribute(required = true)
    protected String location;

    /**
     * Optional; this is null when the attribute is absent.
     */
    @XmlAttribute
    protected String locationName;

    @XmlAttribute
    protected String monitor;

    /**
     * Like location, this is marked required but not checked by this class.
     */
    @XmlAttribute(required = true)
    protected String name;

    @XmlAttribute
    protected String password;

    @XmlAttribute
    protected String username;

    /**
     * Creates the list lazily, so the result is never null and edits to it are kept by this node.
     */
    public List<OptionT> getOpt() {
        if (opt == null) {
            opt = new ArrayList<OptionT>();
        }
        return this.opt;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        this.location = value;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String value) {
        this.locationName = value;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String value) {
        this.monitor = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

}
