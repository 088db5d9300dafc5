/*
 * Binds options_type, a list of opt children with no attributes, unlike OptionsT, which also
 * carries a type attribute.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "options_type", propOrder = "opt")

public class OptionsType {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<OptionT> opt;

    /**
     * Creates the live list lazily and returns it; callers edit it in place.
     */
    public List<OptionT> getOpt() {
        if (opt == null) {
            opt = new ArrayList<OptionT>();
        }
        return this.opt;
    }

}
