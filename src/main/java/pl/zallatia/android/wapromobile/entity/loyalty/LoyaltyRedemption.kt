package pl.zallatia.android.wapromobile.entity.loyalty

import java.math.BigDecimal
import java.util.Date

/**
 * Rozchód punktów lojalnościowych za pozycję dokumentu (pointsDelta ujemne).
 */
class LoyaltyRedemption(val redemptionId: Int, val customerId: Int, val documentId: Int, val documentDetailId: Int?,
                        val productId: Int, val userId: Int, val documentDate: Date?, val documentNumber: String?,
                        val pointsDelta: BigDecimal, val moneyDelta: BigDecimal, val description: String)
