package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for the filter XML element of a glassbox (anonymous type); nothing reads its
 * content
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "")

public class GlassboxTypeFiler {

}
