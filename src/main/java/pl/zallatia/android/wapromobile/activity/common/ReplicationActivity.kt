/*
 * Does its work inside onCreate on the main thread and closes right after, whether or not anything
 * was sent.
 */
package pl.zallatia.android.wapromobile.activity.common

import ZallaTia.Replication.ReplicationServer
import android.os.Bundle
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.repository.document.DocumentVerificationAssignmentRepository

/**
 * Jedno przejście replikacji: wysyła kolejkę przypisań weryfikacji do serwera i zapisuje jego odpowiedzi.
 * Nie działa, gdy okno edycji wstrzymało replikację.
 */
class ReplicationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Compared with != true, so a null value counts as not blocked.
        if (WaproMobileApplication.isReplicationBlocked().value != true) {
            val deviceId = DocumentVerificationAssignmentRepository.deviceId(this)
            // Each pending code is sent on its own, and its answer is stored before the next code
            // is sent.
            for ((queueId, code) in DocumentVerificationAssignmentRepository.pendingCodes()) {
                val answer = ReplicationServer.assign(code, deviceId)
                DocumentVerificationAssignmentRepository.storeAnswer(queueId, code, answer.resultCode, answer.message, answer.holderDeviceId)
            }
        }
        finish()
    }
}
