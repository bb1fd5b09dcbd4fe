/*
 * Reads dbo_User rows into User objects and fetches the user with the lowest id.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.entity.user.User
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.bool
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.str

class UserRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    override val table = "dbo_User"

    /**
     * IsAdmin stays nullable, unlike the blocked flag in customers.
     */
    override fun read(c: Cursor) = User(c.int("UserId"), c.str("Name"), c.str("Login"), c.str("Password"),
        c.bool("IsAdmin"), c.str("SystemId"), c.int("GlobalAutoincrement"), c.int("ReportWarehouseId"))

    /**
     * Returns null when the table is empty.
     */
    fun findFirst(): User? = query("SELECT * FROM $table ORDER BY UserId LIMIT 1").firstOrNull() as User?
}
