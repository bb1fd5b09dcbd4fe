package pl.zallatia.android.wapromobile.repository.report

/**
 * Stan zamówienia raportu z serwera.
 */
enum class RepRequestStatus(val value: Int) {
    KNotRequested(0), KRequested(1), KReceived(2)
}
