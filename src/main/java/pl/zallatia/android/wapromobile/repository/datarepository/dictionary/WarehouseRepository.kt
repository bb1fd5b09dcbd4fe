/*
 * Reads the warehouse with the lowest WarehouseId from dbo_Warehouse.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary

import android.database.sqlite.SQLiteDatabase
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.repository.firstString

class WarehouseRepository(db: SQLiteDatabase?) {
    private val db = database(db)

    fun getFirstWarehouseName(): String? = db.firstString("SELECT Name FROM dbo_Warehouse ORDER BY WarehouseId LIMIT 1")

    /**
     * Returns null for an empty table; the id is read as text and throws if it is not an integer.
     */
    fun getFirstWarehouseId(): Int? = db.firstString("SELECT WarehouseId FROM dbo_Warehouse ORDER BY WarehouseId LIMIT 1")?.toInt()
}
