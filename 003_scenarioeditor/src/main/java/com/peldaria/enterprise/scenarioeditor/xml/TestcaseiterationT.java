package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for testcaseiteration_t complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="testcaseiteration_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="locations" minOccurs="0"/>
 *         &lt;element ref="options" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="commented" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="users" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "testcaseiteration_t", propOrder = {
    "locations",
    "options"
})
public class TestcaseiterationT {

	// Both child elements are optional, so locations and options can each be null after
	// unmarshalling.
	@XmlElement(namespace = "www.pushtotest.com/tm5")
    protected TemplatelocationsT locations;
    // This element is typed OptionsType, not the GeneraloptionsT used by the scenario root options
    // element.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected OptionsType options;
    // The boxed Boolean is null when the attribute is absent, so unboxing the getter result
    // without a check can throw NullPointerException.
    @XmlAttribute
    protected Boolean commented;
    @XmlAttribute
    protected String name;
    // Integer keeps a missing users attribute as null rather than zero.
    @XmlAttribute
    protected Integer users;

    /**
     * Gets the value of the locations property.
     *
     * @return
     *     possible object is
     *     {@link TemplatelocationsT }
     *
     */
    public TemplatelocationsT getLocations() {
        return locations;
    }

    /**
     * Sets the value of the locations property.
     *
     * @param value
     *     allowed object is
     *     {@link TemplatelocationsT }
     *
     */
    public void setLocations(TemplatelocationsT value) {
        this.locations = value;
    }

    /**
     * Gets the value of the options property.
     *
     * @return
     *     possible object is
     *     {@link OptionsType }
     *
     */
    public OptionsType getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     *
     * @param value
     *     allowed object is
     *     {@link OptionsType }
     *
     */
    public void setOptions(OptionsType value) {
        this.options = value;
    }

    /**
     * Gets the value of the commented property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isCommented() {
        // The is prefix with a Boolean return type follows JAXB naming; callers should treat null
        // as unset, not as false.
        return commented;
    }

    /**
     * Sets the value of the commented property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setCommented(Boolean value) {
        this.commented = value;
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
     * Gets the value of the users property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getUsers() {
        return users;
    }

    /**
     * Sets the value of the users property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setUsers(Integer value) {
        this.users = value;
    }

}
