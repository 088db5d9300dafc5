/*
 * Binds the single name attribute of a report element through JAXB field access; the accessor pair
 * reads and assigns it unchanged, and it stays null when the attribute is absent.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for report XML element
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "report_type")

public class ReportType {

    @XmlAttribute
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
