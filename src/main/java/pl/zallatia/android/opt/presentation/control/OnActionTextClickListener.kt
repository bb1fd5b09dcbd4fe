package pl.zallatia.android.opt.presentation.control

/**
 * Dotknięcie tekstu akcji wiersza pozycji (position) z towarem productId.
 */
fun interface OnActionTextClickListener {
    fun onActionTextClick(sourcePosition: Int, sourceProductId: Int)
}
