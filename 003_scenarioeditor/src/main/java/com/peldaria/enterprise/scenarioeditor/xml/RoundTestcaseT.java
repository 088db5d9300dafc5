/*
 * Binds round_testcase_t, an element with no children whose name, executions and total executions
 * all come from attributes.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "round_testcase_t")

public class RoundTestcaseT {

    /**
     * Uses Integer rather than int, so an absent attribute stays null and is omitted on
     * marshalling instead of being written as 0.
     */
    @XmlAttribute
    protected Integer executions;

    @XmlAttribute
    protected String name;

    /**
     * Follows the same null rule as executions.
     */
    @XmlAttribute
    protected Integer totalexecutions;

    public Integer getExecutions() {
        return executions;
    }

    public void setExecutions(Integer value) {
        this.executions = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getTotalexecutions() {
        return totalexecutions;
    }

    public void setTotalexecutions(Integer value) {
        this.totalexecutions = value;
    }

}
