/*
 * Represents one message shown to the user, with its id, date, body and a numeric status, on top
 * of the shared persistence base class. find loads a message through UserMessageRepository by
 * "MessageId". Only changes to status call modified(). setReaded sets the status to 1 or 0 and
 * then calls persist() on the message.
 */
package pl.zallatia.android.wapromobile.entity.usermessage

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository

class UserMessage : BasePersistanceEntityElement
{
    private var _messageId: Int? = null
    private var _messageDate: Date? = null
    private var _messageBody: String? = null
    private var _status: Int? = null

    companion object{
        private val _entity  = Entity(EntityType.UserMessage.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(messageId: Int) : UserMessage?{
            // The nullable cast keeps a missing message as null; a result of another type throws
            // ClassCastException.
            return UserMessageRepository(null).find(EntityIdentity("MessageId",messageId)) as UserMessage?
        }
    }

    constructor(entity: Entity?) : super(entity)

    constructor(entity:Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    // The identity and _messageId are built from the same argument, so they agree at construction;
    // the messageId setter later changes only the field.
    constructor(messageId : Int? , messageDate : Date? , messageBody: String?, status : Int?)
            : this(_entity,EntityIdentity("MessageId",messageId)) {
        this._messageId = messageId
        this._messageDate = messageDate
        this._messageBody = messageBody
        this._status = status
    }

    var messageId: Int?
    get() = _messageId
    set( value) {
        this._messageId =  value
    }

    var messageBody : String?
    get() = _messageBody
    set( value) {
        this._messageBody = value
    }

    var messageDate : Date?
        get() = _messageDate
        set( value) {
            this._messageDate = value
    }

    var status : Int?
    get() = _status
    @Throws(Exception::class)
    set( value) {
        this._status = value
        // Runs after the field is written, so modified() sees the new status; the other setters
        // skip this call.
        this.modified()
    }

    @Throws(Exception::class)
    fun setReaded(readed: Boolean){
         // Assigns through the status property, not the field, so modified() runs before
         // persist(). For example, setReaded(true) stores 1 and setReaded(false) stores 0.
         this.status = if (readed) 1 else 0
         this.persist()
    }
}
