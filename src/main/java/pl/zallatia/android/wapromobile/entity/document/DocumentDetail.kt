/*
 * Holds one document line: a warehouse product, the typed quantity, that quantity in base units
 * and net and gross prices. Setting userQuantityText recomputes quantity and baseQuantity through
 * conversionRate. initialize takes prices from the product card, copy clones the line for another
 * document, and DocumentDetailFactory builds a line from a product unique id.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import java.math.BigDecimal
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.product.Product
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse

/**
 * Pozycja dokumentu: towar w magazynie, ilość (baseQuantity w jednostce podstawowej) i ceny.
 */
class DocumentDetail(var productWarehouse: ProductWarehouse?) : BasePersistanceEntityElement(Entity(EntityType.DocumentDetail.value)) {
    var documentDetailId: Int? = null
    var quantity: BigDecimal = BigDecimal.ZERO
    var baseQuantity: BigDecimal? = null
    /**
     * Set this before userQuantityText, since baseQuantity is recomputed only when the text is
     * set; rate 4 with text "2,5" gives baseQuantity 10.0.
     */
    var conversionRate: BigDecimal = BigDecimal.ONE
    var priceNet: BigDecimal = BigDecimal.ZERO
    var priceGross: BigDecimal = BigDecimal.ZERO
    var paidWithPoints = false
    var locationName: String? = null
    /**
     * Both loyalty source ids are set only through setSourceLoyaltyRedemptionInfo.
     */
    var sourceLoyaltyRedemptionDocumentId: Int? = null
        private set
    var sourceLoyaltyRedemptionDetailId: Int? = null
        private set

    val productOpt: Product? get() = productWarehouse?.product

    /**
     * Ilość wpisana przez użytkownika; "1,5" i "1.5" ustawiają ilość 1.5, tekst niebędący liczbą rzuca wyjątek.
     */
    var userQuantityText: String? = null
        get() = field ?: quantity.stripTrailingZeros().toPlainString()
        set(value) {
            // The text is parsed first, so null or non-numeric text throws before the field,
            // quantity or baseQuantity change.
            val parsed = BigDecimal(value!!.trim().replace(',', '.'))
            field = value
            quantity = parsed
            baseQuantity = parsed.multiply(conversionRate)
        }

    fun setSourceLoyaltyRedemptionInfo(documentId: Int?, detailId: Int?) {
        sourceLoyaltyRedemptionDocumentId = documentId
        sourceLoyaltyRedemptionDetailId = detailId
    }

    /** Ceny pozycji z kartoteki towaru. */
    fun initialize(document: Document, date: Date, isNew: Boolean) {
        // Without a productWarehouse or product, the prices stay unchanged.
        val product = productOpt ?: return
        priceNet = product.priceNet
        priceGross = product.priceGross
    }

    /** Kopia pozycji dla innego dokumentu (bez identyfikatora). */
    fun copy() = DocumentDetail(productWarehouse).also {
        // The clone shares the same ProductWarehouse object and gets no documentDetailId, typed
        // text or loyalty ids, so its text falls back to quantity.
        it.quantity = quantity; it.baseQuantity = baseQuantity; it.conversionRate = conversionRate
        it.priceNet = priceNet; it.priceGross = priceGross; it.paidWithPoints = paidWithPoints; it.locationName = locationName
    }
}

class DocumentDetailFactory {
    /**
     * Returns null when no ProductWarehouse has that unique id.
     */
    fun createDocumentDetail(documentType: Int, productUniqueId: Int, unit: String?): DocumentDetail? =
        ProductWarehouse.find(productUniqueId)?.let { DocumentDetail(it) }
}
