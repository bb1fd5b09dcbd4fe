package pl.zallatia.android.wapromobile.activity

import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.TriggerStateChangeEvent

/**
 * Okno edycji: podtytuł paska i czytnik Honeywell AIDC (okno, które go używa, uruchamia go w activeHoneywellReader).
 */
open class BaseEditActivity : BaseActivity() {

    fun setSubtitle(subtitle: String?) {
        supportActionBar?.subtitle = subtitle
    }

    open fun activeHoneywellReader() {}

    /**
     * Ustawienia czytnika: odczytywane rodzaje kodów.
     */
    fun getHoneywellScannerProperties(): Map<String, Any> =
        listOf("EAN8", "EAN13", "UPCA", "CODE39", "CODE128", "QR", "DATAMATRIX").associateWith { true }

    open fun onFailureEvent(event: BarcodeFailureEvent) {}

    open fun onTriggerEvent(event: TriggerStateChangeEvent) {}
}
