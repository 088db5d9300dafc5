/*
 * Binds round_t, which has an optional while child followed by repeated testcase children. Three
 * integer attributes hold iterations, time and total executions, and each is null when absent.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "round_t", propOrder = { "_while", "testcase" })

public class RoundT {

    // while is a Java keyword, so the field is named _while and the annotation restores the XML
    // name. propOrder must use the field name _while, not while.
    @XmlElement(name = "while", namespace = "www.pushtotest.com/tm5")
    protected ArgumentT _while;

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<RoundTestcaseT> testcase;

    // Boxed Integers keep absent attributes as null instead of 0, so unbox them only after a null
    // check.
    @XmlAttribute
    protected Integer iterations;

    @XmlAttribute
    protected Integer time;

    @XmlAttribute
    protected Integer totalexecutions;

    public ArgumentT getWhile() {
        return _while;
    }

    public void setWhile(ArgumentT value) {
        this._while = value;
    }

    // Created lazily and returned live, so testcase children are added by editing the result.
    public List<RoundTestcaseT> getTestcase() {
        if (testcase == null) {
            testcase = new ArrayList<RoundTestcaseT>();
        }
        return this.testcase;
    }

    public Integer getIterations() {
        return iterations;
    }

    public void setIterations(Integer value) {
        this.iterations = value;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer value) {
        this.time = value;
    }

    public Integer getTotalexecutions() {
        return totalexecutions;
    }

    public void setTotalexecutions(Integer value) {
        this.totalexecutions = value;
    }

}
