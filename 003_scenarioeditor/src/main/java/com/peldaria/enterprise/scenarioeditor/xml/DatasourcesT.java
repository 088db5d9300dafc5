package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for datasources_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="datasources_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="dpl" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "datasources_t", propOrder = {
    "dpl"
})
public class DatasourcesT {

    // The dpl elements are bound to CallT, so they carry the same attributes and arguments as any
    // call.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<CallT> dpl;

    /**
     * Gets the value of the dpl property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dpl property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDpl().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CallT }
     * 
     * 
     */
    public List<CallT> getDpl() {
        // Created on first access, so getDpl never returns null.
        if (dpl == null) {
            dpl = new ArrayList<CallT>();
        }
        return this.dpl;
    }

}
