package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for test_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="test_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="setup" maxOccurs="unbounded"/>
 *         &lt;element ref="run" maxOccurs="unbounded"/>
 *         &lt;element ref="teardown" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "test_t", propOrder = {
    "setup",
    "run",
    "teardown"
})
public class TestT {

    // setup, run and teardown share the CallT element type and differ only in element name;
    // propOrder keeps them in that order on output.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> setup;
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> run;
    // Each phase list keeps the document order of its calls, and the marshaller writes them back
    // in the same order.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> teardown;
    // The name attribute is optional, so it stays null when absent.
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
        // Each phase list is created independently on first access, so an unused phase marshals to
        // no elements.
        if (setup == null) {
            setup = new ArrayList<CallT>();
        }
        return this.setup;
    }

    /**
     * Gets the value of the run property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the run property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRun().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CallT }
     * 
     * 
     */
    public List<CallT> getRun() {
        if (run == null) {
            run = new ArrayList<CallT>();
        }
        return this.run;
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
