/*
 * Keeps a local queue of scanned verification codes and the server's answers to them. enqueue adds
 * a code without setting Sent, and pendingCodes lists the codes with Sent=0. storeAnswer marks one
 * code as sent and records the result, the holder device and possibly the document's new status.
 * consumePendingResults then returns each stored answer once by setting Shown. Every function
 * opens the database through database(null). deviceId supplies the local identifier that
 * isAssignedToDifferentDevice compares against.
 */
package pl.zallatia.android.wapromobile.repository.document

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.UUID
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.repository.firstString

/**
 * Przypisanie weryfikacji dokumentu do urządzenia: zeskanowany kod "WER<id dokumentu>" trafia do kolejki
 * (dbo_VerificationAssignment), replikacja wysyła ją do serwera i zapisuje jego odpowiedzi.
 */
object DocumentVerificationAssignmentRepository {
    const val PREFIX = "WER"

    class VerificationResult(val resultCode: Int, val resultMessage: String)

    /**
     * Accepts only PREFIX followed by text that parses as an Int: "WER15" and "WER-3" pass, while
     * "WER" and "WER1a" do not.
     */
    @JvmStatic
    fun isVerificationCode(code: String?): Boolean = code != null && code.startsWith(PREFIX) && code.substring(PREFIX.length).toIntOrNull() != null

    @JvmStatic
    fun enqueue(code: String) {
        // Nothing checks for duplicates, so scanning the same code twice queues it twice.
        database(null).insertOrThrow("dbo_VerificationAssignment", null, ContentValues().apply { put("Code", code) })
    }

    /** Kody z kolejki jeszcze niewysłane do serwera: (QueueId, Code). */
    @JvmStatic
    fun pendingCodes(): List<Pair<Int, String>> =
        database(null).rawQuery("SELECT QueueId, Code FROM dbo_VerificationAssignment WHERE Sent=0 ORDER BY QueueId", null).use { c ->
            generateSequence { if (c.moveToNext()) Pair(c.getInt(0), c.getString(1)) else null }.toList()
        }

    /**
     * Odpowiedź serwera na kod z kolejki: zapisuje wynik i urządzenie, które trzyma dokument; dokument przypisany
     * temu urządzeniu (wynik 0) staje się odebranym do edycji.
     */
    @JvmStatic
    fun storeAnswer(queueId: Int, code: String, resultCode: Int, message: String, holderDeviceId: String?) {
        val db = database(null)
        // The document id is the text after PREFIX and is bound as a string. Nothing here checks
        // that the code really starts with PREFIX.
        val documentId = code.substring(PREFIX.length)
        // Marks the queue row as sent and stores the answer, so pendingCodes no longer returns it
        // and consumePendingResults can.
        db.update("dbo_VerificationAssignment", ContentValues().apply {
            put("Sent", 1); put("ResultCode", resultCode); put("ResultMessage", message)
        }, "QueueId=?", arrayOf("$queueId"))
        // With CONFLICT_REPLACE, a row that breaks a unique constraint replaces the conflicting
        // row instead of failing.
        if (holderDeviceId != null)
            db.insertWithOnConflict("dbo_DocumentAssignment", null, ContentValues().apply {
                put("DocumentId", documentId); put("DeviceId", holderDeviceId)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        // Only result code 0 changes the document's status, to KReceivedForEdit. Any other code
        // leaves the document untouched.
        if (resultCode == 0)
            db.execSQL("UPDATE dbo_Document SET Status=? WHERE DocumentId=?", arrayOf<Any>(DocumentStatus.KReceivedForEdit.value, documentId))
    }

    /** Odpowiedzi serwera jeszcze niepokazane; każda zwracana jest raz. */
    @JvmStatic
    fun consumePendingResults(): List<VerificationResult> {
        val db = database(null)
        db.beginTransaction()
        try {
            // Reading and marking share one transaction, so a result cannot be returned and then
            // left unmarked, or marked without being returned.
            val results = db.rawQuery("SELECT ResultCode, ResultMessage FROM dbo_VerificationAssignment WHERE Sent=1 AND Shown=0 ORDER BY QueueId", null).use { c ->
                generateSequence { if (c.moveToNext()) VerificationResult(c.getInt(0), c.getString(1)) else null }.toList()
            }
            // Sets Shown on every sent row. Rows that were already shown are rewritten with the
            // same value.
            db.execSQL("UPDATE dbo_VerificationAssignment SET Shown=1 WHERE Sent=1")
            db.setTransactionSuccessful()
            return results
        } finally {
            db.endTransaction()
        }
    }

    /**
     * False when no holder is stored for the document. True only when the stored DeviceId differs
     * from this device's id.
     */
    @JvmStatic
    fun isAssignedToDifferentDevice(documentId: Int, context: Context): Boolean =
        database(null).firstString("SELECT DeviceId FROM dbo_DocumentAssignment WHERE DocumentId=?", documentId)
            ?.let { it != deviceId(context) } ?: false

    /** Identyfikator tego urządzenia, nadawany raz. */
    @JvmStatic
    fun deviceId(context: Context): String {
        val preferences = context.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE)
        // The first call generates a random UUID and stores it with apply(), which writes
        // asynchronously. Later calls read the stored value, so the id stays fixed until the
        // preferences are cleared.
        return preferences.getString("DeviceId", null) ?: UUID.randomUUID().toString().also { preferences.edit().putString("DeviceId", it).apply() }
    }
}
