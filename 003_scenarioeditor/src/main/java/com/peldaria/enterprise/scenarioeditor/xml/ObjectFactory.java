/*
 * Provides a factory for the bound types of this package. Each create method returns a fresh
 * instance, and one more method wraps a TestscenarioT in a JAXBElement so it can be written as the
 * top-level testscenario element. JAXBContext.newInstance on this package's name looks for this
 * class through its XmlRegistry annotation. Its element declaration tells JAXB which element name
 * maps to TestscenarioT.
 */
package com.peldaria.enterprise.scenarioeditor.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 * standard class required by JAXB
 * 
 */

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the testscenario element. It must match the namespace and name in the
     * XmlElementDecl on createTestscenario, since both describe the same element.
     */
    private final static QName _Testscenario_QNAME = new QName("www.pushtotest.com/tm5", "testscenario");

    /**
     * Each create method below just calls the no-argument constructor and returns a new, unshared
     * instance. Nothing is cached, so two calls give two distinct objects.
     */
    public TestcaseT createTestcaseT() {
        return new TestcaseT();
    }

    /**
     * A new IntegrationT starts with no options and a null type; its option list appears on the
     * first getOpt call.
     */
    public IntegrationT createIntegrationT() {
        return new IntegrationT();
    }

    public ControllerT createControllerT() {
        return new ControllerT();
    }

    public ArgumentT createArgumentT() {
        return new ArgumentT();
    }

    public DatasourcesT createDatasourcesT() {
        return new DatasourcesT();
    }

    public TestscenarioT createTestscenarioT() {
        return new TestscenarioT();
    }

    public TargethostType createTargethostType() {
        return new TargethostType();
    }

    public StoreT createStoreT() {
        return new StoreT();
    }

    public AssertEntryT createAssertEntryT() {
        return new AssertEntryT();
    }

    public RoundTestcaseT createRoundTestcaseT() {
        return new RoundTestcaseT();
    }

    public IterationT createIterationT() {
        return new IterationT();
    }

    public BundleT createBundleT() {
        return new BundleT();
    }

    public TemplatesT createTemplatesT() {
        return new TemplatesT();
    }

    public GeneraloptionsT createGeneraloptionsT() {
        return new GeneraloptionsT();
    }

    public OptionsT createOptionsT() {
        return new OptionsT();
    }

    public StoreSuiteT createStoreSuiteT() {
        return new StoreSuiteT();
    }

    public ResourcesT createResourcesT() {
        return new ResourcesT();
    }

    public ResourceT createResourceT() {
        return new ResourceT();
    }

    public BundlesT createBundlesT() {
        return new BundlesT();
    }

    public TestT createTestT() {
        return new TestT();
    }

    public AssertT createAssertT() {
        return new AssertT();
    }

    public LogT createLogT() {
        return new LogT();
    }

    public ChartingT createChartingT() {
        return new ChartingT();
    }

    public TemplateiterationT createTemplateiterationT() {
        return new TemplateiterationT();
    }

    public GlassboxTypeFiler createGlassboxTypeFiler() {
        return new GlassboxTypeFiler();
    }

    public TemplatelocationT createTemplatelocationT() {
        return new TemplatelocationT();
    }

    public ValueType createValueType() {
        return new ValueType();
    }

    public OptionsType createOptionsType() {
        return new OptionsType();
    }

    /**
     * A new NodeT has a null location and name even though the schema marks them required. Callers
     * must set both before marshalling if the output has to satisfy that schema.
     */
    public NodeT createNodeT() {
        return new NodeT();
    }

    public CloudT createCloudT() {
        return new CloudT();
    }

    public InstallT createInstallT() {
        return new InstallT();
    }

    public NotificationsMail createNotificationsMail() {
        return new NotificationsMail();
    }

    public TestnodesT createTestnodesT() {
        return new TestnodesT();
    }

    public IntegrationsT createIntegrationsT() {
        return new IntegrationsT();
    }

    public NotificationsT createNotificationsT() {
        return new NotificationsT();
    }

    public GlassboxType createGlassboxType() {
        return new GlassboxType();
    }

    public ReportsT createReportsT() {
        return new ReportsT();
    }

    public MonitoringT createMonitoringT() {
        return new MonitoringT();
    }

    public ReportType createReportType() {
        return new ReportType();
    }

    public BasicsT createBasicsT() {
        return new BasicsT();
    }

    public AssertSuiteT createAssertSuiteT() {
        return new AssertSuiteT();
    }

    public RoundT createRoundT() {
        return new RoundT();
    }

    public TemplatelocationsT createTemplatelocationsT() {
        return new TemplatelocationsT();
    }

    public ChartType createChartType() {
        return new ChartType();
    }

    public ExecutionT createExecutionT() {
        return new ExecutionT();
    }

    public TestcaseiterationT createTestcaseiterationT() {
        return new TestcaseiterationT();
    }

    public OptionT createOptionT() {
        return new OptionT();
    }

    public StoreEntryT createStoreEntryT() {
        return new StoreEntryT();
    }

    public LogsT createLogsT() {
        return new LogsT();
    }

    public ArgumentsT createArgumentsT() {
        return new ArgumentsT();
    }

    public CallT createCallT() {
        return new CallT();
    }

    /**
     * Declares testscenario as a global element mapped to TestscenarioT; a null scope argument to
     * JAXBElement means global. Marshal the returned wrapper to get a document whose root is
     * testscenario in this namespace.
     */
    @XmlElementDecl(namespace = "www.pushtotest.com/tm5", name = "testscenario")
    public JAXBElement<TestscenarioT> createTestscenario(TestscenarioT value) {
        // The value is wrapped, not copied, so later changes to it show in the element.
        return new JAXBElement<TestscenarioT>(_Testscenario_QNAME, TestscenarioT.class, null, value);
    }

}
