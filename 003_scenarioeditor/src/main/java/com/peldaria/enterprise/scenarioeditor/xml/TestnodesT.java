package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for testnodes_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="testnodes_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="node" maxOccurs="unbounded"/>
 *         &lt;element ref="cloud" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "testnodes_t", propOrder = {
    "node",
    "cloud"
})
public class TestnodesT {

    // node elements are written before cloud elements, as propOrder and the schema sequence
    // require.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<NodeT> node;
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CloudT> cloud;

    /**
     * Gets the value of the node property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the node property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NodeT }
     * 
     * 
     */
    public List<NodeT> getNode() {
        // The list is created on first access and returned live, so changes made through the
        // getter are marshalled.
        if (node == null) {
            node = new ArrayList<NodeT>();
        }
        return this.node;
    }

    /**
     * Gets the value of the cloud property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cloud property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCloud().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CloudT }
     * 
     * 
     */
    public List<CloudT> getCloud() {
        // The cloud list is created lazily on its own; an empty list writes no cloud elements.
        if (cloud == null) {
            cloud = new ArrayList<CloudT>();
        }
        return this.cloud;
    }

}
