/*
 * Customer record with blocking data. Its identity key is CustomerId, and lookups go through
 * CustomerRepository by id or by name.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerRepository

/**
 * Kontrahent; blokada: isBlocked albo blokada od daty blockedFrom.
 */
class Customer(var customerId: Int?, var name: String?, var remarks: String?,
               var isBlocked: Boolean, var blockedFrom: Date?) : BasePersistanceEntityElement(Entity(EntityType.Customer.value)) {
    init {
        // The identity is taken once here; assigning customerId later leaves it unchanged.
        setIdentity(EntityIdentity("CustomerId", customerId))
    }

    companion object {
        /**
         * find looks up by the CustomerId key and findByName by the Name key; each casts the
         * result to Customer.
         */
        @JvmStatic
        fun find(customerId: Int?): Customer? = CustomerRepository(null).find(EntityIdentity("CustomerId", customerId)) as Customer?

        @JvmStatic
        fun findByName(name: String): Customer? = CustomerRepository(null).find(EntityIdentity("Name", name)) as Customer?
    }
}
