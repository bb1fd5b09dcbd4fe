package pl.zallatia.android.wapromobile.barcodescanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Czytnik przekazujący kod w intencji rozgłoszeniowej: kod jest w dodatku o nazwie ustawionej przez setExtraString.
 */
class BarcodeBroadcastReceiver(private val listener: OnBarcodeScannedListener) : BroadcastReceiver() {
    private var extraString = ""

    fun setExtraString(extraString: String) {
        this.extraString = extraString
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra(extraString)?.let { listener.onBarcodeScanned(it) }
    }
}
