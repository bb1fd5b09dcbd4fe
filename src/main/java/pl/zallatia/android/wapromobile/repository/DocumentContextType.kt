package pl.zallatia.android.wapromobile.repository

/**
 * Kontekst odczytu dokumentu: zamówienia w kontekście handlowym czytane są jako dokumenty handlowe.
 */
enum class DocumentContextType(val value: Int) {
    WarehouseDocument(0), TradeDocument(1);

    companion object {
        @JvmStatic
        fun getDocumentContext(value: Int) = values().firstOrNull { it.value == value } ?: WarehouseDocument
    }
}

enum class RepositoryType(val value: Int) {
    WarehouseDocumentList(1)
}
