package pl.zallatia.android.wapromobile.entity.document

/**
 * Rodzaje dokumentów; kod value zapisywany jest w kolumnie Type.
 */
enum class DocumentType(val value: Int) {
    Faktura(1), Paragon(2), Su(3),
    Wz(10), RW(11), PW(12), PZ(13), Mw(14), MP(15), RO(16), REM(17),
    ZamowienieOdb(20), ZamowienieDost(21), Offer(22),
    InvalidDocType(99);

    companion object {
        @JvmStatic
        fun getType(value: Int): DocumentType = values().firstOrNull { it.value == value } ?: InvalidDocType
    }
}
