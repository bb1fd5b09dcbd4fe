/*
 * Writes loyalty redemption rows in dbo_LoyaltyRedemption. It adds new rows, moves an existing row
 * from a source document position to a new one, and removes all rows of a document. It always
 * opens the database through database(null).
 */
package pl.zallatia.android.wapromobile.repository.loyalty

import android.content.ContentValues
import pl.zallatia.android.wapromobile.entity.loyalty.LoyaltyRedemption
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.repository.putDate

class LoyaltyRedemptionRepository {
    private val db = database(null)

    /**
     * Removes every redemption of the document, whatever position it belongs to.
     */
    fun deleteByDocumentId(documentId: Int) {
        db.delete("dbo_LoyaltyRedemption", "DocumentId=?", arrayOf("$documentId"))
    }

    /**
     * Przenosi istniejący rozchód (sourceDocumentId, sourceDetailId) na pozycję tego dokumentu; true, gdy taki rozchód był.
     */
    fun reassignDocument(sourceDocumentId: Int, sourceDetailId: Int, documentId: Int, documentDetailId: Int?, documentNumber: String?): Boolean =
        db.update("dbo_LoyaltyRedemption", ContentValues().apply {
            // Only these three link columns are overwritten. Customer, product, points and money
            // keep their recorded values, so the redemption is moved, not copied.
            put("DocumentId", documentId)
            put("DocumentDetailId", documentDetailId)
            put("DocumentNumber", documentNumber)
        }, "DocumentId=? AND DocumentDetailId=?", arrayOf("$sourceDocumentId", "$sourceDetailId")) > 0

    fun add(redemption: LoyaltyRedemption) {
        db.insertOrThrow("dbo_LoyaltyRedemption", null, ContentValues().apply {
            put("CustomerId", redemption.customerId)
            put("DocumentId", redemption.documentId)
            put("DocumentDetailId", redemption.documentDetailId)
            put("ProductId", redemption.productId)
            put("UserId", redemption.userId)
            putDate("DocumentDate", redemption.documentDate)
            put("DocumentNumber", redemption.documentNumber)
            // Both deltas are stored through toPlainString, so a value like 1E+1 is written as
            // "10".
            put("PointsDelta", redemption.pointsDelta.toPlainString())
            put("MoneyDelta", redemption.moneyDelta.toPlainString())
            put("Description", redemption.description)
        })
    }
}
