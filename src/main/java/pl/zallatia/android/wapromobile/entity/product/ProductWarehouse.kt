/*
 * Links a product to its warehouse record, identified by uniqueId, and looks such records up by
 * that id.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.product.ProductRepository

/**
 * Towar w magazynie (uniqueId).
 */
class ProductWarehouse(var uniqueId: Int?, var product: Product?)
    : BasePersistanceEntityElement(Entity(EntityType.ProductWarehouse.value)) {

    /**
     * Null when no product is attached.
     */
    val productId: Int? get() = product?.productId

    companion object {
        /**
         * Looks up by the ProductUniqueId column with a null database argument and casts the
         * result, returning null when nothing is found.
         */
        @JvmStatic
        fun find(productUniqueId: Int): ProductWarehouse? =
            ProductRepository(null).find(EntityIdentity("ProductUniqueId", productUniqueId)) as ProductWarehouse?
    }
}
