/*
 * Reads dbo_Customer rows into Customer objects; because values is not overridden, persisting a
 * new or modified customer throws.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.entity.customer.Customer
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.bool
import pl.zallatia.android.wapromobile.repository.date
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.str

class CustomerRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    override val table = "dbo_Customer"

    /**
     * A NULL IsBlocked reads as not blocked.
     */
    override fun read(c: Cursor) = Customer(c.int("CustomerId"), c.str("Name"), c.str("Remarks"),
        c.bool("IsBlocked") == true, c.date("BlockedFrom"))
}
