package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for call_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="call_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="argument" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="dictionary" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="instance" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="langtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="method" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="os" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="regex" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="resource" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="store" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="testclass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="timeout" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       <attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "call_t", propOrder = {
    "argument"
})
public class CallT {

    // The argument list and all attributes are optional to fill; only the element namespace is
    // fixed.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ArgumentT> argument;
    // All string attributes are optional and null when absent; none is checked or parsed.
    @XmlAttribute
    protected String dictionary;
    @XmlAttribute
    protected String instance;
    @XmlAttribute
    protected String langtype;
    @XmlAttribute
    protected String method;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String os;
    // Kept as raw text; nothing here compiles it as a pattern.
    @XmlAttribute
    protected String regex;
    @XmlAttribute
    protected String resource;
    @XmlAttribute
    protected String store;
    @XmlAttribute
    protected String testclass;
    // A Long rather than long, so an absent timeout reads as null, not 0; a non-numeric value does
    // not fit xs:long.
    @XmlAttribute
    protected Long timeout;
    @XmlAttribute
    protected String type;

    /**
     * Gets the value of the argument property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the argument property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArgument().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ArgumentT }
     * 
     * 
     */
    public List<ArgumentT> getArgument() {
        // Created on first access, so getArgument never returns null.
        if (argument == null) {
            argument = new ArrayList<ArgumentT>();
        }
        return this.argument;
    }

    /**
     * Gets the value of the dictionary property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDictionary() {
        return dictionary;
    }

    /**
     * Sets the value of the dictionary property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDictionary(String value) {
        this.dictionary = value;
    }

    /**
     * Gets the value of the instance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Sets the value of the instance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstance(String value) {
        this.instance = value;
    }

    /**
     * Gets the value of the langtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLangtype() {
        return langtype;
    }

    /**
     * Sets the value of the langtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLangtype(String value) {
        this.langtype = value;
    }

    /**
     * Gets the value of the method property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMethod() {
        return method;
    }

    /**
     * Sets the value of the method property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMethod(String value) {
        this.method = value;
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

    /**
     * Gets the value of the os property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOs() {
        return os;
    }

    /**
     * Sets the value of the os property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOs(String value) {
        this.os = value;
    }

    /**
     * Gets the value of the regex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegex() {
        return regex;
    }

    /**
     * Sets the value of the regex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegex(String value) {
        this.regex = value;
    }

    /**
     * Gets the value of the resource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResource() {
        return resource;
    }

    /**
     * Sets the value of the resource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResource(String value) {
        this.resource = value;
    }

    /**
     * Gets the value of the store property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStore() {
        return store;
    }

    /**
     * Sets the value of the store property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStore(String value) {
        this.store = value;
    }

    /**
     * Gets the value of the testclass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTestclass() {
        return testclass;
    }

    /**
     * Sets the value of the testclass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTestclass(String value) {
        this.testclass = value;
    }

    /**
     * Gets the value of the timeout property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getTimeout() {
        // Null when the attribute is absent; unboxing without a check throws NullPointerException.
        return timeout;
    }

    /**
     * Sets the value of the timeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setTimeout(Long value) {
        // Passing null removes the timeout attribute from the written XML.
        this.timeout = value;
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
