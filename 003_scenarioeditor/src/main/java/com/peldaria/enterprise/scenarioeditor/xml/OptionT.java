/*
 * Binds a name/value pair through JAXB field access: the name and value XML attributes map
 * straight onto the two fields, which the accessors read and assign without checks, so either
 * stays null when its attribute is missing.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Class holder for a name/value option (opt and attribute XML elements)
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "option_t")

public class OptionT {

    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
