CREATE TABLE dbo_Report (ReportId INTEGER PRIMARY KEY, Name TEXT, NameValue1 TEXT, NameValue2 TEXT,
  TypeValue1 INTEGER, TypeValue2 INTEGER, DateFrom TEXT, DateTo TEXT, Status INTEGER);
CREATE TABLE dbo_ReportValues (ReportId INTEGER NOT NULL, ResourceId INTEGER, Name TEXT, Value1 NUMERIC, Value2 NUMERIC);
CREATE TABLE dbo_User (UserId INTEGER PRIMARY KEY, Name TEXT, Login TEXT, Password TEXT, IsAdmin INTEGER,
  SystemId TEXT, GlobalAutoincrement INTEGER, ReportWarehouseId INTEGER);
CREATE TABLE dbo_UserMessage (MessageId INTEGER PRIMARY KEY, MessageDate TEXT, MessageBody TEXT, Status INTEGER);
CREATE TABLE dbo_Customer (CustomerId INTEGER PRIMARY KEY, Name TEXT, SystemId TEXT, Remarks TEXT,
  IsBlocked INTEGER NOT NULL DEFAULT 0, BlockedFrom TEXT);
CREATE TABLE dbo_Warehouse (WarehouseId INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE dbo_Product (ProductId INTEGER PRIMARY KEY, Name TEXT, Barcode TEXT, LoyalPointsCost INTEGER,
  LocationTreePathIds TEXT, PriceNet NUMERIC NOT NULL DEFAULT 0, PriceGross NUMERIC NOT NULL DEFAULT 0);
CREATE TABLE dbo_ProductWarehouse (ProductUniqueId INTEGER PRIMARY KEY, ProductId INTEGER NOT NULL,
  WarehouseId INTEGER NOT NULL, Stock NUMERIC NOT NULL DEFAULT 0);
CREATE TABLE dbo_ProductAssignment (ProductId INTEGER NOT NULL, AssignedProductId INTEGER NOT NULL);
CREATE TABLE dbo_Location (LocationId INTEGER PRIMARY KEY, LocationTypeId INTEGER, Name TEXT);
CREATE TABLE dbo_Parameter (Name TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE dbo_Document (DocumentId INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER NOT NULL, Number TEXT,
  IssueDate TEXT, CreateDate TEXT, Status INTEGER NOT NULL DEFAULT 0, SysStatus TEXT, CustomerId INTEGER,
  WarehouseId INTEGER, Remarks TEXT, PriceForm INTEGER, WorthNet NUMERIC NOT NULL DEFAULT 0,
  WorthGross NUMERIC NOT NULL DEFAULT 0, SourceDocNumber TEXT, ChildDocNumber TEXT, ChildDocId INTEGER,
  StatusExtId INTEGER, ReadOnly INTEGER NOT NULL DEFAULT 0, FromServer INTEGER NOT NULL DEFAULT 0,
  WzWithoutTradeDocument INTEGER NOT NULL DEFAULT 0, RemoteDelFlag INTEGER NOT NULL DEFAULT 0,
  PaymentForm INTEGER NOT NULL DEFAULT 0, AdditionalDocType INTEGER NOT NULL DEFAULT 99);
CREATE TABLE dbo_DocumentDetail (DocumentDetailId INTEGER PRIMARY KEY AUTOINCREMENT, DocumentId INTEGER NOT NULL,
  ProductUniqueId INTEGER NOT NULL, Quantity NUMERIC NOT NULL DEFAULT 0, BaseQuantity NUMERIC,
  ConversionRate NUMERIC NOT NULL DEFAULT 1, PriceNet NUMERIC NOT NULL DEFAULT 0, PriceGross NUMERIC NOT NULL DEFAULT 0,
  PaidWithPoints INTEGER NOT NULL DEFAULT 0, LocationName TEXT);
CREATE TABLE dbo_DocumentError (DocumentId INTEGER NOT NULL, Type INTEGER, Message TEXT);
CREATE TABLE dbo_CashDocument (CashDocumentId INTEGER PRIMARY KEY AUTOINCREMENT, Number TEXT, IssueDate TEXT,
  CustomerId INTEGER, DocumentId INTEGER, Amount NUMERIC);
CREATE TABLE dbo_LoyaltyRedemption (RedemptionId INTEGER PRIMARY KEY AUTOINCREMENT, CustomerId INTEGER,
  DocumentId INTEGER, DocumentDetailId INTEGER, ProductId INTEGER, UserId INTEGER, DocumentDate TEXT,
  DocumentNumber TEXT, PointsDelta NUMERIC, MoneyDelta NUMERIC, Description TEXT);
CREATE TABLE dbo_AIRemarks (RemarkId INTEGER PRIMARY KEY AUTOINCREMENT, DocumentId INTEGER, Text TEXT);
