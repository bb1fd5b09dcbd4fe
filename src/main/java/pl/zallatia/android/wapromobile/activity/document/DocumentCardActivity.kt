/*
 * Lists a document for reading: its type, status and customer, then one line per detail with the
 * product name and quantity text, then the net and gross worth. The document is the first Document
 * element in containerData, and its number becomes the window title.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.ValueFormatter
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.ListWindowActivity
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.entity.document.DocumentType

/**
 * Karta dokumentu tylko do odczytu: nagłówek, pozycje i wartości; zamknięcie zwraca RESULT_OK.
 */
class DocumentCardActivity : ListWindowActivity(WindowType.DocumentCard) {
    override fun items(): List<String> {
        // The result is set while the list is built, so closing the window in any way reports
        // RESULT_OK.
        setResult(RESULT_OK)
        val document = containerData.getFirstElement(Entity(EntityType.Document.value)) as Document
        setWindowTitle(document.number)
        // A null status is read as 0. When getType finds no status, the status line stays empty.
        val status = DocumentStatus.getType(document.status ?: 0)
        return listOf(
            "Rodzaj: " + DocumentType.getType(document.type ?: DocumentType.InvalidDocType.value).symbol,
            "Status: " + (status?.let { getString(it.textId) } ?: ""),
            getString(R.string.DocFieldCustomerLabel) + ": " + (document.customer?.name ?: "")
        ) + document.documentDetailsList.map { "${it.productOpt?.name}: ${it.userQuantityText}" } + listOf(
            getString(R.string.TDNettoHeader) + ": " + ValueFormatter.getStringValue(document.worthNet.toDouble(), "C"),
            getString(R.string.TDBruttoHeader) + ": " + ValueFormatter.getStringValue(document.worthGross.toDouble(), "C"))
    }
}
