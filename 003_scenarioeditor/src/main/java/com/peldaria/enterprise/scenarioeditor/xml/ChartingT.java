package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for charting_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * <complexType name="charting_t">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="chart" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "charting_t", propOrder = {
    "chart"
})
public class ChartingT {

    // Holds the chart elements in document order; the element name is chart while the Java type is
    // ChartType.
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ChartType> chart;

    /**
     * Gets the value of the chart property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the chart property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChart().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ChartType }
     * 
     * 
     */
    public List<ChartType> getChart() {
        // Created on first access, so getChart never returns null.
        if (chart == null) {
            chart = new ArrayList<ChartType>();
        }
        return this.chart;
    }

}
