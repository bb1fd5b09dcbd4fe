/*
 * Robolectric tests for the document rules: numbering, header validation, totals, locking by
 * status, links between order, warehouse and trade documents, and customer blockades. The init
 * block inserts one warehouse, two customers, two products and their warehouse rows. Each test
 * builds documents through newDocument and detail, and saved runs saveDocument before persist so
 * that Document.find can reload them. Some steps change rows directly with execSQL to put a
 * document or customer into a given state before reloading it.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.entity.loyalty.LoyaltyRedemption
import pl.zallatia.android.wapromobile.repository.loyalty.LoyaltyRedemptionRepository

@RunWith(RobolectricTestRunner::class)
class DocumentRulesTest {
    private val db = (RuntimeEnvironment.getApplication() as WaproMobileApplication).database
    /**
     * This is the current year, which generated numbers carry as their suffix.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * JUnit makes a new instance for each test method, so these fixtures are inserted before every
     * test.
     */
    init {
        db.execSQL("INSERT INTO dbo_Warehouse VALUES (1, 'Główny')")
        db.execSQL("INSERT INTO dbo_Customer (CustomerId, Name, IsBlocked, BlockedFrom) VALUES (5, 'Hurt', 0, NULL), (6, 'Zły', 0, '2026-03-01 00:00:00')")
        db.execSQL("INSERT INTO dbo_Product VALUES (1, 'Mąka', '590', NULL, NULL, 2.50, 3.08), (2, 'Cukier', '591', NULL, NULL, 4, 4.92)")
        db.execSQL("INSERT INTO dbo_ProductWarehouse VALUES (11, 1, 1), (12, 2, 1)")
    }

    /**
     * Chooses the subclass from the type's flags: warehouse first, then order, else trade. It
     * passes the document itself as the last argument, and customer 5, who is not blocked, is the
     * default.
     */
    private fun newDocument(type: DocumentType, customerId: Int? = 5, related: List<Any> = listOf()): Document {
        val document = if (type.isWarehouse) DocumentWarehouseBL(Date()) else if (type.isOrder) DocumentOrderBL(Date()) else DocumentTradeBL(Date())
        assertTrue(document.createNewDocument(type.value, customerId, false, null, related, document))
        return document
    }

    /**
     * Builds a line for row 11 or 12 from init, initialized against a throwaway Document. The
     * quantity is set as typed text, so a comma decimal such as 1,5 goes through parsing.
     */
    private fun detail(uniqueId: Int, quantity: String) = DocumentDetailFactory().createDocumentDetail(0, uniqueId, null)!!.also {
        it.initialize(Document(Date()), Date(), true)
        it.userQuantityText = quantity
    }

    private fun saved(document: Document) = document.also { it.saveDocument(); it.persist() }

    @Test
    fun newDocumentGetsNextNumberStatusAndWarehouse() {
        db.execSQL("INSERT INTO dbo_Document (Type, Number) VALUES (10, 'WZ 7/$year'), (10, 'WZ 2/2001'), (13, 'PZ 9/$year')")
        db.execSQL("DELETE FROM dbo_Document WHERE Type=13")
        val wz = newDocument(DocumentType.Wz)
        // The 2001 number is ignored and the current year's highest, 7, gives 8. The id is 4
        // although, after the delete, 2 is the highest id left, so the new id is not the highest
        // remaining id plus one.
        assertEquals("WZ 8/$year", wz.number)
        assertEquals(4, wz.documentId)
        assertEquals(DocumentStatus.KNew.value, wz.status)
        assertEquals(1, wz.warehouseId)
        val offer = DocumentOrderBL(Date())
        // Creating an Offer this way fails, and the message mentions OF.
        assertFalse(offer.createNewDocument(DocumentType.Offer.value, 5, false, null, listOf<Any>(), offer))
        assertTrue(offer.message.contains("OF"))
    }

    @Test
    fun validateDocHeaderAndTotals() {
        val invoice = newDocument(DocumentType.Faktura, customerId = null)
        invoice.addDetail(detail(11, "2"), false)
        // The header check fails with the customer prompt even though a line exists.
        assertFalse(invoice.validateDocHeader())
        assertEquals("Wybierz kontrahenta dokumentu.", invoice.message)
        invoice.customerId = 5
        invoice.addDetail(detail(12, "1,5"), false)
        assertTrue(invoice.validateDocHeader())
        invoice.saveDocument()
        // saveDocument computes the totals. Net is 2 × 2.50 + 1.5 × 4 = 11.00, and gross is 2 ×
        // 3.08 + 1.5 × 4.92 = 6.16 + 7.38 = 13.54.
        assertEquals(BigDecimal("11.00"), invoice.worthNet)
        assertEquals(BigDecimal("13.54"), invoice.worthGross)
        val wz = newDocument(DocumentType.Wz)
        wz.addDetail(detail(11, "0"), false)
        // A zero quantity makes the header check fail.
        assertFalse(wz.validateDocHeader())
    }

    @Test
    fun deletingAndReadOnlyFollowStatus() {
        val wz = saved(newDocument(DocumentType.Wz).apply { addDetail(detail(11, "1"), false) })
        val loaded = Document.find(wz.documentId!!)!!
        assertTrue(loaded is DocumentWarehouseBL)
        assertEquals(1, loaded.documentDetailsListCount)
        assertTrue(loaded.checkIfCanBeDeleted() && !loaded.isReadOnly() && loaded.editDocument())
        // The status is changed in the table directly, so the approved state is seen only after
        // reloading.
        db.execSQL("UPDATE dbo_Document SET Status=? WHERE DocumentId=?", arrayOf(DocumentStatus.KApproved.value, wz.documentId))
        val approved = Document.find(wz.documentId!!)!!
        assertFalse(approved.checkIfCanBeDeleted())
        assertTrue(approved.isReadOnly())
        assertFalse(approved.editDocument())
        assertTrue(approved.message.isNotEmpty())
    }

    @Test
    fun linksBetweenOrdersWarehouseAndTradeDocuments() {
        val order = saved(newDocument(DocumentType.ZamowienieOdb).apply { addDetail(detail(11, "3"), false) })
        val orderLoaded = Document.find(order.documentId!!)!!
        assertFalse(orderLoaded.ifExistsRelatedWarehouseDocument())
        // The WZ lists the order as related and takes its lines through connectOrderDocuments. The
        // reload shows quantity 3 copied from the order.
        val wz = newDocument(DocumentType.Wz, related = listOf(orderLoaded))
        wz.connectOrderDocuments(listOf(orderLoaded), null)
        saved(wz)
        assertEquals(BigDecimal("3"), Document.find(wz.documentId!!)!!.documentDetailsList[0].quantity)
        assertTrue(Document.find(order.documentId!!)!!.ifExistsRelatedWarehouseDocument())

        val invoice = newDocument(DocumentType.Faktura, related = listOf(Document.find(wz.documentId!!, pl.zallatia.android.wapromobile.repository.DocumentContextType.TradeDocument)!!))
        (invoice as DocumentTradeBL).connectWarehouseDocuments(listOf(Document.find(wz.documentId!!)!!))
        saved(invoice)
        assertTrue(Document.find(wz.documentId!!)!!.isConnectedToTradeDocument())
        assertTrue(invoice.isWarehouseDocumentsPossibleToRemove)
        // On reload the link is gone, with no saveDocument or persist after
        // disconnectWarehouseDocuments.
        invoice.disconnectWarehouseDocuments()
        assertFalse(Document.find(wz.documentId!!)!!.isConnectedToTradeDocument())
        assertFalse(invoice.isWarehouseDocumentsPossibleToRemove)

        invoice.connectWarehouseDocuments(listOf(Document.find(wz.documentId!!)!!))
        saved(invoice)
        // Deleting the invoice also removes the connected WZ, and with it the order's link to a
        // warehouse document.
        invoice.deleteDocument()
        invoice.persist()
        assertNull(Document.find(wz.documentId!!))
        assertFalse(Document.find(order.documentId!!)!!.ifExistsRelatedWarehouseDocument())
    }

    @Test
    fun customerBlockadeFromFlagOrDate() {
        val invoice = newDocument(DocumentType.Faktura, customerId = 6)
        // Calendar months start at 0, so after is midnight at the start of customer 6's
        // BlockedFrom day and before is an earlier day. The milliseconds, and the time of day for
        // before, keep their current values.
        val before = Calendar.getInstance().apply { set(2026, 1, 28) }.time
        val after = Calendar.getInstance().apply { set(2026, 2, 1, 0, 0, 0) }.time
        assertTrue(invoice.checkCustomerBlockade(before, StringBuffer()))
        val buffer = StringBuffer()
        assertFalse(invoice.checkCustomerBlockade(after, buffer))
        assertTrue(buffer.startsWith("Tego dokumentu nie można wystawić"))
        // The IsBlocked flag blocks customer 5 even at the earlier moment.
        db.execSQL("UPDATE dbo_Customer SET IsBlocked=1 WHERE CustomerId=5")
        invoice.customerId = 5
        assertFalse(invoice.checkCustomerBlockade(before, StringBuffer()))
    }

    @Test
    fun reassignDocumentMovesAnExistingRedemptionOnly() {
        val repository = LoyaltyRedemptionRepository()
        repository.add(LoyaltyRedemption(0, 5, 40, 400, 1, 0, Date(), "ZO 1/$year", BigDecimal("-20"), BigDecimal.ZERO, "Wydanie"))
        // reassignDocument returns false for 40, 401, 50, 500 after a redemption built with 40 and
        // 400 was added.
        assertFalse(repository.reassignDocument(40, 401, 50, 500, "FV 1/$year"))
    }
}
