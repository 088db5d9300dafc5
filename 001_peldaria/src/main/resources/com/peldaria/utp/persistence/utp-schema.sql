-- The UTP results schema (MariaDB / MySQL), for the entities in com.peldaria.utp.persistence.entitites.
-- Load it into an empty database:  mysql -h127.0.0.1 -uroot utp < utp-schema.sql
-- Everything an execution stores hangs from its Anchor: deleting the anchor row deletes it all
-- (the foreign keys inside an execution cascade). Definitions and test nodes are shared.

CREATE TABLE Definition (
	DefinitionID INT NOT NULL PRIMARY KEY,
	DefinitionValue VARCHAR(2950)
);

-- Stores a definition unless its id is already there.
CREATE PROCEDURE setDefinition(IN id INT, IN val VARCHAR(2950))
	INSERT INTO Definition (DefinitionID, DefinitionValue) VALUES (id, val)
	ON DUPLICATE KEY UPDATE DefinitionID = DefinitionID;

CREATE TABLE NodeDefinition (
	NodeDefinitionID INT NOT NULL PRIMARY KEY,
	Name VARCHAR(255),
	Url VARCHAR(255)
);

CREATE TABLE Anchor (
	AnchorID INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE DetailedElement (
	DetailedElementID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	Anchor INT,
	FOREIGN KEY (Anchor) REFERENCES Anchor (AnchorID) ON DELETE CASCADE
);

CREATE TABLE SummaryElement (
	SummaryElementID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	Anchor INT,
	FOREIGN KEY (Anchor) REFERENCES Anchor (AnchorID) ON DELETE CASCADE
);

CREATE TABLE UTPScenarioExecution (
	ScenarioExecutionID INT NOT NULL PRIMARY KEY,
	ScenarioExecutionDate BIGINT NOT NULL,
	ScenarioPath INT,
	ScenarioName INT,
	ScenarioType INT,
	ScenarioUserName INT,
	Anchor INT,
	FOREIGN KEY (ScenarioPath) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (ScenarioName) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (ScenarioType) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (ScenarioUserName) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (Anchor) REFERENCES Anchor (AnchorID) ON DELETE CASCADE
);

CREATE TABLE UTPIterationPerExecution (
	IterationPerExecutionID INT NOT NULL PRIMARY KEY,
	ScenarioExecution INT,
	Position INT NOT NULL,
	IterationName INT,
	Duration INT NOT NULL,
	StartTime BIGINT,
	EndTime BIGINT,
	RampupDone BIGINT,
	RampdownStarted BIGINT,
	Summary INT,
	Details INT,
	FOREIGN KEY (ScenarioExecution) REFERENCES UTPScenarioExecution (ScenarioExecutionID) ON DELETE CASCADE,
	FOREIGN KEY (IterationName) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (Summary) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Details) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE
);

CREATE TABLE NodePerScenario (
	NodePerScenarioID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ScenarioExecution INT,
	NodeDefinition INT,
	Location INT,
	Details INT,
	FOREIGN KEY (ScenarioExecution) REFERENCES UTPScenarioExecution (ScenarioExecutionID) ON DELETE CASCADE,
	FOREIGN KEY (NodeDefinition) REFERENCES NodeDefinition (NodeDefinitionID),
	FOREIGN KEY (Location) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (Details) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE
);

-- The details tree.

CREATE TABLE DetailedElementChild (
	Child INT NOT NULL PRIMARY KEY,
	Parent INT,
	Type INT,
	FOREIGN KEY (Child) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (Parent) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (Type) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedElementAttribute (
	DetailedElementAttributeID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	DetailedElement INT,
	AttributeName INT,
	FOREIGN KEY (DetailedElement) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (AttributeName) REFERENCES Definition (DefinitionID)
);

CREATE TABLE CustomDetailedAttribute (
	CustomAttributeID INT NOT NULL PRIMARY KEY,
	DetailedElement INT,
	Type INT,
	FOREIGN KEY (CustomAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE,
	FOREIGN KEY (DetailedElement) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (Type) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedTypeTinyBlob (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Content TINYBLOB,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE
);

CREATE TABLE DetailedTypeBlob (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Content BLOB,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE
);

CREATE TABLE DetailedTypeMediumBlob (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Content MEDIUMBLOB,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE
);

CREATE TABLE DetailedTypeLongBlob (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Content LONGBLOB,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE
);

CREATE TABLE DetailedTypeCharacter (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Content CHAR(1) NOT NULL,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE
);

CREATE TABLE DetailedTypeDefinition (
	DetailedElementAttributeID INT NOT NULL PRIMARY KEY,
	Definition INT,
	FOREIGN KEY (DetailedElementAttributeID) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE,
	FOREIGN KEY (Definition) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedTypeStringArray (
	DetailedTypeStringArrayID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	DetailedElementAttribute INT,
	Content INT,
	FOREIGN KEY (DetailedElementAttribute) REFERENCES DetailedElementAttribute (DetailedElementAttributeID) ON DELETE CASCADE,
	FOREIGN KEY (Content) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedTypeTestcase (
	DetailedElementID INT NOT NULL PRIMARY KEY,
	Success BIT(1) NOT NULL,
	DurationValue INT NOT NULL,
	SizeValue INT NOT NULL,
	`Offset` INT NOT NULL,
	OutputType CHAR(1),
	ErrrorType CHAR(1),
	Author INT,
	IterationPerExecution INT,
	NodeDefinition INT,
	Type CHAR(1) NOT NULL,
	FOREIGN KEY (DetailedElementID) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (Author) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (IterationPerExecution) REFERENCES UTPIterationPerExecution (IterationPerExecutionID) ON DELETE CASCADE,
	FOREIGN KEY (NodeDefinition) REFERENCES NodeDefinition (NodeDefinitionID)
);

CREATE TABLE DetailedTypeStep (
	DetailedElementID INT NOT NULL PRIMARY KEY,
	Engine INT,
	ScriptName INT,
	StringIndex INT,
	Success BIT(1) NOT NULL,
	DurationValue INT NOT NULL,
	SizeValue INT NOT NULL,
	IsSummary BIT(1) NOT NULL,
	FOREIGN KEY (DetailedElementID) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (Engine) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (ScriptName) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (StringIndex) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedTypeRequest (
	DetailedElementID INT NOT NULL PRIMARY KEY,
	Success BIT(1) NOT NULL,
	DurationValue INT NOT NULL,
	SizeValue INT NOT NULL,
	ActualURL INT,
	ReportURL INT,
	RequestType CHAR(1),
	ResponseCode INT,
	RequestHeaders CHAR(1),
	RequestBody CHAR(1),
	HeadersType CHAR(1),
	Mime INT,
	DetailedTime BIT(1) NOT NULL,
	FOREIGN KEY (DetailedElementID) REFERENCES DetailedElement (DetailedElementID) ON DELETE CASCADE,
	FOREIGN KEY (ActualURL) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (ReportURL) REFERENCES Definition (DefinitionID),
	FOREIGN KEY (Mime) REFERENCES Definition (DefinitionID)
);

CREATE TABLE DetailedDuration (
	DetailedElementID INT NOT NULL PRIMARY KEY,
	Connecting INT NOT NULL,
	Sending INT NOT NULL,
	Waiting INT NOT NULL,
	Receiving INT NOT NULL,
	FOREIGN KEY (DetailedElementID) REFERENCES DetailedTypeRequest (DetailedElementID) ON DELETE CASCADE
);

-- The summary tree.

CREATE TABLE SummaryChildElement (
	Child INT NOT NULL PRIMARY KEY,
	Parent INT,
	Type INT,
	FOREIGN KEY (Child) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Parent) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Type) REFERENCES Definition (DefinitionID)
);

CREATE TABLE FailSummaryElement (
	Child INT NOT NULL PRIMARY KEY,
	Parent INT,
	Failure INT,
	FOREIGN KEY (Child) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Parent) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Failure) REFERENCES Definition (DefinitionID)
);

CREATE TABLE ResultOnTime (
	ResultOnTimeID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	SummaryElement INT,
	`Offset` INT NOT NULL,
	FOREIGN KEY (SummaryElement) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE
);

CREATE TABLE SummaryAttribute (
	SummaryAttributeID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ResultOnTime INT,
	AttributeName INT,
	FOREIGN KEY (ResultOnTime) REFERENCES ResultOnTime (ResultOnTimeID) ON DELETE CASCADE,
	FOREIGN KEY (AttributeName) REFERENCES Definition (DefinitionID)
);

CREATE TABLE CustomSummaryAttribute (
	CustomAttributeID INT NOT NULL PRIMARY KEY,
	SummaryElement INT,
	Type INT,
	FOREIGN KEY (CustomAttributeID) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE,
	FOREIGN KEY (SummaryElement) REFERENCES SummaryElement (SummaryElementID) ON DELETE CASCADE,
	FOREIGN KEY (Type) REFERENCES Definition (DefinitionID)
);

CREATE TABLE TypeInt (
	SummaryAttributeID INT NOT NULL PRIMARY KEY,
	Content INT NOT NULL,
	FOREIGN KEY (SummaryAttributeID) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE
);

CREATE TABLE TypeDouble (
	SummaryAttributeID INT NOT NULL PRIMARY KEY,
	Content DOUBLE NOT NULL,
	FOREIGN KEY (SummaryAttributeID) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE
);

CREATE TABLE TypeSuccessFailure (
	SummaryAttributeID INT NOT NULL PRIMARY KEY,
	Success INT NOT NULL,
	Failure INT NOT NULL,
	FOREIGN KEY (SummaryAttributeID) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE
);

CREATE TABLE SummaryStatsOnTime (
	SummaryStatsOnTimeID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	SummaryAttribute INT,
	Avg DOUBLE NOT NULL,
	Max DOUBLE NOT NULL,
	Min DOUBLE NOT NULL,
	FOREIGN KEY (SummaryAttribute) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE
);

CREATE TABLE DefaultPercentil (
	DefaultPercentilID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	SummaryAttribute INT,
	P1 DOUBLE NOT NULL,
	P2 DOUBLE NOT NULL,
	P3 DOUBLE NOT NULL,
	FOREIGN KEY (SummaryAttribute) REFERENCES SummaryAttribute (SummaryAttributeID) ON DELETE CASCADE
);

-- Debug messages (HibernateUtil.insertDebug).
CREATE TABLE debugInfo (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	eventDate DATETIME,
	log TEXT
);
