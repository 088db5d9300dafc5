/*
 * Binds iteration_t, which has an optional template child followed by repeated testcase children,
 * in the order propOrder fixes for marshalling. The controller and name values are carried as
 * attributes.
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
 * class holder for iteration XML element
 * 
 */
@XmlAccessorType(value = XmlAccessType.FIELD)

@XmlType(name = "iteration_t", propOrder = { "template", "testcase" })

public class IterationT {

    // This element is not marked required, so the field stays null when the element has no
    // template child.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected TemplateiterationT template;

    // The required flag shapes a generated schema; these classes do not check it themselves.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<TestcaseiterationT> testcase;

    @XmlAttribute
    protected String controller;

    @XmlAttribute
    protected String name;

    public TemplateiterationT getTemplate() {
        return template;
    }

    public void setTemplate(TemplateiterationT value) {
        this.template = value;
    }

    // Creates the list lazily, so callers always get a live, non-null list to fill.
    public List<TestcaseiterationT> getTestcase() {
        if (testcase == null) {
            testcase = new ArrayList<TestcaseiterationT>();
        }
        return this.testcase;
    }

    public String getController() {
        return controller;
    }

    public void setController(String value) {
        this.controller = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
