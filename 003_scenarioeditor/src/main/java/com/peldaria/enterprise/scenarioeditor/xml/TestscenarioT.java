package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 *             	The root of a scenario descriptor, that contains all "public static"
 *             	settings of a test scenario
 *             <p>Java class for testscenario_t complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="testscenario_t">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="basics" minOccurs="0"/>
 *         &lt;element ref="resources" minOccurs="0"/>
 *         &lt;element ref="testnodes" minOccurs="0"/>
 *         &lt;element ref="bundles" minOccurs="0"/>
 *         &lt;element ref="datasources" minOccurs="0"/>
 *         &lt;element ref="options" minOccurs="0"/>
 *         &lt;element ref="templates" minOccurs="0"/>
 *         &lt;element ref="install" minOccurs="0"/>
 *         &lt;element ref="monitoring" minOccurs="0"/>
 *         &lt;element ref="reports" minOccurs="0"/>
 *         &lt;element ref="notifications" minOccurs="0"/>
 *         &lt;element ref="execution" minOccurs="0"/>
 *         &lt;element ref="logs" minOccurs="0"/>
 *         &lt;element ref="charts" minOccurs="0"/>
 *         &lt;element ref="integrations" minOccurs="0"/>
 *       &lt;/all>
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}float" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "testscenario_t", propOrder = {

})
public class TestscenarioT {

    // The schema uses an all group, so children may appear in any order, and the empty propOrder
    // means JAXB does not enforce an order.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected BasicsT basics;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected ResourcesT resources;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected TestnodesT testnodes;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected BundlesT bundles;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected DatasourcesT datasources;
    // This options field is GeneraloptionsT, not the OptionsType used in TestcaseiterationT,
    // although both map to an element named options.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected GeneraloptionsT options;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected TemplatesT templates;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected InstallT install;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected MonitoringT monitoring;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected ReportsT reports;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected NotificationsT notifications;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected ExecutionT execution;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected LogsT logs;
    // The field name charts, not the type name ChartingT, decides the element name charts.
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected ChartingT charts;
    @XmlElement(namespace = "www.pushtotest.com/tm5")
    protected IntegrationsT integrations;
    // The version attribute is required and stored as a primitive float, so when it is missing the
    // field stays 0.0 rather than null.
    @XmlAttribute(required = true)
    protected float version;

    /**
     * Gets the value of the basics property.
     * 
     * @return
     *     possible object is
     *     {@link BasicsT }
     *     
     */
    public BasicsT getBasics() {
        // The getters for child elements return null when the element was absent; callers must
        // check before dereferencing.
        return basics;
    }

    /**
     * Sets the value of the basics property.
     * 
     * @param value
     *     allowed object is
     *     {@link BasicsT }
     *     
     */
    public void setBasics(BasicsT value) {
        this.basics = value;
    }

    /**
     * Gets the value of the resources property.
     * 
     * @return
     *     possible object is
     *     {@link ResourcesT }
     *     
     */
    public ResourcesT getResources() {
        return resources;
    }

    /**
     * Sets the value of the resources property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourcesT }
     *     
     */
    public void setResources(ResourcesT value) {
        this.resources = value;
    }

    /**
     * Gets the value of the testnodes property.
     * 
     * @return
     *     possible object is
     *     {@link TestnodesT }
     *     
     */
    public TestnodesT getTestnodes() {
        return testnodes;
    }

    /**
     * Sets the value of the testnodes property.
     * 
     * @param value
     *     allowed object is
     *     {@link TestnodesT }
     *     
     */
    public void setTestnodes(TestnodesT value) {
        this.testnodes = value;
    }

    /**
     * Gets the value of the bundles property.
     * 
     * @return
     *     possible object is
     *     {@link BundlesT }
     *     
     */
    public BundlesT getBundles() {
        return bundles;
    }

    /**
     * Sets the value of the bundles property.
     * 
     * @param value
     *     allowed object is
     *     {@link BundlesT }
     *     
     */
    public void setBundles(BundlesT value) {
        this.bundles = value;
    }

    /**
     * Gets the value of the datasources property.
     * 
     * @return
     *     possible object is
     *     {@link DatasourcesT }
     *     
     */
    public DatasourcesT getDatasources() {
        return datasources;
    }

    /**
     * Sets the value of the datasources property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatasourcesT }
     *     
     */
    public void setDatasources(DatasourcesT value) {
        this.datasources = value;
    }

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link GeneraloptionsT }
     *     
     */
    public GeneraloptionsT getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link GeneraloptionsT }
     *     
     */
    public void setOptions(GeneraloptionsT value) {
        this.options = value;
    }

    /**
     * Gets the value of the templates property.
     * 
     * @return
     *     possible object is
     *     {@link TemplatesT }
     *     
     */
    public TemplatesT getTemplates() {
        return templates;
    }

    /**
     * Sets the value of the templates property.
     * 
     * @param value
     *     allowed object is
     *     {@link TemplatesT }
     *     
     */
    public void setTemplates(TemplatesT value) {
        this.templates = value;
    }

    /**
     * Gets the value of the install property.
     * 
     * @return
     *     possible object is
     *     {@link InstallT }
     *     
     */
    public InstallT getInstall() {
        return install;
    }

    /**
     * Sets the value of the install property.
     * 
     * @param value
     *     allowed object is
     *     {@link InstallT }
     *     
     */
    public void setInstall(InstallT value) {
        this.install = value;
    }

    /**
     * Gets the value of the monitoring property.
     * 
     * @return
     *     possible object is
     *     {@link MonitoringT }
     *     
     */
    public MonitoringT getMonitoring() {
        return monitoring;
    }

    /**
     * Sets the value of the monitoring property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonitoringT }
     *     
     */
    public void setMonitoring(MonitoringT value) {
        this.monitoring = value;
    }

    /**
     * Gets the value of the reports property.
     * 
     * @return
     *     possible object is
     *     {@link ReportsT }
     *     
     */
    public ReportsT getReports() {
        return reports;
    }

    /**
     * Sets the value of the reports property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportsT }
     *     
     */
    public void setReports(ReportsT value) {
        this.reports = value;
    }

    /**
     * Gets the value of the notifications property.
     * 
     * @return
     *     possible object is
     *     {@link NotificationsT }
     *     
     */
    public NotificationsT getNotifications() {
        return notifications;
    }

    /**
     * Sets the value of the notifications property.
     * 
     * @param value
     *     allowed object is
     *     {@link NotificationsT }
     *     
     */
    public void setNotifications(NotificationsT value) {
        this.notifications = value;
    }

    /**
     * Gets the value of the execution property.
     * 
     * @return
     *     possible object is
     *     {@link ExecutionT }
     *     
     */
    public ExecutionT getExecution() {
        return execution;
    }

    /**
     * Sets the value of the execution property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExecutionT }
     *     
     */
    public void setExecution(ExecutionT value) {
        this.execution = value;
    }

    /**
     * Gets the value of the logs property.
     * 
     * @return
     *     possible object is
     *     {@link LogsT }
     *     
     */
    public LogsT getLogs() {
        return logs;
    }

    /**
     * Sets the value of the logs property.
     * 
     * @param value
     *     allowed object is
     *     {@link LogsT }
     *     
     */
    public void setLogs(LogsT value) {
        this.logs = value;
    }

    /**
     * Gets the value of the charts property.
     * 
     * @return
     *     possible object is
     *     {@link ChartingT }
     *     
     */
    public ChartingT getCharts() {
        return charts;
    }

    /**
     * Sets the value of the charts property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChartingT }
     *     
     */
    public void setCharts(ChartingT value) {
        this.charts = value;
    }

    /**
     * Gets the value of the integrations property.
     * 
     * @return
     *     possible object is
     *     {@link IntegrationsT }
     *     
     */
    public IntegrationsT getIntegrations() {
        return integrations;
    }

    /**
     * Sets the value of the integrations property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntegrationsT }
     *     
     */
    public void setIntegrations(IntegrationsT value) {
        this.integrations = value;
    }

    /**
     * Gets the value of the version property.
     * 
     */
    public float getVersion() {
        // The getter returns the primitive directly, so it gives 0.0 for a scenario that never had
        // a version set.
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     */
    public void setVersion(float value) {
        this.version = value;
    }

}
