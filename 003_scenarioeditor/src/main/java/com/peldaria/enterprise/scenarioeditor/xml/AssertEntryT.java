package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for assertEntry_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="assertEntry_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="assert" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="request" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="step" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="testcase" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assertEntry_t", propOrder = {
    "_assert"
})
public class AssertEntryT {

    // The field is named _assert because assert is a Java keyword; the name attribute maps it back
    // to the element assert.
    @XmlElement(name = "assert", namespace = "www.pushtotest.com/tm5", required = true)
    protected List<AssertT> _assert;
    // These four attributes are optional, so each getter returns null when the attribute is
    // absent.
    @XmlAttribute
    protected String request;
    @XmlAttribute
    protected String step;
    @XmlAttribute
    protected String testcase;
    @XmlAttribute
    protected String type;

    /**
     * Gets the value of the assert property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the assert property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssert().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssertT }
     * 
     * 
     */
    public List<AssertT> getAssert() {
        // Created on first access, so getAssert never returns null and an empty list means no
        // assert elements were present.
        if (_assert == null) {
            _assert = new ArrayList<AssertT>();
        }
        return this._assert;
    }

    /**
     * Gets the value of the request property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequest(String value) {
        this.request = value;
    }

    /**
     * Gets the value of the step property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStep() {
        return step;
    }

    /**
     * Sets the value of the step property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStep(String value) {
        this.step = value;
    }

    /**
     * Gets the value of the testcase property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTestcase() {
        return testcase;
    }

    /**
     * Sets the value of the testcase property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTestcase(String value) {
        this.testcase = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
