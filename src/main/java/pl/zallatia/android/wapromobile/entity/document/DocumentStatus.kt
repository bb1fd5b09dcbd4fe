package pl.zallatia.android.wapromobile.entity.document

import pl.zallatia.android.wapromobile.R

/**
 * Statusy dokumentu; kod value zapisywany jest w kolumnie Status, textId to opis statusu.
 */
enum class DocumentStatus(val value: Int, val textId: Int) {
    KNew(0, R.string.Nowy), KRVerified(1, R.string.WerifyStatusTxt), KReceivedForEdit(2, R.string.StatusOdebranyDoEdycji),
    KIncorrect(3, R.string.StatusBledny), KApproved(4, R.string.StatusZatwierdzony), KConfirmedInKSeF(5, R.string.StatusPotwierdzonyKSeF),
    KSentToKSeF(6, R.string.StatusWyslanyKSeF);

    companion object {
        @JvmStatic
        fun getType(value: Int): DocumentStatus? = values().firstOrNull { it.value == value }
    }
}
