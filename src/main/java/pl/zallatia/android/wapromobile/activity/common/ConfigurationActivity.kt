package pl.zallatia.android.wapromobile.activity.common

/**
 * Ustawienia skanowania wspólne dla okien; SingleScan = 1, gdy okno czeka na jeden kod (np. przypisania).
 */
object ConfigurationActivity {
    @JvmField
    var SingleScan = 0
}
