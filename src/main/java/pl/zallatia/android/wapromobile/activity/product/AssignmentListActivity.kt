/*
 * Lists the products related to the product whose id is PrId in containerData. When
 * ChooseAssignmentMode is true, tapping one closes the window and returns its id together with the
 * source id; otherwise taps do nothing.
 */
package pl.zallatia.android.wapromobile.activity.product

import ZallaTia.Common.Entity.Entity
import android.content.Intent
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.ListWindowActivity
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.product.ProductRepository

/**
 * Towary powiązane z towarem PrId; w trybie wyboru dotknięty towar wraca jako SelectedProductId.
 */
class AssignmentListActivity : ListWindowActivity(WindowType.AssignmentList) {
    private val entity = Entity(EntityType.ProductAssignment.value)
    private val sourceProductId get() = containerData.getValue(entity, "PrId") as Int
    /**
     * Filled by items(). onItem reads it by position, so items must have run first.
     */
    private lateinit var products: List<Pair<Int, String>>

    override fun items(): List<String> {
        setWindowTitle("Towary powiązane")
        products = ProductRepository(null).getRelatedProducts(sourceProductId)
        return products.map { it.second }
    }

    override fun onItem(position: Int) {
        // Only the Boolean true enables choosing; a missing value or any other value ignores the
        // tap.
        if (containerData.getValue(entity, "ChooseAssignmentMode") != true) return
        setResult(RESULT_OK, Intent().putExtra("SelectedProductId", products[position].first).putExtra("SourceProductId", sourceProductId))
        finish()
    }
}
