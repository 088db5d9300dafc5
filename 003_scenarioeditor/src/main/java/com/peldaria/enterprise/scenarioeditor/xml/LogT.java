/*
 * Binds log_t, which holds a type attribute and a repeated opt child list; it is the single entry
 * that LogsT holds.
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
 * Class holder for Log type XML element
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "log_t", propOrder = "opt")

public class LogT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<OptionT> opt;

    @XmlAttribute
    protected String type;

    /**
     * Returns the live list, creating it when absent, so options are added by editing the result
     * rather than through a setter.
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
        this.type = value;
    }

}
