package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for templates_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="templates_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="testcase" maxOccurs="unbounded"/>
 *         &lt;element ref="controller" maxOccurs="unbounded"/>
 *         &lt;element ref="assertsuite" maxOccurs="unbounded"/>
 *         &lt;element ref="storesuite" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "templates_t", propOrder = {
    "testcase",
    "controller",
    "assertsuite",
    "storesuite"
})
public class TemplatesT {

    // propOrder fixes the marshalled order as testcase, controller, assertsuite, storesuite, as
    // the schema sequence requires.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<TestcaseT> testcase;
    // All four lists are marked required but may still be empty; the schema minimum is not checked
    // when the objects are built.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ControllerT> controller;
    // Element names are taken from the field names, so assertsuite and storesuite map to
    // lower-case elements holding AssertSuiteT and StoreSuiteT.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<AssertSuiteT> assertsuite;
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<StoreSuiteT> storesuite;

    /**
     * Gets the value of the testcase property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the testcase property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTestcase().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TestcaseT }
     * 
     * 
     */
    public List<TestcaseT> getTestcase() {
        // The list is created on first access, so this getter never returns null; the other three
        // list getters follow the same rule.
        if (testcase == null) {
            testcase = new ArrayList<TestcaseT>();
        }
        return this.testcase;
    }

    /**
     * Gets the value of the controller property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the controller property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getController().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ControllerT }
     * 
     * 
     */
    public List<ControllerT> getController() {
        // Lazy creation lets callers add controllers straight through the getter; there is no
        // setter to replace the list.
        if (controller == null) {
            controller = new ArrayList<ControllerT>();
        }
        return this.controller;
    }

    /**
     * Gets the value of the assertsuite property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the assertsuite property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssertsuite().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssertSuiteT }
     * 
     * 
     */
    public List<AssertSuiteT> getAssertsuite() {
        if (assertsuite == null) {
            assertsuite = new ArrayList<AssertSuiteT>();
        }
        return this.assertsuite;
    }

    /**
     * Gets the value of the storesuite property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the storesuite property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStoresuite().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StoreSuiteT }
     * 
     * 
     */
    public List<StoreSuiteT> getStoresuite() {
        if (storesuite == null) {
            storesuite = new ArrayList<StoreSuiteT>();
        }
        return this.storesuite;
    }

}
