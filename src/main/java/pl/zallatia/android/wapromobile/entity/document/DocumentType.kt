/*
 * Maps stored document type codes to their number symbols and groups them into trade, warehouse
 * and order kinds.
 */
package pl.zallatia.android.wapromobile.entity.document

/**
 * Rodzaje dokumentów; kod value zapisywany jest w kolumnie Type, symbol rozpoczyna numer dokumentu.
 */
enum class DocumentType(val value: Int, val symbol: String = "") {
    Faktura(1, "FV"), Paragon(2, "PA"), Su(3, "SU"),
    Wz(10, "WZ"), RW(11, "RW"), PW(12, "PW"), PZ(13, "PZ"), Mw(14, "MW"), MP(15, "MP"), RO(16, "RO"), REM(17, "REM"),
    ZamowienieOdb(20, "ZO"), ZamowienieDost(21, "ZD"), Offer(22, "OF"),
    /**
     * Fallback for unknown codes, with an empty symbol.
     */
    InvalidDocType(99);

    val isTrade: Boolean get() = this == Faktura || this == Paragon || this == Su
    /**
     * This is a range check, so any code from 10 to 17 counts as warehouse.
     */
    val isWarehouse: Boolean get() = value in 10..17
    val isOrder: Boolean get() = this == ZamowienieOdb || this == ZamowienieDost || this == Offer

    companion object {
        /**
         * An unknown code such as 5 yields InvalidDocType, never null.
         */
        @JvmStatic
        fun getType(value: Int): DocumentType = values().firstOrNull { it.value == value } ?: InvalidDocType
    }
}
