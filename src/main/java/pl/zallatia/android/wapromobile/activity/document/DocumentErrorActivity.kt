/*
 * Shows the error lines stored for one document, identified by the DocumentId and Type values kept
 * in containerData under the Document entity.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.ListWindowActivity
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository

/**
 * Błędy dokumentu zapisane przez system centralny.
 */
class DocumentErrorActivity : ListWindowActivity(WindowType.DocumentError) {
    override fun items(): List<String> {
        setWindowTitle(getString(R.string.MenuDocumentErrorsLabel))
        val document = Entity(EntityType.Document.value)
        // DocumentId must be present as an Int. A missing Type falls back to InvalidDocType.
        return DocumentErrorRepository(null).getDocumentListError(containerData.getValue(document, "DocumentId") as Int,
            DocumentType.getType(containerData.getValue(document, "Type") as Int? ?: DocumentType.InvalidDocType.value))
    }
}
