/*
 * Lets the user pick a new document type from the list stored in this window's data, then hands
 * the choice, the header-only flag, related documents and the customer to the edit window and
 * closes itself.
 */
package pl.zallatia.android.wapromobile.activity.common

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.entity.EntityType

/**
 * Wybór rodzaju nowego dokumentu spośród par [kod, nazwa] z "DocumentType"; wybrany otwiera okno edycji.
 */
class ContainerDialogActivity : ListWindowActivity(WindowType.ContainerDialog) {
    private val typeEntity = Entity(EntityType.DocumentType.value)

    @Suppress("UNCHECKED_CAST")
    private val types get() = containerData.getValue(typeEntity, "DocumentType") as List<Array<String>>

    override fun items(): List<String> {
        setWindowTitle("Wybierz rodzaj dokumentu")
        return types.map { it[1] }
    }

    override fun onItem(position: Int) {
        val create = Entity(EntityType.DocumentCreate.value)
        val customer = Entity(EntityType.Customer.value)
        val data = EntityData()
        data.setValue(create, "DocumentCreate", types[position])
        // A missing OnlyHeader becomes false, so the editor shows all of its steps.
        data.setValue(create, "OnlyHeader", containerData.getValue(typeEntity, "OnlyHeader") ?: false)
        data.setValue(create, "RelatedDocumentsList", containerData.getValue(typeEntity, "RelatedDocumentsList"))
        data.setValue(customer, "CustomerId", containerData.getValue(customer, "CustomerId"))
        app.addContainerData(WindowType.DocumentEdit.value, data)
        app.startActivity(WindowType.DocumentEdit)
        // Finishing removes the picker, so going back from the editor does not return to it.
        finish()
    }
}
