/*
 * Binds notifications_t, a wrapper holding a list of email children, each unmarshalled into a
 * NotificationsMail.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "notifications_t", propOrder = "email")

public class NotificationsT {

    @XmlElement(namespace = "www.pushtotest.com/tm5", required = true)
    protected List<NotificationsMail> email;

    /**
     * Never returns null; the list is created on first access and returned live.
     */
    public List<NotificationsMail> getEmail() {
        if (email == null) {
            email = new ArrayList<NotificationsMail>();
        }
        return this.email;
    }

}
