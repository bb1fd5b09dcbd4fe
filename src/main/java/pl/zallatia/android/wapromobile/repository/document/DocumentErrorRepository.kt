/*
 * Returns the error messages stored for one document in dbo_DocumentError, in insertion (rowid)
 * order, through a single query.
 */
package pl.zallatia.android.wapromobile.repository.document

import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.entity.document.DocumentType

/**
 * Błędy dokumentów zwrócone przez system centralny (dbo_DocumentError).
 */
class DocumentErrorRepository(db: SQLiteDatabase?) {
    private val db = database(db)

    /**
     * Rows whose Type is NULL apply to every document type, so they come back together with the
     * rows matching the given type. The list is sized from the cursor count, and each element
     * moves the cursor one row forward before reading it.
     */
    fun getDocumentListError(documentId: Int, type: DocumentType): List<String> =
        db.rawQuery("SELECT Message FROM dbo_DocumentError WHERE DocumentId=? AND (Type IS NULL OR Type=?) ORDER BY rowid",
            arrayOf("$documentId", "${type.value}")).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
}
