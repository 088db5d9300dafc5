package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for basics_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="basics_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="name" minOccurs="0"/>
 *         <element ref="defaultdirectory" minOccurs="0"/>
 *         <element ref="include" maxOccurs="unbounded"/>
 *         <element ref="basicName" minOccurs="0"/>
 *         <element ref="creator" minOccurs="0"/>
 *         <element ref="links" minOccurs="0"/>
 *         <element ref="versions" minOccurs="0"/>
 *         <element ref="categorization" minOccurs="0"/>
 *         <element ref="id" minOccurs="0"/>
 *         <element ref="path" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "basics_t", propOrder = {
    "name",
    "defaultdirectory",
    "include",
    "basicName",
    "creator",
    "links",
    "versions",
    "categorization",
    "id",
    "path"
})
public class BasicsT {

    // propOrder fixes the output order of these elements; changing it or renaming a field changes
    // the XML written.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String name;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String defaultdirectory;
    // include is the only repeating element here and the only one the schema requires at least
    // once; an empty list still writes no include element.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<String> include;
    // The optional elements are plain strings that stay null when absent and are then not written.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String basicName;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String creator;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String links;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String versions;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String categorization;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String id;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected String path;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // Null when no name element is present.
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
     * Gets the value of the defaultdirectory property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultdirectory() {
        // Null when no defaultdirectory element is present.
        return defaultdirectory;
    }

    /**
     * Sets the value of the defaultdirectory property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultdirectory(String value) {
        this.defaultdirectory = value;
    }

    /**
     * Gets the value of the include property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the include property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInclude().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getInclude() {
        // Created on first access, so getInclude never returns null; there is no setter, so
        // callers change the list in place.
        if (include == null) {
            include = new ArrayList<String>();
        }
        return this.include;
    }

    /**
     * Gets the value of the basicName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBasicName() {
        // Null when no basicName element is present.
        return basicName;
    }

    /**
     * Sets the value of the basicName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBasicName(String value) {
        this.basicName = value;
    }

    /**
     * Gets the value of the creator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreator() {
        // Null when no creator element is present.
        return creator;
    }

    /**
     * Sets the value of the creator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreator(String value) {
        this.creator = value;
    }

    /**
     * Gets the value of the links property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinks() {
        // Null when no links element is present; kept as a single string, not a list.
        return links;
    }

    /**
     * Sets the value of the links property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinks(String value) {
        this.links = value;
    }

    /**
     * Gets the value of the versions property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersions() {
        // Null when no versions element is present; kept as a single string.
        return versions;
    }

    /**
     * Sets the value of the versions property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersions(String value) {
        this.versions = value;
    }

    /**
     * Gets the value of the categorization property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCategorization() {
        // Null when no categorization element is present.
        return categorization;
    }

    /**
     * Sets the value of the categorization property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCategorization(String value) {
        this.categorization = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        // Null when no id element is present; the value is text, not a number.
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        // Null when no path element is present.
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

}
