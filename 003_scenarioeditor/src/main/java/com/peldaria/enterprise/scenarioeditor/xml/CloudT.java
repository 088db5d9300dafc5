package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cloud_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="cloud_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="opt" maxOccurs="unbounded"/>
 *       </sequence>
 *       <attribute name="amount" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       <attribute name="config" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="instantiate" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="password" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="reboot" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="terminate" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       <attribute name="username" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cloud_t", propOrder = {
    "opt"
})
public class CloudT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<OptionT> opt;
    // A primitive int, so a missing amount reads as 0 instead of null and a zero from the file
    // looks the same.
    @XmlAttribute(required = true)
    protected int amount;
    // These attributes are marked required, yet nothing here checks them; they stay null unless
    // set or read.
    @XmlAttribute(required = true)
    protected String config;
    @XmlAttribute(required = true)
    protected String instantiate;
    @XmlAttribute(required = true)
    protected String name;
    // password and username are the only optional attributes and stay null when absent.
    @XmlAttribute
    protected String password;
    @XmlAttribute(required = true)
    protected String reboot;
    @XmlAttribute(required = true)
    protected String terminate;
    @XmlAttribute(required = true)
    protected String type;
    @XmlAttribute
    protected String username;

    /**
     * Gets the value of the opt property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the opt property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOpt().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OptionT }
     * 
     * 
     */
    public List<OptionT> getOpt() {
        // Created on first access, so getOpt never returns null; the elements are named opt and
        // hold OptionT.
        if (opt == null) {
            opt = new ArrayList<OptionT>();
        }
        return this.opt;
    }

    /**
     * Gets the value of the amount property.
     * 
     */
    public int getAmount() {
        // Returns 0 both when amount is 0 and when it was never set.
        return amount;
    }

    /**
     * Sets the value of the amount property.
     * 
     */
    public void setAmount(int value) {
        // Any int is accepted; nothing here rejects negative or zero amounts.
        this.amount = value;
    }

    /**
     * Gets the value of the config property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfig() {
        return config;
    }

    /**
     * Sets the value of the config property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfig(String value) {
        this.config = value;
    }

    /**
     * Gets the value of the instantiate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstantiate() {
        return instantiate;
    }

    /**
     * Sets the value of the instantiate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstantiate(String value) {
        this.instantiate = value;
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
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        // Returned as the same plain text that was read.
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        // Stored and written back unchanged as an attribute.
        this.password = value;
    }

    /**
     * Gets the value of the reboot property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReboot() {
        return reboot;
    }

    /**
     * Sets the value of the reboot property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReboot(String value) {
        this.reboot = value;
    }

    /**
     * Gets the value of the terminate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminate() {
        return terminate;
    }

    /**
     * Sets the value of the terminate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminate(String value) {
        this.terminate = value;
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

    /**
     * Gets the value of the username property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUsername(String value) {
        this.username = value;
    }

}
