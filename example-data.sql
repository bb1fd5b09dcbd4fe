-- Example device data for the start command (README): a warehouse, customers, products, documents.
INSERT INTO dbo_Warehouse VALUES (1, 'Magazyn główny');
INSERT INTO dbo_Customer (CustomerId, Name, SystemId) VALUES (1, 'Hurtownia Zielona Sp. z o.o.', 'K001'), (2, 'Sklep u Basi', 'K002');
INSERT INTO dbo_Product VALUES (1, 'Mąka pszenna 1 kg', '5900000000017', NULL, NULL, 2.50, 3.08), (2, 'Cukier 1 kg', '5900000000024', NULL, NULL, 4.00, 4.92);
INSERT INTO dbo_ProductWarehouse VALUES (11, 1, 1), (12, 2, 1);
INSERT INTO dbo_Document (DocumentId, Type, Number, IssueDate, CreateDate, Status, CustomerId, WarehouseId, WorthNet, WorthGross) VALUES
  (1, 20, 'ZO 1/2026', '2026-03-02 00:00:00', '2026-03-02 08:10:00', 0, 1, 1, 125.00, 153.75),
  (2, 10, 'WZ 1/2026', '2026-03-02 00:00:00', '2026-03-02 09:30:00', 2, 1, 1, 50.00, 61.50),
  (3, 13, 'PZ 1/2026', '2026-03-03 00:00:00', '2026-03-03 10:00:00', 1, 2, 1, 400.00, 492.00),
  (4, 11, 'RW 1/2026', '2026-03-03 00:00:00', '2026-03-03 11:45:00', 3, NULL, 1, 10.00, 12.30),
  (5, 10, 'WZ 2/2026', '2026-03-01 00:00:00', '2026-03-01 12:00:00', 4, 2, 1, 80.00, 98.40);
INSERT INTO dbo_DocumentDetail (DocumentId, ProductUniqueId, Quantity, PriceNet, PriceGross) VALUES
  (1, 11, 50, 2.50, 3.08), (2, 11, 20, 2.50, 3.08), (3, 12, 100, 4.00, 4.92), (4, 11, 4, 2.50, 3.08), (5, 12, 20, 4.00, 4.92);
