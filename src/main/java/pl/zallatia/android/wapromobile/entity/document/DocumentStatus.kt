package pl.zallatia.android.wapromobile.entity.document

/**
 * Statusy dokumentu; kod value zapisywany jest w kolumnie Status.
 */
enum class DocumentStatus(val value: Int) {
    KNew(0), KRVerified(1), KReceivedForEdit(2), KIncorrect(3), KApproved(4), KConfirmedInKSeF(5), KSentToKSeF(6);

    companion object {
        @JvmStatic
        fun getType(value: Int): DocumentStatus? = values().firstOrNull { it.value == value }
    }
}
