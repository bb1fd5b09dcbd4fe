package pl.zallatia.android.wapromobile.activity

/**
 * Okna aplikacji: value to klucz danych okna w WaproMobileApplication, activityClass to okno, które otwiera
 * (null: okno spoza tej części programu).
 */
enum class WindowType(val value: Int, val activityClass: String?) {
    WarehouseDocument(1, "activity.document.WarehouseDocumentListActivity"),
    DocumentEdit(2, "activity.document.DocumentEditActivity"),
    DocumentCard(3, "activity.document.DocumentCardActivity"),
    DocumentError(4, "activity.document.DocumentErrorActivity"),
    ContainerDialog(5, "activity.common.ContainerDialogActivity"),
    AssignmentList(6, "activity.product.AssignmentListActivity"),
    Replication(7, "activity.common.ReplicationActivity"),
    ProductsList(8, null)
}

/**
 * Kody żądań okien otwieranych jako kroki kreatora.
 */
enum class FakeStepType(val value: Int) {
    DOCUMENT_SUMMARY(200), CUSTOMER_CONTACT(201), ROUTE_CONTACT(202)
}
