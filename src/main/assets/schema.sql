CREATE TABLE dbo_Report (ReportId INTEGER PRIMARY KEY, Name TEXT, NameValue1 TEXT, NameValue2 TEXT,
  TypeValue1 INTEGER, TypeValue2 INTEGER, DateFrom TEXT, DateTo TEXT, Status INTEGER);
CREATE TABLE dbo_ReportValues (ReportId INTEGER NOT NULL, ResourceId INTEGER, Name TEXT, Value1 NUMERIC, Value2 NUMERIC);
CREATE TABLE dbo_User (UserId INTEGER PRIMARY KEY, Name TEXT, Login TEXT, Password TEXT, IsAdmin INTEGER,
  SystemId TEXT, GlobalAutoincrement INTEGER, ReportWarehouseId INTEGER);
CREATE TABLE dbo_UserMessage (MessageId INTEGER PRIMARY KEY, MessageDate TEXT, MessageBody TEXT, Status INTEGER);
CREATE TABLE dbo_Customer (CustomerId INTEGER PRIMARY KEY, Name TEXT, SystemId TEXT, Remarks TEXT,
  IsBlocked INTEGER NOT NULL DEFAULT 0, BlockedFrom TEXT);
CREATE TABLE dbo_Document (DocumentId INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER NOT NULL, Number TEXT,
  IssueDate TEXT, CreateDate TEXT, Status INTEGER NOT NULL DEFAULT 0, SysStatus TEXT, CustomerId INTEGER,
  WarehouseId INTEGER, Remarks TEXT, PriceForm INTEGER, WorthNet NUMERIC NOT NULL DEFAULT 0,
  WorthGross NUMERIC NOT NULL DEFAULT 0, SourceDocNumber TEXT, ChildDocNumber TEXT, ChildDocId INTEGER,
  StatusExtId INTEGER, ReadOnly INTEGER NOT NULL DEFAULT 0, FromServer INTEGER NOT NULL DEFAULT 0,
  WzWithoutTradeDocument INTEGER NOT NULL DEFAULT 0, RemoteDelFlag INTEGER NOT NULL DEFAULT 0);
