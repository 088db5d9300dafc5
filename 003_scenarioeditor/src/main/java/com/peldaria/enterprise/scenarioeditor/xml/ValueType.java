package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for value_type; no element of the scenario uses it
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "value_type")

public class ValueType {

}
