-- The UTP results schema (MariaDB / MySQL), for the entities in com.peldaria.utp.persistence.entitites.
-- Load it into an empty database:  mysql -h127.0.0.1 -uroot utp < utp-schema.sql
-- (the DELIMITER lines are for the mysql client: they mark where a routine with a body ends)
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
	-- read by the reports (VDurationSizePercentil), written by the summary writer in SQL
	StdDev DOUBLE NOT NULL DEFAULT 0,
	Median DOUBLE NOT NULL DEFAULT 0,
	ModeValue DOUBLE NOT NULL DEFAULT 0,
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

-- What the report generators read besides the entities' tables.

-- One JSON report per accessor and report name, left by getSummary and getResourceOnTime.
CREATE TABLE UTPReportsContainer (
	accessor_id INT NOT NULL,
	report VARCHAR(255) NOT NULL,
	content LONGTEXT,
	PRIMARY KEY (accessor_id, report)
);

CREATE TABLE debugInfo (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	eventDate DATETIME NOT NULL,
	log TEXT
);

CREATE FUNCTION getDefValue(defId INT) RETURNS VARCHAR(2950) READS SQL DATA
	RETURN (SELECT DefinitionValue FROM Definition WHERE DefinitionID = defId);

-- Java's String.hashCode: h = 31 * h + c over the UTF-16 code units, in 32 bits.
DELIMITER //
CREATE FUNCTION getHashCode(val VARCHAR(2950) CHARACTER SET utf8mb4) RETURNS INT DETERMINISTIC NO SQL
BEGIN
	DECLARE units LONGTEXT DEFAULT HEX(CONVERT(val USING utf16));
	DECLARE i INT DEFAULT 1;
	DECLARE h BIGINT DEFAULT 0;
	WHILE i < LENGTH(units) DO
		SET h = (h * 31 + CONV(SUBSTRING(units, i, 4), 16, 10)) % 4294967296;
		SET i = i + 4;
	END WHILE;
	RETURN IF(h >= 2147483648, h - 4294967296, h);
END //
DELIMITER ;

-- An execution as a JSON object (the keys getRecentExecutions uses), by ScenarioExecutionID.
CREATE FUNCTION getConfig(executionId INT) RETURNS LONGTEXT READS SQL DATA
	RETURN (SELECT JSON_OBJECT('ExecutionID', ScenarioExecutionID, 'ExecutionTime', ScenarioExecutionDate,
			'ScenarioName', getDefValue(ScenarioName), 'SubType', getDefValue(ScenarioType),
			'ScenarioPath', getDefValue(ScenarioPath))
		FROM UTPScenarioExecution WHERE ScenarioExecutionID = executionId);

-- The figures of a result on time (SummaryElement at an Offset), one view per entity.

CREATE VIEW VUsers AS
	SELECT sa.ResultOnTime AS ResultOnTime, ti.Content AS Users
	FROM SummaryAttribute sa
	JOIN Definition d ON d.DefinitionID = sa.AttributeName AND d.DefinitionValue = 'Users'
	JOIN TypeInt ti ON ti.SummaryAttributeID = sa.SummaryAttributeID;

CREATE VIEW VActiveUsers AS
	SELECT sa.ResultOnTime AS ResultOnTime, ti.Content AS ActiveUsers
	FROM SummaryAttribute sa
	JOIN Definition d ON d.DefinitionID = sa.AttributeName AND d.DefinitionValue = 'ActiveUsers'
	JOIN TypeInt ti ON ti.SummaryAttributeID = sa.SummaryAttributeID;

CREATE VIEW VSuccessFailure AS
	SELECT sa.ResultOnTime AS ResultOnTime, sf.Success AS Success, sf.Failure AS Failure
	FROM SummaryAttribute sa
	JOIN Definition d ON d.DefinitionID = sa.AttributeName AND d.DefinitionValue = 'SuccessFailure'
	JOIN TypeSuccessFailure sf ON sf.SummaryAttributeID = sa.SummaryAttributeID;

-- Durations in milliseconds and sizes in bytes, from the Duration and Size attributes' statistics
-- and percentiles (P1, P2, P3: 85th, 90th, 95th); 0 where an attribute is missing.
CREATE VIEW VDurationSizePercentil AS
	SELECT r.ResultOnTimeID AS ResultOnTime,
		COALESCE(ds.Max, 0) AS MaxDuration, COALESCE(ds.Min, 0) AS MinDuration,
		COALESCE(ds.Avg, 0) AS AvgDuration, COALESCE(ds.StdDev, 0) AS StdDevDuration,
		COALESCE(ds.Median, 0) AS MedianDuration, COALESCE(ds.ModeValue, 0) AS ModeValueDuration,
		COALESCE(dp.P1, 0) AS P1DurationPercentil, COALESCE(dp.P2, 0) AS P2DurationPercentil,
		COALESCE(dp.P3, 0) AS P3DurationPercentil,
		COALESCE(ss.Max, 0) AS MaxSize, COALESCE(ss.Min, 0) AS MinSize,
		COALESCE(ss.Avg, 0) AS AvgSize, COALESCE(ss.StdDev, 0) AS StdDevSize,
		COALESCE(ss.Median, 0) AS MedianSize, COALESCE(ss.ModeValue, 0) AS ModeValueSize,
		COALESCE(sp.P1, 0) AS P1SizePercentil, COALESCE(sp.P2, 0) AS P2SizePercentil,
		COALESCE(sp.P3, 0) AS P3SizePercentil
	FROM ResultOnTime r
	LEFT JOIN (SummaryAttribute da JOIN Definition dd ON dd.DefinitionID = da.AttributeName AND dd.DefinitionValue = 'Duration')
		ON da.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN SummaryStatsOnTime ds ON ds.SummaryAttribute = da.SummaryAttributeID
	LEFT JOIN DefaultPercentil dp ON dp.SummaryAttribute = da.SummaryAttributeID
	LEFT JOIN (SummaryAttribute sa JOIN Definition sd ON sd.DefinitionID = sa.AttributeName AND sd.DefinitionValue = 'Size')
		ON sa.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN SummaryStatsOnTime ss ON ss.SummaryAttribute = sa.SummaryAttributeID
	LEFT JOIN DefaultPercentil sp ON sp.SummaryAttribute = sa.SummaryAttributeID;

-- Custom data: a summary attribute named after the custom data, marked by a CustomSummaryAttribute
-- row whose Type is the operation counted, holding the count in TypeInt. The summary element
-- holding it per location is a child of the iteration's Global or location element, named so.

CREATE VIEW VCompleteCD AS
	SELECT sa.SummaryAttributeID AS SummaryAttribute, r.SummaryElement AS SummaryElement,
		csa.SummaryElement AS OriginSummaryElement, r.`Offset` AS `Offset`,
		getDefValue(sa.AttributeName) AS DefinitionLabel, csa.Type AS OperationKey,
		getDefValue(csa.Type) AS OperationLabel, ti.Content AS Value
	FROM CustomSummaryAttribute csa
	JOIN SummaryAttribute sa ON sa.SummaryAttributeID = csa.CustomAttributeID
	JOIN ResultOnTime r ON r.ResultOnTimeID = sa.ResultOnTime
	JOIN TypeInt ti ON ti.SummaryAttributeID = sa.SummaryAttributeID;

CREATE VIEW vListCD AS
	SELECT DISTINCT se.Anchor AS Anchor, sa.AttributeName AS defType, getDefValue(sa.AttributeName) AS defLabel
	FROM CustomSummaryAttribute csa
	JOIN SummaryAttribute sa ON sa.SummaryAttributeID = csa.CustomAttributeID
	JOIN SummaryElement se ON se.SummaryElementID = csa.SummaryElement;

CREATE VIEW vElementCD AS
	SELECT DISTINCT se.Anchor AS Anchor, sa.AttributeName AS AttributeName,
		getDefValue(link.Type) AS OriginLocation, csa.SummaryElement AS SummaryElement
	FROM CustomSummaryAttribute csa
	JOIN SummaryAttribute sa ON sa.SummaryAttributeID = csa.CustomAttributeID
	JOIN SummaryElement se ON se.SummaryElementID = csa.SummaryElement
	JOIN SummaryChildElement link ON link.Child = csa.SummaryElement;

CREATE VIEW vOperationCD AS
	SELECT DISTINCT csa.SummaryElement AS SummaryElement, csa.Type AS Type, getDefValue(csa.Type) AS Operation
	FROM CustomSummaryAttribute csa;

CREATE VIEW vValuesCD AS
	SELECT csa.SummaryElement AS SummaryElement, r.`Offset` AS `Offset`, getDefValue(csa.Type) AS Operation,
		ti.Content AS `Count`, getDefValue(sa.AttributeName) AS ValueLabel, sa.AttributeName AS DefKey
	FROM CustomSummaryAttribute csa
	JOIN SummaryAttribute sa ON sa.SummaryAttributeID = csa.CustomAttributeID
	JOIN ResultOnTime r ON r.ResultOnTimeID = sa.ResultOnTime
	JOIN TypeInt ti ON ti.SummaryAttributeID = sa.SummaryAttributeID;

-- An execution's iterations, and the testcase and step executions of the details tree.

CREATE VIEW vExecution AS
	SELECT e.Anchor AS Anchor, e.ScenarioExecutionDate AS ScenarioExecutionDate,
		i.IterationPerExecutionID AS IterationPerExecutionID, i.StartTime AS StartTime, i.EndTime AS EndTime,
		i.RampupDone AS RampupDone, i.RampdownStarted AS RampdownStarted, i.Duration AS Duration,
		getDefValue(e.ScenarioPath) AS ScenarioPath, getDefValue(e.ScenarioName) AS ScenarioName,
		getDefValue(e.ScenarioType) AS ScenarioType, getDefValue(i.IterationName) AS IterationName,
		i.Details AS Details, i.Summary AS Summary
	FROM UTPScenarioExecution e
	JOIN UTPIterationPerExecution i ON i.ScenarioExecution = e.ScenarioExecutionID;

CREATE VIEW vDetTestcase AS
	SELECT link.Child AS Child, link.Parent AS Parent, link.Type AS Type, getDefValue(link.Type) AS TypeName,
		t.`Offset` AS `Offset`, t.DurationValue AS DurationValue, t.Success AS Success,
		t.IterationPerExecution AS IterationPerExecution
	FROM DetailedElementChild link
	JOIN DetailedTypeTestcase t ON t.DetailedElementID = link.Child;

CREATE VIEW vDetStep AS
	SELECT link.Child AS Child, link.Parent AS Parent, link.Type AS Type, getDefValue(link.Type) AS TypeName,
		s.DurationValue AS DurationValue, s.Success AS Success
	FROM DetailedElementChild link
	JOIN DetailedTypeStep s ON s.DetailedElementID = link.Child;

-- The reports left in UTPReportsContainer: one row per accessor and report, replaced on each call.
-- Each commits its row: the report generators call them outside a transaction and read the row
-- back through the pool, which rolls back what a returned connection left uncommitted.

-- For the summary element resource, one entry per offset and asked figure (templates: a comma
-- separated list of success, failureCount, avgDuration, maxDuration, minDuration, duration85,
-- duration90, duration95, avgSize, minSize, maxSize, size90, size95), in the order asked, by offset:
-- [{"offset": 10, "name": "avgDuration", "value": 1.25}, ...]. Durations are divided by msecs
-- (1 keeps milliseconds, 1000 gives seconds), sizes by 1000; offsets without successes give only
-- the counts.
DELIMITER //
CREATE PROCEDURE getResourceOnTime(IN templates VARCHAR(2950), IN resource INT, IN reportName VARCHAR(255), IN msecs DOUBLE)
BEGIN
	REPLACE INTO UTPReportsContainer (accessor_id, report, content)
	SELECT resource, reportName, COALESCE(JSON_ARRAYAGG(JSON_OBJECT('offset', r.`Offset`, 'name', t.name, 'value',
			ROUND(CASE t.name
				WHEN 'success' THEN sf.Success
				WHEN 'failureCount' THEN sf.Failure
				WHEN 'avgDuration' THEN d.AvgDuration / msecs
				WHEN 'maxDuration' THEN d.MaxDuration / msecs
				WHEN 'minDuration' THEN d.MinDuration / msecs
				WHEN 'duration85' THEN d.P1DurationPercentil / msecs
				WHEN 'duration90' THEN d.P2DurationPercentil / msecs
				WHEN 'duration95' THEN d.P3DurationPercentil / msecs
				WHEN 'avgSize' THEN d.AvgSize / 1000
				WHEN 'minSize' THEN d.MinSize / 1000
				WHEN 'maxSize' THEN d.MaxSize / 1000
				WHEN 'size90' THEN d.P2SizePercentil / 1000
				WHEN 'size95' THEN d.P3SizePercentil / 1000
			END, 2))
			ORDER BY FIND_IN_SET(t.name, templates), r.`Offset`), '[]')
	FROM ResultOnTime r
	JOIN VSuccessFailure sf ON sf.ResultOnTime = r.ResultOnTimeID
	JOIN VDurationSizePercentil d ON d.ResultOnTime = r.ResultOnTimeID
	JOIN (SELECT 'success' AS name UNION ALL SELECT 'failureCount' UNION ALL SELECT 'avgDuration'
		UNION ALL SELECT 'maxDuration' UNION ALL SELECT 'minDuration' UNION ALL SELECT 'duration85'
		UNION ALL SELECT 'duration90' UNION ALL SELECT 'duration95' UNION ALL SELECT 'avgSize'
		UNION ALL SELECT 'minSize' UNION ALL SELECT 'maxSize' UNION ALL SELECT 'size90'
		UNION ALL SELECT 'size95') t ON FIND_IN_SET(t.name, templates) > 0
	WHERE r.SummaryElement = resource AND (sf.Success > 0 OR t.name IN ('success', 'failureCount'));
	COMMIT;
END //
DELIMITER ;

-- The testcases under the Testcase child of summaryID (an iteration's Global or location summary)
-- at atOffset, one object each in testcase order, keyed as SummaryManager's fields; stored under
-- the iteration iterID. Durations are divided by ms, sizes are in KB.
DELIMITER //
CREATE PROCEDURE getSummary(IN iterID INT, IN summaryID INT, IN atOffset INT, IN reportName VARCHAR(255), IN ms DOUBLE)
BEGIN
	REPLACE INTO UTPReportsContainer (accessor_id, report, content)
	SELECT iterID, reportName, COALESCE(JSON_ARRAYAGG(JSON_OBJECT(
			'testcaseId', tc.Child, 'testcaseName', getDefValue(tc.Type),
			'users', COALESCE(u.Users, 0), 'activeUsers', COALESCE(au.ActiveUsers, 0),
			'success', COALESCE(sf.Success, 0), 'failureCount', COALESCE(sf.Failure, 0),
			'totalRequest', COALESCE(req.Content, 0), 'totalSteps', COALESCE(steps.Content, 0),
			'maxDuration', d.MaxDuration / ms, 'minDuration', d.MinDuration / ms,
			'avgDuration', d.AvgDuration / ms, 'stdDevDuration', d.StdDevDuration / ms,
			'duration50', d.MedianDuration / ms, 'durationMode', d.ModeValueDuration / ms,
			'duration85', d.P1DurationPercentil / ms, 'duration90', d.P2DurationPercentil / ms,
			'duration95', d.P3DurationPercentil / ms,
			'maxSize', d.MaxSize / 1024, 'minSize', d.MinSize / 1024, 'avgSize', d.AvgSize / 1024,
			'stdDevSize', d.StdDevSize / 1024, 'size50', d.MedianSize / 1024,
			'sizeMode', d.ModeValueSize / 1024, 'size85', d.P1SizePercentil / 1024,
			'size90', d.P2SizePercentil / 1024, 'size95', d.P3SizePercentil / 1024)
			ORDER BY tc.Child), '[]')
	FROM SummaryChildElement holder
	JOIN Definition hd ON hd.DefinitionID = holder.Type AND hd.DefinitionValue = 'Testcase'
	JOIN SummaryChildElement tc ON tc.Parent = holder.Child
	LEFT JOIN ResultOnTime r ON r.SummaryElement = tc.Child AND r.`Offset` = atOffset
	LEFT JOIN VUsers u ON u.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN VActiveUsers au ON au.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN VSuccessFailure sf ON sf.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN VDurationSizePercentil d ON d.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN (SummaryAttribute ra JOIN Definition rd ON rd.DefinitionID = ra.AttributeName AND rd.DefinitionValue = 'Requests'
		JOIN TypeInt req ON req.SummaryAttributeID = ra.SummaryAttributeID) ON ra.ResultOnTime = r.ResultOnTimeID
	LEFT JOIN (SummaryAttribute sta JOIN Definition std ON std.DefinitionID = sta.AttributeName AND std.DefinitionValue = 'Steps'
		JOIN TypeInt steps ON steps.SummaryAttributeID = sta.SummaryAttributeID) ON sta.ResultOnTime = r.ResultOnTimeID
	WHERE holder.Parent = summaryID;
	COMMIT;
END //
DELIMITER ;
