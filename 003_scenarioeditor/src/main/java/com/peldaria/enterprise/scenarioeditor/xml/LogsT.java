/*
 * Binds logs_t, a wrapper around a single log child held as one LogT rather than a list.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * holds Logs info
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "logs_t", propOrder = "log")

public class LogsT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected LogT log;

    /**
     * Returns null when no log child was read or set.
     */
    public LogT getLog() {
        return log;
    }

    public void setLog(LogT value) {
        this.log = value;
    }

}
