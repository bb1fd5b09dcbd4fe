package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.product.ProductRepository

/**
 * Towar w magazynie (uniqueId) ze stanem.
 */
class ProductWarehouse(var uniqueId: Int?, var warehouseId: Int?, var stock: BigDecimal, var product: Product?)
    : BasePersistanceEntityElement(Entity(EntityType.ProductWarehouse.value)) {

    val productId: Int? get() = product?.productId

    val barcode: String? get() = product?.barcode

    companion object {
        @JvmStatic
        fun find(productUniqueId: Int): ProductWarehouse? =
            ProductRepository(null).find(EntityIdentity("ProductUniqueId", productUniqueId)) as ProductWarehouse?
    }
}
