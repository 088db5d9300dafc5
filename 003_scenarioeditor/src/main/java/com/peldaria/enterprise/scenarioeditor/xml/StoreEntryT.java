/*
 * Binds storeEntry_t, which holds a repeated store child list of StoreT items. It also has four
 * optional string attributes, request, step, testcase and type, which are stored as given without
 * parsing.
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
 * Class holder for storeEntry XML element
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "storeEntry_t", propOrder = "store")

public class StoreEntryT {

    /**
     * This is the only field bound as a child element, so propOrder lists just store. Attribute
     * fields are left out of propOrder because XML attributes have no order.
     */
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<StoreT> store;

    @XmlAttribute
    protected String request;

    @XmlAttribute
    protected String step;

    @XmlAttribute
    protected String testcase;

    @XmlAttribute
    protected String type;

    /**
     * Creates the list on the first call and returns the live list, so added entries are kept by
     * this object and written on marshal.
     */
    public List<StoreT> getStore() {
        if (store == null) {
            store = new ArrayList<StoreT>();
        }
        return this.store;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String value) {
        this.request = value;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String value) {
        this.step = value;
    }

    public String getTestcase() {
        return testcase;
    }

    public void setTestcase(String value) {
        this.testcase = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
