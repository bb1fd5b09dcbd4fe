package pl.zallatia.android.wapromobile.activity.common

import ZallaTia.Replication.ReplicationServer
import android.content.ContentValues
import android.os.Bundle
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.repository.document.DocumentVerificationAssignmentRepository

/**
 * Jedno przejście replikacji: wysyła kolejkę przypisań weryfikacji do serwera i zapisuje jego odpowiedzi;
 * przypisany dokument staje się odebranym do edycji. Nie działa, gdy okno edycji wstrzymało replikację.
 */
class ReplicationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (WaproMobileApplication.isReplicationBlocked().value != true) replicate()
        finish()
    }

    private fun replicate() {
        val db = (application as WaproMobileApplication).database
        val deviceId = DocumentVerificationAssignmentRepository.deviceId(this)
        val queue = db.rawQuery("SELECT QueueId, Code FROM dbo_VerificationAssignment WHERE Sent=0 ORDER BY QueueId", null).use { c ->
            generateSequence { if (c.moveToNext()) Pair(c.getInt(0), c.getString(1)) else null }.toList()
        }
        for ((queueId, code) in queue) {
            val answer = ReplicationServer.assign(code, deviceId)
            val documentId = code.substring(DocumentVerificationAssignmentRepository.PREFIX.length)
            db.update("dbo_VerificationAssignment", ContentValues().apply {
                put("Sent", 1); put("ResultCode", answer.resultCode); put("ResultMessage", answer.message)
            }, "QueueId=?", arrayOf("$queueId"))
            if (answer.holderDeviceId != null)
                db.insertWithOnConflict("dbo_DocumentAssignment", null, ContentValues().apply {
                    put("DocumentId", documentId); put("DeviceId", answer.holderDeviceId)
                }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
            if (answer.resultCode == 0)
                db.execSQL("UPDATE dbo_Document SET Status=? WHERE DocumentId=?", arrayOf<Any>(DocumentStatus.KReceivedForEdit.value, documentId))
        }
    }
}
