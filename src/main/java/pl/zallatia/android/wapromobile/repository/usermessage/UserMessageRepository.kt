/*
 * Maps dbo_UserMessage rows to UserMessage objects and back for BaseRepository, which runs the
 * queries and writes.
 */
package pl.zallatia.android.wapromobile.repository.usermessage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.date
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.putDate
import pl.zallatia.android.wapromobile.repository.str

class UserMessageRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    override val table = "dbo_UserMessage"

    override fun read(c: Cursor) = UserMessage(c.int("MessageId"), c.date("MessageDate"), c.str("MessageBody"), c.int("Status"))

    /**
     * Used for writes. The element must be a UserMessage or the cast throws ClassCastException.
     * MessageId is written too, so the row keeps the caller's id.
     */
    override fun values(element: BasePersistanceEntityElement) = ContentValues().apply {
        val message = element as UserMessage
        put("MessageId", message.messageId)
        putDate("MessageDate", message.messageDate)
        put("MessageBody", message.messageBody)
        put("Status", message.status)
    }
}
