/*
 * Stores documents and their positions in SQLite and rebuilds them as typed document objects. find
 * and getWarehouseDocuments both go through read, which chooses the document class from the stored
 * type and then loads the positions. save writes according to EntityState inside one transaction.
 * It calls saveDetails for new and modified documents and delete for deleted ones, then links the
 * related documents and may add a KP cash receipt. nextDocumentId and nextNumber read the rows
 * already stored, so they give values for the next document still to be saved.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Common.Entity.EntityState
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse
import pl.zallatia.android.wapromobile.repository.DocumentContextType
import pl.zallatia.android.wapromobile.repository.bool
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.repository.date
import pl.zallatia.android.wapromobile.repository.dec
import pl.zallatia.android.wapromobile.repository.firstString
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.putDate
import pl.zallatia.android.wapromobile.repository.str

/**
 * Dokumenty (dbo_Document), ich pozycje (dbo_DocumentDetail), powiązania (ChildDocId) i wpłaty KP (dbo_CashDocument).
 */
class DocumentRepository(db: SQLiteDatabase?) {
    private val db = database(db)
    /**
     * Comma-separated numeric values of every DocumentType with isWarehouse set. It is spliced
     * directly into the IN (...) clauses below. Two warehouse types with values a and b give
     * "a,b".
     */
    private val warehouseTypes = DocumentType.values().filter { it.isWarehouse }.joinToString(",") { "${it.value}" }

    /** Dokument jako klasa według rodzaju; zamówienia w kontekście handlowym jako dokument handlowy. */
    fun find(documentId: Int, context: DocumentContextType): Document? =
        db.rawQuery("SELECT * FROM dbo_Document WHERE DocumentId=?", arrayOf("$documentId")).use { c ->
            if (c.moveToFirst()) read(c, context) else null
        }

    /**
     * Maps the row the cursor currently points at, so the caller must position the cursor first.
     * The non-null assertions on Type, ReadOnly, FromServer, WzWithoutTradeDocument and
     * PaymentForm make a row with NULL in any of those columns throw. A second query for the
     * positions runs while the caller's cursor is still open.
     */
    private fun read(c: Cursor, context: DocumentContextType): Document {
        val type = DocumentType.getType(c.int("Type")!!)
        val now = Date()
        // Trade types always become DocumentTradeBL. Because && binds tighter than ||, an order
        // becomes DocumentTradeBL only in the TradeDocument context and DocumentOrderBL otherwise.
        // Every other type is read as a warehouse document.
        val document = when {
            type.isTrade || type.isOrder && context == DocumentContextType.TradeDocument -> DocumentTradeBL(now)
            type.isOrder -> DocumentOrderBL(now)
            else -> DocumentWarehouseBL(now)
        }
        document.documentId = c.int("DocumentId")
        document.type = type.value
        document.number = c.str("Number")
        document.issueDate = c.date("IssueDate")
        document.createDate = c.date("CreateDate")
        document.status = c.int("Status")
        document.customerId = c.int("CustomerId")
        document.warehouseId = c.int("WarehouseId")
        document.remarks = c.str("Remarks")
        document.priceForm = c.int("PriceForm")
        document.worthNet = c.dec("WorthNet")
        document.worthGross = c.dec("WorthGross")
        document.sourceDocNumber = c.str("SourceDocNumber")
        document.childDocNumber = c.str("ChildDocNumber")
        document.childDocId = c.int("ChildDocId")
        document.statusExtId = c.int("StatusExtId")
        document.receivedReadOnly = c.bool("ReadOnly")!!
        document.fromServer = c.bool("FromServer")!!
        document.wzWithoutTradeDocument = c.bool("WzWithoutTradeDocument")!!
        document.paymentForm = c.int("PaymentForm")!!
        document.createAdditionalDocumentsAfterVerification = c.int("AdditionalDocType")
        // Positions load in DocumentDetailId order. Each position looks up its ProductWarehouse by
        // ProductUniqueId, and the Quantity, ConversionRate, PriceNet, PriceGross and
        // PaidWithPoints columns must be non-null.
        db.rawQuery("SELECT * FROM dbo_DocumentDetail WHERE DocumentId=? ORDER BY DocumentDetailId", arrayOf("${document.documentId}")).use { d ->
            while (d.moveToNext()) document.documentDetailsList.add(DocumentDetail(ProductWarehouse.find(d.int("ProductUniqueId")!!)).apply {
                documentDetailId = d.int("DocumentDetailId")
                quantity = d.dec("Quantity")!!
                baseQuantity = d.dec("BaseQuantity")
                conversionRate = d.dec("ConversionRate")!!
                priceNet = d.dec("PriceNet")!!
                priceGross = d.dec("PriceGross")!!
                paidWithPoints = d.bool("PaidWithPoints")!!
                locationName = d.str("LocationName")
            })
        }
        // Set only after all fields and positions are filled, so save treats a freshly read
        // document as needing no write until its state changes.
        document.state = EntityState.Unchanged
        return document
    }

    /**
     * COUNT(*) always yields one row, so the assertion holds even when the table is empty.
     */
    fun countDocuments(): Int = db.firstString("SELECT COUNT(*) FROM dbo_Document")!!.toInt()

    /** Po ostatnim kiedykolwiek nadanym (AUTOINCREMENT), więc id usuniętego dokumentu nie wraca. */
    fun nextDocumentId(): Int = db.firstString("SELECT COALESCE((SELECT seq FROM sqlite_sequence WHERE name=?), 0) + 1", "dbo_Document")!!.toInt()

    /** Kolejny numer w roku dla rodzaju, np. "WZ 3/2026". */
    fun nextNumber(type: DocumentType, date: Date): String {
        // Only the year of the given date is used, so the counter starts again for each year and
        // document type.
        val year = Calendar.getInstance().apply { time = date }.get(Calendar.YEAR)
        // LIKE keeps the numbers shaped "<symbol> <anything>/<year>". From each one the text
        // between the first space and the first slash is parsed, and parts that are not integers
        // are skipped. Stored "WZ 2/<year>" and "WZ 7/<year>" give 7, and no matches give 0.
        val last = db.rawQuery("SELECT Number FROM dbo_Document WHERE Type=? AND Number LIKE ?", arrayOf("${type.value}", "${type.symbol} %/$year")).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.mapNotNull { it.substringAfter(' ').substringBefore('/').toIntOrNull() }.maxOrNull() ?: 0
        }
        // Continuing the example, last = 7 yields "<symbol> 8/<year>". The maximum is taken, not
        // the count, so a gap below the highest number is not filled.
        return "${type.symbol} ${last + 1}/$year"
    }

    /**
     * A null id returns null without a query, and an id with no matching document also returns
     * null.
     */
    fun typeOf(documentId: Int?): Int? = documentId?.let { db.firstString("SELECT Type FROM dbo_Document WHERE DocumentId=?", it)?.toInt() }

    /** Dokumenty magazynowe podrzędne do dokumentu documentId. */
    fun getWarehouseDocuments(documentId: Int?): List<Document> =
        db.rawQuery("SELECT * FROM dbo_Document WHERE ChildDocId=? AND Type IN ($warehouseTypes)", arrayOf("$documentId")).use { c ->
            generateSequence { if (c.moveToNext()) read(c, DocumentContextType.WarehouseDocument) else null }.toList()
        }

    /**
     * Detaches the warehouse documents pointing at documentId without deleting them. A null id
     * binds as NULL, and ChildDocId=NULL is never true in SQL, so nothing changes.
     */
    fun disconnectWarehouseDocuments(documentId: Int?) {
        db.execSQL("UPDATE dbo_Document SET ChildDocId=NULL, ChildDocNumber=NULL WHERE ChildDocId=? AND Type IN ($warehouseTypes)", arrayOf<Any?>(documentId))
    }

    /**
     * Zapis według stanu: nowy - wstawia, zmieniony - aktualizuje (z pozycjami), usunięty - usuwa razem z podrzędnymi
     * dokumentami magazynowymi faktury; potem zapisuje powiązania i, gdy trzeba, wpłatę KP.
     */
    fun save(document: Document) {
        // A document without an id fails here, before any transaction is opened.
        val id = document.documentId!!
        // Every write below, including the links and the cash receipt, commits together. An
        // exception skips setTransactionSuccessful, so endTransaction rolls everything back.
        db.beginTransaction()
        try {
            when (document.state) {
                // insertOrThrow makes an already used DocumentId raise an error instead of being
                // skipped; the positions are then written.
                EntityState.New -> { db.insertOrThrow("dbo_Document", null, values(document)); saveDetails(document) }
                // The header row is updated by id, and saveDetails replaces every position.
                EntityState.Modified -> { db.update("dbo_Document", values(document), "DocumentId=?", arrayOf("$id")); saveDetails(document) }
                // A trade document also takes its warehouse documents with it. For other types,
                // only references pointing at the deleted document are cleared.
                EntityState.Deleted -> delete(id, DocumentType.getType(document.type!!).isTrade)
                else -> {}
            }
            // Runs for every state, Unchanged included: each linked document gets this document's
            // id and number as its ChildDocId and ChildDocNumber.
            for (linked in document.linkedDocuments)
                db.execSQL("UPDATE dbo_Document SET ChildDocId=?, ChildDocNumber=? WHERE DocumentId=?", arrayOf<Any?>(id, document.number, linked.documentId))
            // The KP receipt is added only for a trade document with _automaticCreateNewKP set and
            // askExtraQuestion() true. Because it runs inside the transaction, a failure here also
            // undoes the document write.
            if (document is DocumentTradeBL && document._automaticCreateNewKP && document.askExtraQuestion()) addCashReceipt(document)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Reached only when nothing above threw. After a rollback the exception propagates and the
        // state keeps its previous value, so the same save can be tried again.
        document.state = EntityState.Unchanged
    }

    /**
     * The order matters. First the trade document's warehouse children are deleted, using false so
     * the recursion goes only one level. Then the ChildDocId references still pointing here are
     * cleared, then the positions, then the header.
     */
    private fun delete(documentId: Int, withWarehouseDocuments: Boolean) {
        if (withWarehouseDocuments) getWarehouseDocuments(documentId).forEach { delete(it.documentId!!, false) }
        db.execSQL("UPDATE dbo_Document SET ChildDocId=NULL, ChildDocNumber=NULL WHERE ChildDocId=?", arrayOf<Any?>(documentId))
        db.delete("dbo_DocumentDetail", "DocumentId=?", arrayOf("$documentId"))
        db.delete("dbo_Document", "DocumentId=?", arrayOf("$documentId"))
    }

    /**
     * Positions are replaced wholesale: every stored row of the document is deleted and the list
     * is inserted again. A position removed from documentDetailsList therefore disappears from the
     * table.
     */
    private fun saveDetails(document: Document) {
        db.delete("dbo_DocumentDetail", "DocumentId=?", arrayOf("${document.documentId}"))
        for (detail in document.documentDetailsList) {
            val id = db.insertOrThrow("dbo_DocumentDetail", null, ContentValues().apply {
                put("DocumentDetailId", detail.documentDetailId)
                put("DocumentId", document.documentId)
                put("ProductUniqueId", detail.productWarehouse?.uniqueId)
                // Decimals are stored as plain strings. toPlainString writes 1E+3 as "1000", never
                // in exponent form.
                put("Quantity", detail.quantity.toPlainString())
                put("BaseQuantity", detail.baseQuantity?.toPlainString())
                put("ConversionRate", detail.conversionRate.toPlainString())
                put("PriceNet", detail.priceNet.toPlainString())
                put("PriceGross", detail.priceGross.toPlainString())
                put("PaidWithPoints", detail.paidWithPoints)
                put("LocationName", detail.locationName)
            })
            // The rowid returned by the insert is written back onto the detail, so the in-memory
            // object matches the stored row.
            detail.documentDetailId = id.toInt()
        }
    }

    /**
     * The same column set serves both insert and update. Because DocumentId is included, an update
     * writes the unchanged id back.
     */
    private fun values(document: Document) = ContentValues().apply {
        put("DocumentId", document.documentId)
        put("Type", document.type)
        put("Number", document.number)
        putDate("IssueDate", document.issueDate)
        putDate("CreateDate", document.createDate)
        put("Status", document.status)
        put("CustomerId", document.customerId)
        put("WarehouseId", document.warehouseId)
        put("Remarks", document.remarks)
        put("PriceForm", document.priceForm)
        put("WorthNet", document.worthNet.toPlainString())
        put("WorthGross", document.worthGross.toPlainString())
        put("SourceDocNumber", document.sourceDocNumber)
        put("ChildDocNumber", document.childDocNumber)
        put("ChildDocId", document.childDocId)
        put("StatusExtId", document.statusExtId)
        put("ReadOnly", document.receivedReadOnly)
        put("FromServer", document.fromServer)
        put("WzWithoutTradeDocument", document.wzWithoutTradeDocument)
        put("PaymentForm", document.paymentForm)
        put("AdditionalDocType", document.createAdditionalDocumentsAfterVerification)
    }

    /** Wpłata KP na wartość brutto dokumentu. */
    private fun addCashReceipt(document: Document) {
        // The receipt year comes from the issue date, or from the current date when no issue date
        // is set.
        val year = Calendar.getInstance().apply { time = document.issueDate ?: Date() }.get(Calendar.YEAR)
        // The next KP number is one more than the count of that year's receipts: three existing
        // "KP n/<year>" rows give "KP 4/<year>".
        val last = db.firstString("SELECT COUNT(*) FROM dbo_CashDocument WHERE Number LIKE ?", "KP %/$year")!!.toInt()
        db.insertOrThrow("dbo_CashDocument", null, ContentValues().apply {
            put("Number", "KP ${last + 1}/$year")
            putDate("IssueDate", document.issueDate)
            put("CustomerId", document.customerId)
            put("DocumentId", document.documentId)
            // The amount is the document's gross worth, stored as a plain decimal string.
            put("Amount", document.worthGross.toPlainString())
        })
    }
}
