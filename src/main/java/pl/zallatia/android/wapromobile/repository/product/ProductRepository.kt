/*
 * Reads products as they exist in warehouses. Each row of the ProductWarehouse and Product join
 * becomes a ProductWarehouse holding its Product, through BaseRepository's select. A barcode
 * lookup narrows by barcode and warehouse with an EntityIdentity. The relation queries read
 * dbo_ProductAssignment, where ProductId points to an AssignedProductId.
 */
package pl.zallatia.android.wapromobile.repository.product

import ZallaTia.Common.Entity.EntityIdentity
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.product.Product
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse
import pl.zallatia.android.wapromobile.repository.BaseRepository
import pl.zallatia.android.wapromobile.repository.dec
import pl.zallatia.android.wapromobile.repository.firstString
import pl.zallatia.android.wapromobile.repository.int
import pl.zallatia.android.wapromobile.repository.str

/**
 * Towary w magazynach (ProductWarehouse z towarem) i powiązania towarów (dbo_ProductAssignment).
 */
class ProductRepository(db: SQLiteDatabase?) : BaseRepository(db) {
    /**
     * Joining with USING (ProductId) leaves a single ProductId column, so read can fetch it by
     * name without ambiguity.
     */
    override val table = "dbo_ProductWarehouse JOIN dbo_Product USING (ProductId)"

    /**
     * Missing net or gross prices become zero instead of null.
     */
    override fun read(c: Cursor) = ProductWarehouse(c.int("ProductUniqueId"),
        Product(c.int("ProductId"), c.str("Name"), c.str("Barcode"), c.int("LoyalPointsCost"), c.str("LocationTreePathIds"),
            c.dec("PriceNet") ?: BigDecimal.ZERO, c.dec("PriceGross") ?: BigDecimal.ZERO))

    /**
     * Only the first selected row is returned, and any further matches are ignored.
     */
    fun findByBarcode(barcode: String, warehouseId: Int?): ProductWarehouse? =
        select(EntityIdentity("Barcode", barcode).apply { addValue("WarehouseId", warehouseId) }).firstOrNull() as ProductWarehouse?

    /** Liczba towarów powiązanych z towarem productId. */
    fun getRelationCountType(productId: Int): Int =
        db.firstString("SELECT COUNT(*) FROM dbo_ProductAssignment WHERE ProductId=?", productId)!!.toInt()

    /** Towary powiązane z towarem productId: pary (ProductId, nazwa). */
    fun getRelatedProducts(productId: Int): List<Pair<Int, String>> =
        db.rawQuery("SELECT p.ProductId, p.Name FROM dbo_ProductAssignment a JOIN dbo_Product p ON p.ProductId=a.AssignedProductId WHERE a.ProductId=? ORDER BY p.Name",
            arrayOf("$productId")).use { c -> generateSequence { if (c.moveToNext()) Pair(c.getInt(0), c.getString(1)) else null }.toList() }

    /**
     * MIN returns the lowest assigned id: assignments to 3 and 1 give 1. When there is no
     * assignment, -1 is returned.
     */
    fun getFirstRelationProductIdForProduct(productId: Int): Int =
        db.firstString("SELECT MIN(AssignedProductId) FROM dbo_ProductAssignment WHERE ProductId=?", productId)?.toInt() ?: -1
}
