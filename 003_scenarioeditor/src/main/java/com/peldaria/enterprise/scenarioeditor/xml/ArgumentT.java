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
 * Class holder for argument XML element: a plain name/value, or a DPL argument (dpl and method)
 * with nested arguments
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "argument_t", propOrder = "argument")

public class ArgumentT {

    /**
     * Bound in the scenario files' namespace. With field access JAXB leaves this field null when
     * no nested argument is present, which getArgument covers.
     */
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ArgumentT> argument;
    /**
     * Unnamed attributes take the field's name, so renaming a field renames its XML attribute.
     */
    @XmlAttribute
    protected String dpl;
    @XmlAttribute
    protected String method;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String value;

    /**
     * Lazily creates the list, so this never returns null. Nested arguments go through the
     * returned live list.
     */
    public List<ArgumentT> getArgument() {
        if (argument == null) {
            argument = new ArrayList<ArgumentT>();
        }
        return this.argument;
    }

    public String getDpl() {
        return dpl;
    }

    public void setDpl(String value) {
        this.dpl = value;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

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
