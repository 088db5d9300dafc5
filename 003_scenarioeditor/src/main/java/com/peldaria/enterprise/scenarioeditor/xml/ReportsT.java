/*
 * Binds reports_t, a wrapper whose only content is a repeated report child, each read into a
 * ReportType.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for reports XML element
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "reports_t", propOrder = "report")

public class ReportsT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<ReportType> report;

    /**
     * Creates the list on the first call and hands back the live list, never null.
     */
    public List<ReportType> getReport() {
        if (report == null) {
            report = new ArrayList<ReportType>();
        }
        return this.report;
    }

}
