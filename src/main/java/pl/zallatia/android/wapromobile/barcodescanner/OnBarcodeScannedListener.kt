/*
 * Callback for a scanned code; a lambda can implement it.
 */
package pl.zallatia.android.wapromobile.barcodescanner

fun interface OnBarcodeScannedListener {
    fun onBarcodeScanned(barcode: String)
}
