/*
 * Binds notifications_mail, an element with no children and ten attributes. Each attribute is kept
 * in its own field and is null when absent.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * class holder for e-notifications XML
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "notifications_mail")

public class NotificationsMail {

    /**
     * With no child elements, the type needs no propOrder, since XML attributes carry no ordering.
     */
    @XmlAttribute
    protected String email;

    @XmlAttribute
    protected String from;

    @XmlAttribute
    protected String host;

    @XmlAttribute
    protected String message;

    @XmlAttribute
    protected String on;

    @XmlAttribute
    protected String password;

    /**
     * A boxed Integer, so a missing port stays null rather than 0. Callers that need an int must
     * check for null before unboxing.
     */
    @XmlAttribute
    protected Integer port;

    /**
     * A boxed Boolean with the same rule: null means the attribute was absent, which is distinct
     * from false.
     */
    @XmlAttribute
    protected Boolean ssl;

    @XmlAttribute
    protected String subject;

    @XmlAttribute
    protected String username;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getOn() {
        return on;
    }

    public void setOn(String value) {
        this.on = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer value) {
        this.port = value;
    }

    /**
     * Returns the boxed value, so it may be null even though the is prefix suggests a plain
     * boolean.
     */
    public Boolean isSsl() {
        return ssl;
    }

    public void setSsl(Boolean value) {
        this.ssl = value;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

}
