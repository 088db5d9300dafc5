/*
 * Holds the string names used as keys and tag names for reading and writing the application's
 * settings, plus a few relative document paths and a splash image name. All members are public
 * static String fields. A static initializer picks one of three path key names for PATH, based on
 * the running operating system. None is final, so each value is read at use time, and any
 * reassignment is seen by every reader.
 */
package com.peldaria.enterprise.console.misc;

public class TMSet {
    /**
     * Each value is the literal key text. Several groups below reuse the same short values, such
     * as "port", "enabled", "username" and "name", so two different constants can compare equal.
     */
    public static String SELENIUM="selenium";
    public static String FIREFOX="firefox";
    public static String SOAPUI="soapui";
    /**
     * Starts as null and is set by setup() during class initialization to one of PATHWIN, PATHMAC
     * or PATHUNIX, so it holds a key name, not a filesystem path.
     */
    public static String PATH;
    public static String FIRSTTIME="firsttime";
    
    //database
    public static String DERBY="derby";
    /**
     * These repository keys share values with other groups: for example, DatabaseResultsRepository
     * and RepositoryListEntry are both "repository", and RepUser equals RQMUsername.
     */
    public static String DatabaseEnabled="enabled";   
    public static String DatabaseResultsRepository="repository";
    public static String RepDriver="driver";
    public static String RepDriverClassname="driverClassName";
    public static String RepURL="url";
    public static String RepUser="username";
    public static String RepPassword="password";
    public static String RepMaxActive="maxActive";
    public static String RepMaxIdle="maxIdle";
    public static String RepMaxWait="maxWait";
    public static String RepDefaultAutoCommit="defaultAutoCommit";
    public static String RepRemoveAbandoned="removeAbandoned";
    public static String RepRemoveAbandonedTimeout="removeAbandonedTimeout";
    public static String RepLogAbandoned="logAbandoned";
    /**
     * DB_Type and Database use their own field names as values, unlike most of their neighbours,
     * which are lowercase.
     */
    public static String DB_Type="DB_Type";
    public static String Database = "Database";
    //os paths
    public static String PATHWIN="pathWin";
    public static String PATHMAC="pathMac";
    public static String PATHUNIX="pathUnix";
    

    //options
    public static String soapwiz="SOAPWizard";
    /**
     * The help entries are relative paths with forward slashes and no leading separator, so what
     * they point to depends on the base directory a caller joins them to.
     */
    public static String help_aboutURL="ReadMe.html";
    public static String help_localdocs="docs/index.html";
    public static String help_onlinedocs="docs/Chapters/TestMakerUserGuide-Tutorials.htm";
    public static String help_repositorydocs="docs/Chapters/TestMakerUserGuide-ResultsAnalysis.html";
    public static String help_sslmanager="docs/Chapters/TestMakerUserGuide-3.htm";

    public static String localTestNode = "localtestnode";
    public static String startup = "startup";
    public static String shutdown = "shutdown";

    public static String sTagNetwork_Monitor="networkmonitor";
    public static String sTagNetwork_Monitor_GUI_Visible="visible";
    public static String sTagMonitor = "monitor";
    public static String sTagMonitor_Listenport = "listenport";
    public static String sTagMonitor_Type = "type";
    public static String sTagMonitor_Target = "target";
    public static String sTagMonitor_Port = "port";

    public static String sTagMonitor_Proxy = "proxy";
    public static String sTagMonitor_Proxyport = "proxyport";
    public static String sTagMonitor_Slowconnection="slowconnection";
    public static String sTagMonitor_Slowdelay="slowdelay";

    /**
     * The proxy keys keep camel-case values, while the mailing keys that follow use short
     * lowercase names such as "hostname" and "ssl".
     */
    public static String proxyConfig="proxyConfig";
    public static String proxyUsername="proxyUsername";
    public static String proxyPassword="proxyPassword";
    public static String proxyHost="proxyHost";
    public static String proxyPort="proxyPort";
    public static String proxyBypass="proxyBypass";
    public static String enableProxy="enableProxy";
    public static String mailing="mailing";
    public static String mailusertag="username";
    public static String mailuserpasswordtag="password";
    public static String mailhosttag="hostname";
    public static String mailporttag="port";
    public static String mailssltag="ssl";
    public static String mustrun="mustrun";

    public static String sahiproxy = "sahiproxy";
    public static String editor = "editor";
    public static String editor_port = "port";
    public static String editor_enabled = "enabled";

    /**
     * update_checktime and update_lastcheck are key names only; this class defines no time values
     * or units for them.
     */
    public static String update_screen = "update_screen";
    public static String update_show = "show";
    public static String current_version = "current_version";
    public static String update_checktime = "checktime";
    public static String update_lastcheck = "lastcheck";
    
    public static String resentScenarios = "resentscenarios";
    
    public static String Console="console";
    public static String Key="key";
    public static String FirstUse="first";
    public static String TotalOfflineTimeUsage="total";
    public static String TotalOnlineTimeUsage="online";
    public static String AvailableOnlineTime="available";
    /**
     * Splash is a bare image file name rather than a settings key.
     */
    public static String Splash="splashscreen.png"; //NOPMD

    
    
    public static String outputToShell="outputToShell";
    public static String output="output";
    
    //window Placement
    public static String codeEditor="codeeditor";
    public static String Width="width";
    public static String Height="height";
    public static String XLoc="xloc";
    public static String YLoc="yloc";
    public static String open="open";
    
    //sahi
    public static String sahi="sahi";
    public static String sahiversion="version";

    /**
     * ScenarioPath and ChartingLogoPath are both "path", so they cannot be told apart by value.
     */
    public static String ScenarioPath="path";
    public static String ScenarioTime = "scenariotime";
    
    //For settings
    public static String Scenario="scenario";

    //Reporting
    public static String ChartingLogo="chartinglogo";
    public static String ChartingLogoPath="path";
    
    /**
     * The report keys overlap the chart keys below: ReportCharts equals Charts and ReportChart
     * equals Chart, and the two groups also share the name, header, footer, versions, categories,
     * links, creator and filename values.
     */
    public static String Reports = "reports";
    public static String Report = "report";
    public static String ReportHeader = "header";
    public static String ReportFooter = "footer";
    public static String ReportVersions = "versions";
    public static String ReportAuthor = "author";
    public static String ReportName = "name";
    public static String ReportFilename = "filename";
    public static String ReportCategories = "categories";
    public static String ReportLinks = "links";
    public static String ReportCreator = "creator";
    public static String ReportCharts = "charts";
    public static String ReportChart = "chart";
    public static String ReportExecutionID = "executionid";
    public static String ReportTransactionID = "transactionid";
    public static String ReportLastExecution = "lastexecution";
    
    //Cloud configs
    public static String Cloud="cloud";
    /**
     * CloudName and CloudType reuse the plain "name" and "type" values also held by ChartName,
     * ReportName, ChartType and sTagMonitor_Type.
     */
    public static String CloudName = "name";
    public static String CloudType = "type";
    public static String CloudLocation = "location";
    public static String NewCloudEntry = "NewCloudEntry";

    public static String Charts = "charts";
    public static String Chart = "chart";
    public static String ChartName = "name";
    public static String ChartCreator = "creator";
    public static String ChartLinks = "links";
    public static String ChartVersions = "versions";
    public static String ChartCategories = "categories";
    public static String ChartHeader = "header";
    public static String ChartFooter = "footer";
    public static String ChartType = "type";
    public static String ChartPrimary = "primary";
    public static String ChartSecondary = "secondary";
    public static String ChartOption = "option";
    public static String ChartFilename = "filename";
    
    public static String RepositoryList = "repositories";
    public static String RepositoryListEntry = "repository";
    public static String RepositoryName = "reponame";
    public static String RepositoryUTPUserName = "repoutpusername"; 
  	public static String RepositoryUserName = "repousername";
  	public static String RepositoryUserPassword = "repouserpassword";
  	public static String RepositoryLocation = "repolocation";
  	public static String RepositoryAuthType = "repoauthtype"; 
  	public static String RepositorySSH = "repossh"; 
  	public static String RepositoryType = "repotype";
  	public static String RepositoryBranch = "repobranch";
  	
    /**
     * DS3Entry is mixed case, unlike DS3Configs, so a case-sensitive comparison must use it
     * exactly as written.
     */
    public static String DS3Configs = "ds3configs";
    public static String DS3Entry = "DS3Config";
    
    public static String DS3UserConfig="ds3userconfig";
    public static String DS3PortHttp="porthttp";
    public static String DS3PortHttps="porthttps";
    
    public static String Library = "library";
    public static String DictionaryList="dictionaries";
    public static String Dictionary="dictionary";
    public static String DictionaryName = "dictname";
    public static String DictionaryPath = "dictpath";
    
    /**
     * From here through LoadRunnerPath, every value is identical to its own field name.
     */
    public static String NewRelic = "NewRelic";
    public static String NewRelicName = "NewRelicName";
    public static String NewRelicURL = "NewRelicURL";
    public static String NewRelicID = "NewRelicID";
    public static String NewRelicEntry = "NewRelicEntry"; 
    
    public static String DynaTrace = "DynaTrace";
    public static String DynaTraceName = "DynaTraceName";
    public static String DynaTraceURL = "DynaTraceURL";
    public static String DynaTraceID = "DynaTraceID";
    public static String DynaTraceEntry = "DynaTraceEntry";    
    public static String DynaTraceDashboard = "DynaTraceDashboard";
    
    public static String AppDynamics = "AppDynamics";
    public static String AppDynamicsName = "AppDynamicsName";
    public static String AppDynamicsURL = "AppDynamicsURL";
    public static String AppDynamicsTimeRange = "AppDynamicsTimeRange";
    public static String AppDynamicsEntry = "AppDynamicsEntry"; 
    
    public static String Bookmarks = "Bookmarks";
    public static String BookmarkPaths = "BookmarkPaths";
    public static String BookmarkFilePath = "BookmarkFilePath";
    
    public static String LoadRunner = "LoadRunner";
    public static String LoadRunnerPath = "LoadRunnerPath";

    /**
     * The RQM group returns to short lowercase values shared with other groups; for example,
     * RQMEnabled equals editor_enabled and DatabaseEnabled.
     */
    public static String RQM = "RQM";
    public static String RQMUsername = "username";
    public static String RQMPassword = "password";
    public static String RQMProjectArea = "projectArea";
    public static String RQMAdapterName = "adapterName";
    public static String RQMEnabled = "enabled";
    public static String RQMRepositoryURL = "repositoryURL";

    static {
        // Runs once when the class is first initialized, so PATH is already set before any outside
        // code can read it.
        setup();
    }

    // FIXME - move this to appropriate singleton instead of static class
    public static void setup()
    {
        // os.name is read on every call, and setup() is public, so calling it again recomputes
        // PATH from the current property value.
        String os = System.getProperty("os.name");

        // Mac needs an exact match, while Windows only needs the substring. For example, "Windows
        // 10" gives PATH = "pathWin", and any other name, including one that differs from "Mac OS
        // X" in any character, gives "pathUnix".
        if (os.equals("Mac OS X"))
        {
             PATH = PATHMAC;
        }
        else if(os.contains("Windows"))
        {
             PATH = PATHWIN;
        }
        else
        {
             PATH = PATHUNIX;
        }

    }    
}
