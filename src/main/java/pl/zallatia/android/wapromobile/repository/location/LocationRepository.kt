/*
 * Maps dbo_Location rows to Location objects for the queries BaseRepository runs on that table,
 * reading id, type id and name; none of these columns is asserted non-null.
 */
package pl.zallatia.android.wapromobile.repository.location

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.entity.location.Location
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.str

class LocationRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    override val table = "dbo_Location"

    override fun read(c: Cursor) = Location(c.int("LocationId"), c.int("LocationTypeId"), c.str("Name"))
}
