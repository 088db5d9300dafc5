package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 *             A Test is a logical entry that in turns calls other entries,
 *             such it self is included/imported by TestCases.
 *         <p>Java class for testcase_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="testcase_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="setup" maxOccurs="unbounded"/>
 *         &lt;element ref="test" minOccurs="0"/>
 *         &lt;element ref="teardown" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="importance" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "testcase_t", propOrder = {
    "setup",
    "test",
    "teardown"
})
public class TestcaseT {

    // test sits between setup and teardown in propOrder and is written in that position.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> setup;
    // test is a single optional element, unlike the lists, so it is null when absent and has both
    // a getter and a setter.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected TestT test;
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> teardown;
    // importance is a free string; neither this class nor the schema limits its values.
    @XmlAttribute
    protected String importance;
    @XmlAttribute
    protected String name;

    /**
     * Gets the value of the setup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the setup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSetup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CallT }
     * 
     * 
     */
    public List<CallT> getSetup() {
        // The setup and teardown lists are created lazily, so callers can add calls without a null
        // check.
        if (setup == null) {
            setup = new ArrayList<CallT>();
        }
        return this.setup;
    }

    /**
     * Gets the value of the test property.
     * 
     * @return
     *     possible object is
     *     {@link TestT }
     *     
     */
    public TestT getTest() {
        // Callers must check for null, because a testcase with no test element leaves this field
        // unset.
        return test;
    }

    /**
     * Sets the value of the test property.
     * 
     * @param value
     *     allowed object is
     *     {@link TestT }
     *     
     */
    public void setTest(TestT value) {
        this.test = value;
    }

    /**
     * Gets the value of the teardown property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the teardown property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTeardown().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CallT }
     * 
     * 
     */
    public List<CallT> getTeardown() {
        if (teardown == null) {
            teardown = new ArrayList<CallT>();
        }
        return this.teardown;
    }

    /**
     * Gets the value of the importance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImportance() {
        return importance;
    }

    /**
     * Sets the value of the importance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImportance(String value) {
        this.importance = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

}
