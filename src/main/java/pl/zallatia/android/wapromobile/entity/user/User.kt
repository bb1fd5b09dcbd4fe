/*
 * Represents an application user: id, name, login, password, admin flag, system id, a global
 * autoincrement counter, a report warehouse id and a licence count, on top of the shared
 * persistence base class. The companion lookups each build a new UserRepository. They find a user
 * by "UserId", by a two-part Login/Password identity, or take the first stored user. The field
 * constructor ties the "UserId" identity to the same id it stores. The licence count is read-only
 * as a property and is set through its own method.
 */
package pl.zallatia.android.wapromobile.entity.user

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository

class User : BasePersistanceEntityElement {

    companion object{
        /**
         * Shared Entity for the User type, used by the field constructor.
         */
        private val _entity = Entity(EntityType.User.value);

        @JvmStatic
        @Throws(Exception::class)
        fun find(userId : Int) : User? {
            return UserRepository(null).find(EntityIdentity("UserId", userId)) as User?
        }

        @JvmStatic
        @Throws(Exception::class)
        fun find(login: String?, password: String?) : User? {
            val repository = UserRepository(null)
            val identity = EntityIdentity()
            identity.addValue("Login", login)
            identity.addValue("Password", password)

            return repository.find(identity) as User?
        }

        @JvmStatic
        @Throws(LibraryException::class, Exception::class)
        fun findFirst() : User {
            val repository = UserRepository(null)
            return repository.findFirst() as User
        }
    }

    private var _iTextLicences: Int? = null
    private var _userId: Int? = null
    private var _name: String? = null
    private var _login: String? = null
    private var _password: String? = null
    private var _isAdmin: Boolean? = null
    private var _systemId: String? = null
    private var _globalAutoincrement: Int? = null
    private var _reportWarehouseId : Int? = null

    constructor(entity: Entity?) : super(entity)

    constructor(entity:Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    /**
     * Fills all stored fields except the licence count, which stays null until setITextLicences is
     * called.
     */
    constructor(userId: Int?,name: String?, login: String?, password: String?,isAdmin: Boolean?, systemId: String?, globalAutoincrement: Int?, reportWarehouseId: Int?) : this(_entity, EntityIdentity("UserId", userId))
    {
        this._userId = userId
        this._name = name
        this._login = login
        this._password = password
        this._isAdmin = isAdmin
        this._systemId = systemId
        this._globalAutoincrement = globalAutoincrement
        this._reportWarehouseId = reportWarehouseId
    }

    /**
     * Read-only here; the value is only written through setITextLicences, which takes a non-null
     * Int, so once set it cannot be cleared back to null.
     */
    val iTextLicences: Int?
        get() = _iTextLicences

    fun setITextLicences(iTextLicences: Int) {
        this._iTextLicences = iTextLicences
    }

    var userId: Int?
        get() = _userId
        @Throws(Exception::class)
        set( value) {
            _userId = value
        }

    var name: String?
        get() = _name
        @Throws(Exception::class)
        set( value) {
            _name = value
        }

    var login: String?
        get() = _login
        @Throws(Exception::class)
        set( value) {
            _login = value
                }

    var password: String?
        get() = _password
        @Throws(Exception::class)
        set( value) {
            _password = value
        }

    var isAdmin: Boolean?
        get() = _isAdmin
        @Throws(Exception::class)
        set( value) {
            _isAdmin = value
        }

    var globalAutoincrement: Int?
        get() = _globalAutoincrement
        @Throws(Exception::class)
        set( value) {
            _globalAutoincrement = value
        }

    var reportWarehouseId: Int?
        get() = _reportWarehouseId
        @Throws(Exception::class)
        set( value) {
            _reportWarehouseId = value
            }

    /**
     * Unlike the other setters, this one declares no checked exception.
     */
    var systemId: String?
            get()= _systemId
            set( value) {
                _systemId = value
                }


}
