package pl.zallatia.android.wapromobile.barcodescanner

import android.content.Context

/**
 * Rodzaj czytnika kodów z ustawień aplikacji (UseReader, domyślnie 0; -6 = czytnik Honeywell AIDC).
 */
class BarcodeScannerConfiguration(context: Context) {
    private val preferences = context.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE)

    fun getUseReader(): Int = preferences.getInt("UseReader", 0)
}
