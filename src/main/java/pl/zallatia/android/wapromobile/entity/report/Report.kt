/*
 * Holds one report's header (id, name, two name/type pairs, a date range and a request status)
 * plus a list of ReportValues rows, on top of the shared persistence base class. Instances come
 * either bare from an Entity, from an Entity with an identity, or through field constructors that
 * build a "ReportId" identity from the report id. When no entity is passed, those constructors use
 * the shared companion Entity. find loads one report through ReportRepository by that same key.
 * Rows are appended with addAllDetails and read back through getDetails or the public details
 * field, which are the same list.
 */
package pl.zallatia.android.wapromobile.entity.report

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import java.util.ArrayList
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus
import pl.zallatia.android.wapromobile.repository.report.ReportRepository

class Report : BasePersistanceEntityElement
{
    // JvmField exposes this list to Java as a plain field, so Java callers and getDetails work on
    // one object; each instance starts with its own empty list.
    @JvmField
    var details : MutableList<ReportValues> = ArrayList()
    private var _reportId: Int? = null
    private var _name: String? = null
    private var _nameValue1: String? = null
    private var _nameValue2: String? = null
    private var _typeValue1: Int? = null
    private var _typeValue2: Int? = null
    private var _dateFrom: Date? = null
    private var _dateTo: Date? = null
    private var _status : Int? = null

    companion object{
        /**
         * One Entity for the Report type, shared by every instance built through a constructor
         * that takes no entity argument.
         */
        private val _entity = Entity(EntityType.Report.value)

        @JvmStatic
        @Throws(LibraryException::class, Exception::class)
        fun find(reportId : Int?) : Report? {
            val repository = ReportRepository(null)
             return repository.find(EntityIdentity("ReportId", reportId)) as Report?
        }
    }

    constructor(entity : Entity?) : super( entity)

    constructor(entity: Entity?, identity : EntityIdentity) : super(entity){
        this.setIdentity(identity)
    }

    constructor() : this(_entity)

    // The identity and _reportId come from the same argument, so they agree at construction; the
    // reportId setter later changes only the field, not the identity.
    constructor(entity: Entity?, reportId : Int? , name: String?, nameValue1: String?, nameValue2: String?, typeValue1 : Int?, typeValue2 : Int?) : this(entity, EntityIdentity("ReportId", reportId))
    {
        this._reportId = reportId
        this._name = name
        this._nameValue1 = nameValue1
        this._nameValue2 = nameValue2
        this._typeValue1 = typeValue1
        this._typeValue2 = typeValue2
    }

    constructor(reportId :Int?, name : String?, nameValue1 : String?, nameValue2: String?, typeValue1 : Int?, typeValue2: Int?) : this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2)

    // Differs from the seven-argument form only in also setting the dates and status.
    constructor(entity: Entity?, reportId: Int? ,name: String?, nameValue1: String?, nameValue2: String?, typeValue1 : Int?, typeValue2 : Int?,
                dateFrom: Date?, dateTo : Date?, status : Int?) : this(entity, EntityIdentity("ReportId", reportId))
    {
        this._reportId = reportId
        this._name = name
        this._nameValue1 = nameValue1
        this._nameValue2 = nameValue2
        this._typeValue1 = typeValue1
        this._typeValue2 = typeValue2
        this._dateFrom = dateFrom
        this._dateTo = dateTo
        // A null status becomes RepRequestStatus.KNotRequested's value, while a given status such
        // as 2 is kept as 2.
        this._status = status ?: RepRequestStatus.KNotRequested.value
    }

    constructor(reportId :Int?, name: String?, nameValue1: String?, nameValue2: String?, typeValue1: Int?, typeValue2: Int?,
                 dateFrom : Date?, dateTo : Date?, status : Int?) : this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2, dateFrom, dateTo, status)

    var reportId : Int?
        get() = _reportId
        @Throws(Exception::class)
        set( value) {
            this._reportId = value
        }

    var name : String?
        get() = _name
        @Throws(Exception::class)
        set( value) {
            this._name = value
            }

    var nameValue1: String?
        get() = _nameValue1
        @Throws(Exception::class)
        set( value) {
            this._nameValue1 = value
            }

    var nameValue2: String?
        get() = _nameValue2
        @Throws(Exception::class)
        set( value) {
            this._nameValue2 = value
                }

    var typeValue1: Int?
        get() = _typeValue1
        @Throws(Exception::class)
        set( value) {
            this._typeValue1 = value
            }

    var typeValue2 : Int?
        get() = _typeValue2
        @Throws(Exception::class)
        set( value) {
            this._typeValue2 = value
            }

    // Appends the rows in the given order without clearing the list or checking duplicates, so
    // passing the same rows twice stores them twice.
    fun addAllDetails(collection: List<ReportValues>){
        details.addAll(collection)
    }

    // Returns the details list itself, not a copy, so a caller holding it sees rows added later.
    fun getDetails() : List<ReportValues> {
        return details
    }

    var dateFrom: Date?
    get() = _dateFrom
    set( value){
        this._dateFrom = value
    }

    var dateTo : Date?
    get() = _dateTo
    set( value)
    {
        this._dateTo = value
    }

    // Stores the value as given with no KNotRequested fallback, so null can end up here after
    // construction.
    var status : Int?
    get() = _status
    set( value)
    {
        this._status = value
    }

}
