package pl.zallatia.android.wapromobile.entity.product

import java.math.BigDecimal

/**
 * Towar z kartoteki; locationTreePathIds to ścieżka lokalizacji, np. "0\12\34".
 */
class Product(var productId: Int?, var name: String?, var barcode: String?, var loyalPointsCost: Int?,
              var locationTreePathIds: String?, var priceNet: BigDecimal, var priceGross: BigDecimal)
