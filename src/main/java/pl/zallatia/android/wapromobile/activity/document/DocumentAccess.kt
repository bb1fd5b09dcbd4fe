/*
 * Decides by program variant whether documents of a type may be created or edited. It returns the
 * answer and, on refusal, appends a reason for the user to the given buffer.
 */
package pl.zallatia.android.wapromobile.activity.document

import pl.zallatia.android.wapromobile.ApplicationVariant
import pl.zallatia.android.wapromobile.Variant
import pl.zallatia.android.wapromobile.entity.document.DocumentType

/**
 * Rodzaje dokumentów, z którymi pracuje wariant programu.
 */
object DocumentAccess {
    @JvmStatic
    fun canCreateNewDocument(type: Int, buffer: StringBuffer): Boolean {
        val documentType = DocumentType.getType(type)
        // Storekeeper allows warehouse types plus invoices, receipts and both kinds of order.
        // Trader allows trade, order and Wz types. Any other variant allows only REM.
        val allowed = when (Variant.getVariant()) {
            ApplicationVariant.MobileStorekeeper -> documentType.isWarehouse || documentType == DocumentType.Faktura
                    || documentType == DocumentType.Paragon || documentType == DocumentType.ZamowienieOdb || documentType == DocumentType.ZamowienieDost
            ApplicationVariant.MobileTrader -> documentType.isTrade || documentType.isOrder || documentType == DocumentType.Wz
            else -> documentType == DocumentType.REM
        }
        if (!allowed) buffer.append("Dokument rodzaju ").append(documentType.symbol).append(" nie jest dostępny w tej wersji programu.")
        return allowed
    }
}
