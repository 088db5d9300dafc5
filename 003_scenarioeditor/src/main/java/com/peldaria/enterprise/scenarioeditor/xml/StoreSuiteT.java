/*
 * Binds storeSuite_t, which holds a repeated storeentry child list of StoreEntryT items plus name
 * and ref attributes. It forms the outer level of the chain from StoreSuiteT to StoreEntryT to
 * StoreT.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for storeSuite XML element
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "storeSuite_t", propOrder = "storeentry")
public class StoreSuiteT {

    /**
     * The element name is storeentry in lower case, taken from the field name, while the schema
     * type is storeEntry_t.
     */
    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<StoreEntryT> storeentry;

    @XmlAttribute
    protected String name;

    @XmlAttribute
    protected String ref;

    /**
     * Never null; the list is created on demand and returned live.
     */
    public List<StoreEntryT> getStoreentry() {
        if (storeentry == null) {
            storeentry = new ArrayList<StoreEntryT>();
        }
        return this.storeentry;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String value) {
        this.ref = value;
    }

}
