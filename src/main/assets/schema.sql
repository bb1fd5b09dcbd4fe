CREATE TABLE dbo_Report (ReportId INTEGER PRIMARY KEY, Name TEXT, NameValue1 TEXT, NameValue2 TEXT,
  TypeValue1 INTEGER, TypeValue2 INTEGER, DateFrom TEXT, DateTo TEXT, Status INTEGER);
CREATE TABLE dbo_ReportValues (ReportId INTEGER NOT NULL, ResourceId INTEGER, Name TEXT, Value1 NUMERIC, Value2 NUMERIC);
CREATE TABLE dbo_User (UserId INTEGER PRIMARY KEY, Name TEXT, Login TEXT, Password TEXT, IsAdmin INTEGER,
  SystemId TEXT, GlobalAutoincrement INTEGER, ReportWarehouseId INTEGER);
CREATE TABLE dbo_UserMessage (MessageId INTEGER PRIMARY KEY, MessageDate TEXT, MessageBody TEXT, Status INTEGER);
