package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for execution_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="execution_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="setup" maxOccurs="unbounded"/>
 *         <element ref="iteration" maxOccurs="unbounded"/>
 *         <element ref="teardown" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="subtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "execution_t", propOrder = {
    "setup",
    "iteration",
    "teardown"
})
public class ExecutionT {

    // propOrder writes every setup element, then iteration, then teardown, whatever order the
    // lists were filled in.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> setup;
    // Iteration entries use IterationT while setup and teardown hold CallT.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<IterationT> iteration;
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> teardown;
    // Both attributes are optional strings and null when absent.
    @XmlAttribute
    protected String subtype;
    @XmlAttribute
    protected String type;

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
        // Created on first access, so getSetup never returns null.
        if (setup == null) {
            setup = new ArrayList<CallT>();
        }
        return this.setup;
    }

    /**
     * Gets the value of the iteration property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the iteration property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIteration().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IterationT }
     * 
     * 
     */
    public List<IterationT> getIteration() {
        // Created on first access, so getIteration never returns null.
        if (iteration == null) {
            iteration = new ArrayList<IterationT>();
        }
        return this.iteration;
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
        // Created on first access, so getTeardown never returns null.
        if (teardown == null) {
            teardown = new ArrayList<CallT>();
        }
        return this.teardown;
    }

    /**
     * Gets the value of the subtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * Sets the value of the subtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubtype(String value) {
        this.subtype = value;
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
