/*
 * Holds one row of report data: the owning report id, a resource id, a name and two decimal
 * values, on top of the shared persistence base class. Constructors either wrap a given Entity or
 * fill the fields. Constructors without an entity fall back to the shared ReportValues Entity.
 * Report collects these rows in its details list.
 */
package pl.zallatia.android.wapromobile.entity.report

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class ReportValues : BasePersistanceEntityElement
{
    private var _reportId: Int? = null
    private var _resourceId: Int? = null
    private var _name: String? = null
    private var _value1: BigDecimal? = null
    private var _value2: BigDecimal? = null

    companion object{
        /**
         * Shared by every row created without an explicit entity.
         */
        private val _entity = Entity(EntityType.ReportValues.value)
    }

    constructor(entity: Entity?) : super(entity)

    constructor(entity:Entity?, identity: EntityIdentity) : super(entity){
        this.setIdentity(identity)
    }

    constructor() : this(_entity)

    // Unlike the identity constructor, this one sets no identity, so rows built through it carry
    // only what the base constructor gives them for the entity.
    constructor(entity : Entity?, reportId: Int?, resourceId: Int?, name: String?, value1: BigDecimal?, value2: BigDecimal?) : this(entity)
    {
        this._reportId = reportId
        this._resourceId = resourceId
        this._name = name
        // The two amounts are kept as BigDecimal, so they hold exact decimal values with no
        // rounding from binary floating point.
        this._value1 = value1
        this._value2 = value2
    }

    constructor(reportId : Int?, resourceId: Int?, name: String?, value1: BigDecimal?, value2: BigDecimal?) : this(_entity, reportId, resourceId, name, value1, value2)

    var reportId: Int?
    get() = _reportId
    @Throws(Exception::class)
    set( value) {
        this._reportId = value
    }

    var resourceId: Int?
    get() = _resourceId
    @Throws(Exception::class)
    set( value) {
        this._resourceId = value
    }

    var name: String?
    get() = _name
    @Throws(Exception::class)
    set( value) {
        this._name = value
    }

    var value1: BigDecimal?
    get() = _value1
    @Throws(Exception::class)
    set( value) {
        this._value1 = value
    }

    var value2: BigDecimal?
    get() = _value2
    @Throws(Exception::class)
    set( value) {
        this._value2 = value
    }
}
