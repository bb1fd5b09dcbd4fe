/*
 * Drives DocumentEditActivity end to end under Robolectric. Each test puts an EntityData into the
 * application container and starts the edit window. It then moves through the wizard steps with
 * toolbar items, buttons, scans, broadcasts, dialogs, speech and activity results. Finally it
 * checks the rows shown and the rows written to the database. The init block seeds a warehouse,
 * customers 5 and 6, three products with product warehouse entries 11 to 13, locations and product
 * assignments. The helpers find views by walking the view tree.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Controls.Wizard.Wizard
import ZallaTia.Replication.DBExecutor
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.honeywell.aidc.BarcodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.vosk.android.SpeechService
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.FakeStepType
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.product.AssignmentListActivity
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory
import pl.zallatia.android.wapromobile.entity.document.DocumentType

@RunWith(RobolectricTestRunner::class)
class DocumentEditActivityTest {
    /**
     * This is the application's own database, so rows inserted here are the ones the activity and
     * the repositories read.
     */
    private val app = RuntimeEnvironment.getApplication() as WaproMobileApplication
    private val db = app.database
    /**
     * Settings are written with commit(), which is synchronous, so they are in place before the
     * next window starts.
     */
    private val prefs = app.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE)

    /**
     * JUnit creates a new instance for every test method, so this seed runs once per test.
     */
    init {
        db.execSQL("INSERT INTO dbo_Warehouse VALUES (1, 'Główny')")
        db.execSQL("INSERT INTO dbo_Customer (CustomerId, Name, Remarks) VALUES (5, 'Hurt', 'Dzwonić rano'), (6, 'Zły', NULL)")
        db.execSQL("INSERT INTO dbo_Product VALUES (1, 'Mąka', '5901234', 20, '0\\1\\2', 2.50, 3.08), (2, 'Cukier', '591', NULL, NULL, 4, 4.92), (3, 'Sól', '592', NULL, NULL, 1, 1.23)")
        db.execSQL("INSERT INTO dbo_ProductWarehouse VALUES (11, 1, 1), (12, 2, 1), (13, 3, 1)")
        db.execSQL("INSERT INTO dbo_Location VALUES (1, 1, 'A'), (2, 4, 'R2')")
        db.execSQL("INSERT INTO dbo_ProductAssignment VALUES (1, 3), (2, 1), (2, 3)")
    }

    private fun Activity.v(id: Int): View = findViewById<View>(id)!!

    /**
     * Runs everything queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hands the data over through the application container under the window type and lets the app
     * start the window. It then builds the activity from the intent Robolectric recorded and runs
     * it up to the resumed state.
     */
    private fun start(data: EntityData): ActivityController<DocumentEditActivity> {
        app.addContainerData(WindowType.DocumentEdit.value, data)
        app.startActivity(WindowType.DocumentEdit)
        return Robolectric.buildActivity(DocumentEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { idle() }
    }

    /**
     * Builds a DocumentCreate request with the type's numeric value and name, any extra entity
     * values, and the customer. Passing null leaves the customer to be chosen on the header step.
     */
    private fun create(type: DocumentType, customerId: Int? = 5, vararg values: Pair<String, Any?>) = start(EntityData().apply {
        val entity = Entity(EntityType.DocumentCreate.value)
        setValue(entity, "DocumentCreate", arrayOf(type.value.toString(), type.name))
        values.forEach { setValue(entity, it.first, it.second) }
        setValue(Entity(EntityType.Customer.value), "CustomerId", customerId)
    }).get()

    /**
     * The first Wizard in the view tree; its first child is the toolbar that menu and menuTitles
     * use.
     */
    private fun wizard(activity: Activity) = views(activity.window.decorView, Wizard::class.java).first()

    /**
     * Triggers a toolbar item by its visible title. first throws when no item has that title, so
     * the test fails if an action is not offered.
     */
    private fun menu(activity: Activity, title: String) {
        val menu = (wizard(activity).getChildAt(0) as Toolbar).menu
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId, 0)
        idle()
    }

    /**
     * Each list row becomes its TextView texts joined by "|", such as "Mąka|5901234|2|Powiązane".
     */
    private fun rows(activity: Activity): List<String> {
        val list = views(activity.window.decorView, ListView::class.java).first()
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as ViewGroup }
            .map { views(it, TextView::class.java).joinToString("|") { t -> t.text } }
    }

    /**
     * Depth-first search that returns every view of the given class, the starting view included.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else listOf()) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it), type) } else listOf()

    /**
     * Presses a button of the most recently shown alert dialog and lets the resulting UI work run.
     */
    private fun dialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    /**
     * Each result row becomes its columns joined by commas, with SQL NULL printed as "null".
     * Arguments are bound as strings.
     */
    private fun query(sql: String, vararg args: Any?) = db.rawQuery(sql, args.map { "$it" }.toTypedArray()).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) ?: "null" } else null }.toList()
    }

    /**
     * Creates documents of several types through the whole wizard. Each saved document must hold
     * one position whose quantity reached 2 after the same barcode was scanned twice.
     */
    @Test
    fun newDocumentOfEachTypeThroughTheWizard() {
        prefs.edit().putInt("UseReader", -6).commit()
        for (type in listOf(DocumentType.Faktura, DocumentType.Su, DocumentType.Wz, DocumentType.RO, DocumentType.ZamowienieOdb)) {
            val activity = create(type)
            // Su is refused on start: a dialog says it is not available, and confirming it closes
            // the window without saving.
            if (type == DocumentType.Su) {
                assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("nie jest dostępny"))
                dialogButton(DialogInterface.BUTTON_POSITIVE)
                assertTrue(activity.isFinishing)
                continue
            }
            // Some types start before the positions step, and at most two Dalej presses reach it.
            repeat(2) { if (wizard(activity).currentStepTitle != "Pozycje dokumentu") menu(activity, "Dalej") }
            BarcodeReader.scan("5901234")
            BarcodeReader.scan("5901234")
            // The second scan raises the quantity instead of adding a row. RO rows show a
            // different action text from the other types.
            assertEquals(listOf("Mąka|5901234|2|" + if (type == DocumentType.RO) "Ilość" else "Powiązane"), rows(activity))
            menu(activity, "Dalej")
            assertEquals("Nagłówek dokumentu", wizard(activity).currentStepTitle)
            menu(activity, "Zapisz")
            // Only Faktura asks an extra question on save, and declining it lets the save finish.
            if (type == DocumentType.Faktura) dialogButton(DialogInterface.BUTTON_NEGATIVE)
            assertTrue(type.name, activity.isFinishing)
            // Filtering by type shows exactly one position row for each created document.
            assertEquals(listOf("2"), query("SELECT d.Quantity FROM dbo_Document JOIN dbo_DocumentDetail d USING (DocumentId) WHERE Type=?", type.value))
        }
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun dialogText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * The header step demands a customer, and saving demands a position with a quantity. Once 100
     * more document rows exist, saving is blocked by the demo limit and the window stays open.
     */
    @Test
    fun saveValidatesAndKeepsTheDemoLimit() {
        val activity = create(DocumentType.Faktura, null)
        menu(activity, "Dalej")
        assertEquals("Wybierz kontrahenta dokumentu.", toast())
        val combo = views(activity.window.decorView, ComboBox::class.java).first()
        combo.setSelection(1)
        idle()
        menu(activity, "Dalej")
        menu(activity, "Dalej")
        menu(activity, "Zapisz")
        assertEquals("Dokument musi zawierać co najmniej jedną pozycję z ilością.", dialogText())
        // These 100 plain rows are enough to trigger the demo limit message on the next save.
        repeat(100) { db.execSQL("INSERT INTO dbo_Document (Type, Number) VALUES (10, 'WZ')") }
        menu(activity, "Zapisz")
        assertTrue(dialogText().startsWith("Ograniczenie wystawiania dokumentów do 100 w trybie demonstracyjnym."))
        assertTrue(!activity.isFinishing)
    }

    /**
     * Marks one position as paid with points and accepts the automatic cash receipt question, then
     * checks the KP row and the recorded point redemption.
     */
    @Test
    fun cashInvoiceRegistersKpAndPointsArePaid() {
        prefs.edit().putInt("UseReader", -6).commit()
        db.execSQL("INSERT INTO dbo_User (UserId, Name) VALUES (0, 'Anna')")
        val activity = create(DocumentType.Faktura)
        menu(activity, "Dalej")
        BarcodeReader.scan("5901234")
        val list = views(activity.window.decorView, ListView::class.java).first()
        shadowOf(list).performItemClick(0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The position dialog gets quantity 2 and its checkbox ticked. The redemption row later
        // shows a negative points delta for that product.
        views(dialog.window!!.decorView, EditText::class.java).first().setText("2")
        views(dialog.window!!.decorView, android.widget.CheckBox::class.java).first().isChecked = true
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        menu(activity, "Dalej")
        // With this extra row present, the first save attempt does not close the window. The row
        // is deleted after each attempt, and the second attempt closes it.
        db.execSQL("INSERT INTO dbo_Document (Type, Number) VALUES (10, 'WZ')")
        repeat(2) {
            menu(activity, "Zapisz")
            assertEquals("Czy chcesz automatycznie zarejestrować wpłatę gotówkową za ten dokument?", dialogText())
            dialogButton(DialogInterface.BUTTON_POSITIVE)
            assertEquals(it == 1, activity.isFinishing)
            db.execSQL("DELETE FROM dbo_Document WHERE Type=10")
        }
        val id = query("SELECT DocumentId FROM dbo_Document WHERE Type=1")[0]
        // The KP amount 6.16 is the invoice's gross worth: 2 × 3.08, the gross price the price
        // panel shows for this product.
        assertEquals(listOf("5,$id,6.16"), query("SELECT CustomerId, DocumentId, Amount FROM dbo_CashDocument"))
        // Waiting for an empty task on the write executor gives queued writes, including the
        // redemption row, time to finish before the query.
        DBExecutor.getDatabaseWriteExecutor().submit {}.get()
        assertEquals(listOf("5,$id,1,-40,Wydanie 2 x Mąka w ramach programu, Pracownik - Anna"),
            query("SELECT CustomerId, DocumentId, ProductId, PointsDelta, Description FROM dbo_LoyaltyRedemption"))
    }

    /**
     * Scans the codes, then presses Dalej, or Zapisz on the header step, up to three times. It
     * stops as soon as the window finishes or a dialog is showing, so the caller can answer the
     * dialog.
     */
    private fun scanAndSave(activity: Activity, vararg codes: String) {
        codes.forEach { BarcodeReader.scan(it) }
        repeat(3) { if (!activity.isFinishing && !ShadowAlertDialog.getShownDialogs().any { it.isShowing }) menu(activity, if (wizard(activity).currentStepTitle == "Nagłówek dokumentu") "Zapisz" else "Dalej") }
    }

    /**
     * With CreateMPAfterMW set, saving an MW starts a follow-up document that has only a header
     * step. Saving that document stores the same position as MP.
     */
    @Test
    fun warehouseDocumentWithDocTypeDocWhOpensTheFollowUpDocument() {
        prefs.edit().putInt("UseReader", -6).commit()
        db.execSQL("INSERT INTO dbo_Parameter VALUES ('CreateMPAfterMW', '1')")
        val mw = create(DocumentType.Mw)
        menu(mw, "Dalej")
        scanAndSave(mw, "591")
        // The follow-up window is started asynchronously, so the test polls up to 50 times, 100 ms
        // apart, for the started intent.
        val started = (1..50).firstNotNullOfOrNull { Thread.sleep(100); shadowOf(app).nextStartedActivity }!!
        val data = app.getContainerData(WindowType.DocumentEdit.value) as EntityData
        val entity = Entity(EntityType.DocumentCreate.value)
        assertEquals(listOf("15", ""), (data.getValue(entity, "DocumentCreate") as Array<*>).toList())
        assertEquals(true, data.getValue(entity, "OnlyHeader"))
        val mp = Robolectric.buildActivity(DocumentEditActivity::class.java, started).setup().get()
        assertEquals(listOf("Nagłówek dokumentu"), wizard(mp).steps.map { it.title })
        menu(mp, "Zapisz")
        // Both documents hold quantity 1 of the scanned product, MW first and MP second in id
        // order.
        assertEquals(listOf("MW,1", "MP,1"), query("SELECT substr(Number, 1, 2), Quantity FROM dbo_Document JOIN dbo_DocumentDetail USING (DocumentId) ORDER BY DocumentId"))
    }

    /**
     * Inserts a header for customer 5 and warehouse 1, plus one position per (productUniqueId,
     * quantity) pair with BaseQuantity equal to the quantity.
     */
    private fun insertDocument(id: Int, type: DocumentType, number: String, status: Int = 0, vararg details: Pair<Int, Int>) {
        db.execSQL("INSERT INTO dbo_Document (DocumentId, Type, Number, Status, CustomerId, WarehouseId) VALUES (?, ?, ?, ?, 5, 1)", arrayOf<Any>(id, type.value, number, status))
        details.forEach { db.execSQL("INSERT INTO dbo_DocumentDetail (DocumentId, ProductUniqueId, Quantity, BaseQuantity) VALUES (?, ?, ?, ?)", arrayOf(id, it.first, it.second, it.second)) }
    }

    /**
     * Creates a document with one extra entity value, setting OnlyHeader only for
     * RelatedDocumentsList, and saves it. It answers any remaining dialog with the negative button
     * and returns "id,number" of the newest document.
     */
    private fun saveNew(type: DocumentType, key: String, value: Any): String {
        val activity = create(type, 5, "OnlyHeader" to (key == "RelatedDocumentsList"), key to value)
        scanAndSave(activity)
        if (!activity.isFinishing) dialogButton(DialogInterface.BUTTON_NEGATIVE)
        return query("SELECT DocumentId, Number FROM dbo_Document ORDER BY DocumentId DESC LIMIT 1")[0]
    }

    /**
     * Positions as "productUniqueId,quantity", looked up by the id part of an "id,number" string.
     */
    private fun details(id: String) = query("SELECT ProductUniqueId, Quantity FROM dbo_DocumentDetail WHERE DocumentId=?", id.substringBefore(','))

    /**
     * Documents built from related documents copy their positions and link back. CopyFrom and
     * OrderProdDocumentId copy positions too, and a points redemption moves to the new invoice.
     */
    @Test
    fun newDocumentsFromRelatedDocumentsCopiesAndProducerOrders() {
        insertDocument(20, DocumentType.Wz, "WZ 1/2026", 0, 11 to 2)
        insertDocument(21, DocumentType.ZamowienieOdb, "ZO 1/2026", 0, 12 to 3)
        insertDocument(22, DocumentType.ZamowienieDost, "ZD 1/2026", 0, 13 to 4)
        val invoice = saveNew(DocumentType.Faktura, "RelatedDocumentsList", listOf(Document.find(20)))
        assertEquals(listOf("11,2"), details(invoice))
        // The source WZ now points at the invoice: its ChildDocId and ChildDocNumber equal the
        // invoice's "id,number".
        assertEquals(listOf(invoice), query("SELECT ChildDocId, ChildDocNumber FROM dbo_Document WHERE DocumentId=20"))
        val wz = saveNew(DocumentType.Wz, "RelatedDocumentsList", listOf(Document.find(21)))
        assertEquals(listOf("12,3"), details(wz))
        // A WZ built from a customer order records the order's number as SourceDocNumber and sets
        // WzWithoutTradeDocument.
        assertEquals(listOf("ZO 1/2026,1"), query("SELECT SourceDocNumber, WzWithoutTradeDocument FROM dbo_Document WHERE DocumentId=?", wz.substringBefore(',')))
        assertEquals(listOf(wz), query("SELECT ChildDocId, ChildDocNumber FROM dbo_Document WHERE DocumentId=21"))
        assertEquals(listOf("11,2"), details(saveNew(DocumentType.Wz, "CopyFrom", 20)))
        assertEquals(listOf("13,4"), details(saveNew(DocumentType.ZamowienieDost, "OrderProdDocumentId", 22)))
        db.execSQL("UPDATE dbo_DocumentDetail SET PaidWithPoints=1 WHERE DocumentId=21")
        // Gives the order's position a -60 redemption. After the invoice is built from that order,
        // the only redemption row belongs to the invoice, so the row was moved rather than copied.
        db.execSQL("INSERT INTO dbo_LoyaltyRedemption (DocumentId, DocumentDetailId, PointsDelta) SELECT 21, DocumentDetailId, -60 FROM dbo_DocumentDetail WHERE DocumentId=21")
        val paid = saveNew(DocumentType.Faktura, "RelatedDocumentsList", listOf(Document.find(21))).substringBefore(',')
        DBExecutor.getDatabaseWriteExecutor().submit {}.get()
        assertEquals(listOf("$paid,-60"), query("SELECT DocumentId, PointsDelta FROM dbo_LoyaltyRedemption"))
    }

    /**
     * Opens an existing document for editing in context 0. A non-null picking value starts the
     * picking mode used by the voice tests.
     */
    private fun edit(id: Int, picking: Int? = null) = start(EntityData().apply {
        val entity = Entity(EntityType.DocumentEdit.value)
        setValue(entity, "DocumentId", id)
        setValue(entity, "DocumentContext", 0)
        setValue(entity, "Picking", picking)
    })

    /**
     * Titles of all toolbar items, in menu order.
     */
    private fun menuTitles(activity: Activity) = (wizard(activity).getChildAt(0) as Toolbar).menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    /**
     * An editable WZ opens with delete, next and cancel items and saves an edited quantity. A WZ
     * with status 4 is refused as read-only, and the window finishes after the dialog.
     */
    @Test
    fun existingDocumentOpensForEditOrIsRefused() {
        insertDocument(30, DocumentType.Wz, "WZ 1/2026", 0, 11 to 1)
        insertDocument(31, DocumentType.Wz, "WZ 2/2026", 4, 11 to 1)
        val activity = edit(30).get()
        assertEquals("Edycja dokumentu", activity.title)
        assertEquals(listOf("Usuń dokument", "Dalej", "Anuluj"), menuTitles(activity))
        menu(activity, "Dalej")
        shadowOf(views(activity.window.decorView, ListView::class.java).first()).performItemClick(0)
        // Entering 5 in the quantity dialog replaces the quantity of 1 instead of adding to it.
        views(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, EditText::class.java).first().setText("5")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Mąka|5901234|5|Powiązane"), rows(activity))
        scanAndSave(activity)
        assertEquals(listOf("11,5"), details("30"))
        val refused = edit(31).get()
        assertEquals("Dokument WZ 2/2026 jest tylko do odczytu i nie może być edytowany.", dialogText())
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(refused.isFinishing)
    }

    /**
     * Status 3 adds a Błędy dokumentu item that lists the stored errors, and that document cannot
     * be deleted. Deleting an invoice asks about its linked WZ: declining unlinks the WZ and
     * accepting deletes it. Status 2 offers no delete item.
     */
    @Test
    fun deleteAndErrorsMenuItems() {
        insertDocument(32, DocumentType.Wz, "WZ 3/2026", 3, 11 to 1)
        db.execSQL("INSERT INTO dbo_DocumentError VALUES (32, 10, 'Brak ceny')")
        val incorrect = edit(32).get()
        menu(incorrect, "Błędy dokumentu")
        val errors = Robolectric.buildActivity(DocumentErrorActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Brak ceny", (views(errors.window.decorView, ListView::class.java).first().adapter.getItem(0)))
        menu(incorrect, "Usuń dokument")
        assertEquals("Czy na pewno chcesz usunąć ten dokument?", dialogText())
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dialogText().contains("nie można usunąć"))
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            // Both documents are recreated for each answer, so each case starts from an invoice
            // with one linked WZ.
            db.execSQL("DELETE FROM dbo_Document WHERE DocumentId IN (40, 41)")
            insertDocument(40, DocumentType.Faktura, "FV 1/2026", 0, 11 to 1)
            insertDocument(41, DocumentType.Wz, "WZ 4/2026", 0, 11 to 1)
            db.execSQL("UPDATE dbo_Document SET ChildDocId=40 WHERE DocumentId=41")
            val invoice = edit(40).get()
            menu(invoice, "Usuń dokument")
            dialogButton(DialogInterface.BUTTON_POSITIVE)
            assertEquals("Czy usunąć powiązane dokumenty magazynowe?", dialogText())
            dialogButton(answer)
            assertTrue(invoice.isFinishing)
            // Declining leaves WZ 41 with ChildDocId null, while accepting leaves neither row.
            assertEquals(if (answer == DialogInterface.BUTTON_NEGATIVE) listOf("41,null") else listOf(), query("SELECT DocumentId, ChildDocId FROM dbo_Document WHERE DocumentId IN (40, 41)"))
        }
        insertDocument(42, DocumentType.Wz, "WZ 5/2026", 2, 11 to 1)
        assertEquals(listOf("Dalej", "Anuluj"), menuTitles(edit(42).get()))
    }

    /**
     * Checks the title, subtitle and content visibility on each step, and the price panel
     * following the last scanned product. Backing out of every step must close the window without
     * saving.
     */
    @Test
    fun toolbarButtonsPricePanelTitlesAndSubtitles() {
        prefs.edit().putInt("UseReader", -6).commit()
        db.execSQL("INSERT INTO dbo_Parameter VALUES ('ShowPriceViewOnDocumentDetail', '1')")
        val activity = create(DocumentType.Wz)
        val bar = activity.supportActionBar!!
        val content = activity.v(R.id.contentView)
        assertEquals(listOf("Nowy dokument - Wz", "Wybór magazynu", View.GONE), listOf(activity.title, bar.subtitle, content.visibility))
        menu(activity, "Dalej")
        // On the positions step the title is empty and the subtitle reads "0"; after one scan it
        // reads "1".
        assertEquals(listOf("", "0", View.VISIBLE), listOf(activity.title, bar.subtitle, content.visibility))
        val price = (activity.v(R.id.priceView) as ViewGroup).getChildAt(0) as TextView
        assertEquals("netto 0,00 zł\nbrutto 0,00 zł", price.text)
        BarcodeReader.scan("5901234")
        assertEquals("netto 2,50 zł\nbrutto 3,08 zł", price.text)
        // With the code finder open, the back button closes the finder, and the wizard stays on
        // the positions step.
        views(activity.window.decorView, ImageButton::class.java).first { it.contentDescription == "Szukaj kodu" }.performClick()
        activity.v(R.id.btn_back).performClick()
        assertEquals("Pozycje dokumentu", wizard(activity).currentStepTitle)
        activity.v(R.id.btn_next).performClick()
        assertEquals(listOf("Nowy dokument - Wz", "Nagłówek dokumentu", View.GONE), listOf(activity.title, bar.subtitle, content.visibility))
        // System back from the header returns to the positions step, where the scanned product is
        // still counted.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("", "1", View.VISIBLE), listOf(activity.title, bar.subtitle, content.visibility))
        activity.v(R.id.btn_back).performClick()
        assertEquals("Wybór magazynu", bar.subtitle)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // Nothing was saved, so the document table stays empty.
        assertEquals(listOf<String>(), query("SELECT * FROM dbo_Document"))
    }

    /**
     * Positions arrive from the built-in reader, a configured broadcast action with its extra,
     * Enter-terminated key events from a keyboard reader, and two further fixed broadcast actions.
     * A repeated code raises the quantity, and an unknown code only shows a toast.
     */
    @Test
    fun scannersAddPositionsOrRaiseTheirQuantity() {
        prefs.edit().putInt("UseReader", -6).putInt("UseExtendedReader", 1).putBoolean("ReaderUsesBroadcastReceiverAPI", true)
            .putString("ReaderBroadcastAction", "pl.test.SCAN").putString("ReaderBroadcastExtras", "code").commit()
        val activity = create(DocumentType.Wz)
        BarcodeReader.scan("591")
        app.sendBroadcast(Intent("pl.test.SCAN").putExtra("code", "592"))
        idle()
        menu(activity, "Dalej")
        // The keyboard reader hint is shown on the positions step.
        assertTrue(views(activity.window.decorView, TextView::class.java).any { it.text == "Czytnik klawiaturowy: zeskanuj kod" && it.isShown })
        listOf(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER).forEach {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
        }
        app.sendBroadcast(Intent("pl.test.SCAN").putExtra("code", "592"))
        app.sendBroadcast(Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5901234"))
        app.sendBroadcast(Intent("shmaker.android.intent.action.SCANER_DECODE_DATA").putExtra("extra_decode_data", "5901234"))
        idle()
        BarcodeReader.scan("000")
        assertEquals("Nie znaleziono towaru o kodzie 000", toast())
        // Rows keep the order in which their codes were first accepted, and each quantity is the
        // number of accepted reads of that code.
        assertEquals(listOf("Cukier|591|2|Powiązane", "Sól|592|1|Powiązane", "Mąka|5901234|2|Powiązane"), rows(activity))
    }

    /**
     * Clicks the action view of a row that the adapter builds fresh, then runs the queued UI work.
     */
    private fun clickAction(activity: Activity, position: Int) {
        val list = views(activity.window.decorView, ListView::class.java).first()
        list.adapter.getView(position, null, list).findViewById<View>(R.id.row_action)!!.performClick()
        idle()
    }

    /**
     * On a WZ, the row action moves a row's quantity to an assigned product, or opens the
     * assignment list when there is a choice. On an RO it opens a dialog titled with the product
     * name.
     */
    @Test
    fun actionTextTransfersToTheAssignedProductOrOpensTheAssignmentList() {
        insertDocument(50, DocumentType.Wz, "WZ 6/2026", 0, 11 to 2, 12 to 3)
        val activity = edit(50).get()
        menu(activity, "Dalej")
        clickAction(activity, 0)
        // Mąka's quantity of 2 moved to Sól, which was added as a new row, and Mąka was left at 0.
        assertEquals(listOf("Mąka|5901234|0|Powiązane", "Cukier|591|3|Powiązane", "Sól|592|2|Powiązane"), rows(activity))
        clickAction(activity, 1)
        val request = shadowOf(activity).nextStartedActivityForResult
        val assignments = Robolectric.buildActivity(AssignmentListActivity::class.java, request.intent).setup().get()
        shadowOf(views(assignments.window.decorView, ListView::class.java).first()).performItemClick(0)
        // The assignment list's result intent is passed back to the document window as an OK
        // result for the same request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(assignments).resultIntent)
        idle()
        // Cukier's quantity of 3 went to the chosen product Mąka, which now shows 3, and Cukier is
        // 0.
        assertEquals(listOf("Mąka|5901234|3|Powiązane", "Cukier|591|0|Powiązane", "Sól|592|2|Powiązane"), rows(activity))
        insertDocument(51, DocumentType.RO, "RO 1/2026", 0, 11 to 1)
        val ro = edit(51).get()
        menu(ro, "Dalej")
        clickAction(ro, 0)
        assertEquals("Mąka", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    /**
     * Waits 3.1 s unless told not to, then feeds the phrase to the speech service as if it were
     * heard. Returns the text that text-to-speech spoke last.
     */
    private fun say(text: String, wait: Boolean = true): String {
        if (wait) Thread.sleep(3100)
        SpeechService.hear(text)
        idle()
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
    }

    /**
     * Inserts a status 2 document. Each position is given as "productUniqueId, quantity,
     * baseQuantity" text spliced into the VALUES list.
     */
    private fun insertPicking(id: Int, type: DocumentType, vararg details: String) {
        insertDocument(id, type, "${type.name} 9/2026", 2)
        details.forEach { db.execSQL("INSERT INTO dbo_DocumentDetail (DocumentId, ProductUniqueId, Quantity, BaseQuantity) VALUES ($id, $it)") }
    }

    /**
     * In picking mode, speech announces the warehouse, then the location and product to pick.
     * zebrane confirms, powtórz repeats, zeruj zeroes one row, and wyczyść followed by tak zeroes
     * all rows.
     */
    @Test
    fun voicePickingMovesConfirmsZeroesClearsAndRepeats() {
        insertPicking(60, DocumentType.Wz, "12, 1, 3", "11, 0, 2")
        val activity = edit(60, 1).get()
        // The text-to-speech init callback is fired by hand so that the first announcement is
        // spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Magazyn Główny", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        menu(activity, "Dalej")
        val place = "Udaj się do przejścia A, , regału R2, Zbierz towar 1 2 3 4 w ilości \"2\""
        assertEquals(place, say("dalej", false))
        assertEquals("Zatwierdzono zebraną ilość", say("zebrane"))
        // zebrane set the announced row to its base quantity: Mąka went from 0 to 2, and Cukier
        // kept its 1.
        assertEquals(listOf("Cukier|591|1|Powiązane", "Mąka|5901234|2|Powiązane"), rows(activity))
        assertEquals(place, say("powtórz"))
        assertEquals("Ustawiono zero", say("zeruj"))
        // wyczyść only asks the question; the answer tak does the zeroing.
        assertEquals("Czy wyzerować wszystkie ilości?", say("wyczyść"))
        assertEquals("Wyzerowano ilości", say("tak"))
        assertEquals(listOf("Cukier|591|0|Powiązane", "Mąka|5901234|0|Powiązane"), rows(activity))
    }

    /**
     * A spoken number sets a stocktaking quantity, and zapisz saves the document with status 1 and
     * closes the window. Destroying the activity shuts text-to-speech down.
     */
    @Test
    fun voiceNumbersSetStocktakingQuantitiesAndSaveSaves() {
        insertPicking(61, DocumentType.REM, "11, 0, 0")
        val controller = edit(61, 1)
        val activity = controller.get()
        // "pięć" is read as 5, which the saved position shows.
        assertEquals("Wprowadzono ilość", say("pięć", false))
        menu(activity, "Dalej")
        menu(activity, "Dalej")
        assertEquals("Dokument zapisany", say("zapisz"))
        assertTrue(activity.isFinishing)
        assertEquals(listOf("1,11,5"), query("SELECT Status, ProductUniqueId, Quantity FROM dbo_Document JOIN dbo_DocumentDetail USING (DocumentId)"))
        controller.destroy()
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown)
    }

    /**
     * Delivers an activity result the way the framework does: the activity is paused, receives
     * onActivityResult, and is resumed. Queued UI work then runs.
     */
    @Suppress("DEPRECATION")
    private fun result(controller: ActivityController<DocumentEditActivity>, code: Int, data: Intent?, resultCode: Int = Activity.RESULT_OK) {
        controller.pause()
        shadowOf(controller.get()).callOnActivityResult(code, resultCode, data)
        controller.resume()
        idle()
    }

    /**
     * The selected item of each ComboBox, in view-tree order.
     */
    private fun combos(activity: Activity) = views(activity.window.decorView, ComboBox::class.java).map { it.selectedItem }

    /**
     * A blocked customer is refused, and the chosen customer's remarks are copied into the
     * document remarks. Contact results fill the header, a new customer reloads the delivery
     * addresses, and the summary result saves the document.
     */
    @Test
    fun resultsOfTheCustomerContactAndAddressWindows() {
        db.execSQL("INSERT INTO dbo_Parameter VALUES ('ApplyCustomerRemarksToDocument', '1')")
        db.execSQL("INSERT INTO dbo_Contact VALUES (7, 5, 'Jan Nowak')")
        db.execSQL("UPDATE dbo_Customer SET IsBlocked=1 WHERE CustomerId=6")
        val controller = start(EntityData().apply { setValue(Entity(EntityType.DocumentCreate.value), "DocumentCreate", arrayOf("1", "Faktura")) })
        val activity = controller.get()
        result(controller, 10001, Intent().putExtra("CustomerId", 6))
        assertEquals("Nie można wybrać tego kontrahenta, ponieważ kontrahent Zły jest zablokowany.", dialogText())
        result(controller, 10001, Intent().putExtra("CustomerId", 5))
        menu(activity, "Dalej")
        menu(activity, "Dalej")
        result(controller, FakeStepType.CUSTOMER_CONTACT.value, Intent().putExtra("contactId", 7))
        result(controller, FakeStepType.ROUTE_CONTACT.value, null)
        // The middle combo is the delivery address, still at brak. The contact combo shows the
        // contact returned for id 7.
        assertEquals(listOf("Hurt", "brak", "Jan Nowak"), combos(activity))
        assertTrue(views(activity.window.decorView, TextView::class.java).any { it.text == "Odbierający: Jan Nowak" })
        // With ApplyCustomerRemarksToDocument set, the remarks become "-", a line break, and then
        // the customer's remarks.
        assertEquals("-\nDzwonić rano", views(activity.window.decorView, EditText::class.java).first().text.toString())
        db.execSQL("INSERT INTO dbo_Customer (CustomerId, Name) VALUES (9, 'Nowy')")
        result(controller, DocumentEditActivity.CustomerRequestCode, Intent().putExtra("NewCustomerId", 9))
        db.execSQL("INSERT INTO dbo_DeliveryAddress VALUES (8, 9, 'Polna 1')")
        result(controller, 99, null)
        combos(activity).let { assertEquals("Nowy", it[0]) }
        val delivery = views(activity.window.decorView, ComboBox::class.java)[1]
        // The address inserted after customer 9 was chosen is listed, so the addresses were read
        // again after the later result.
        assertEquals(listOf("brak", "Polna 1"), (0 until delivery.count).map { delivery.getItemAtPosition(it) })
        result(controller, 100001, Intent().putExtra("Barcode", "591"))
        result(controller, FakeStepType.DOCUMENT_SUMMARY.value, null)
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        // The saved document belongs to customer 9, keeps the copied remarks, and holds the
        // product added by the barcode result.
        assertEquals(listOf("9,-\nDzwonić rano,12,1"), query("SELECT CustomerId, Remarks, ProductUniqueId, Quantity FROM dbo_Document JOIN dbo_DocumentDetail USING (DocumentId)"))
    }

    /**
     * Products arrive from a barcode result, a product id result and the product list container,
     * and a repeated list result only shows a toast. Position card results set a location, add a
     * prefilled Sól row and duplicate a row. Summary results trim the remarks, or cancel and close
     * the window without saving.
     */
    @Test
    fun resultsOfTheScannerProductListPositionCardAndSummaryWindows() {
        val controller = start(EntityData().apply { setValue(Entity(EntityType.DocumentCreate.value), "DocumentCreate", arrayOf("10", "Wz")) })
        val activity = controller.get()
        menu(activity, "Dalej")
        result(controller, 666, Intent().putExtra("Barcode", "591"))
        result(controller, DocumentDetailListComponent.AddProductRequestCode2, Intent().putExtra("ProductUniqueId", 13))
        assertEquals("2", activity.title)
        app.addContainerData(WindowType.ProductsList.value, EntityData().apply { setValue(Entity(EntityType.ProductWarehouse.value), "ProductUniqueId", 11) })
        // The same list result is delivered twice, so the second delivery hits the duplicate
        // check.
        result(controller, DocumentDetailListComponent.AddProductRequestCode, null)
        result(controller, DocumentDetailListComponent.AddProductRequestCode, null)
        assertEquals("Produkt Mąka dodano już wcześniej do tego dokumentu.", toast())
        // Sól, added from the product id result, shows 0, while the scanned and listed products
        // show 1.
        assertEquals(listOf("Cukier|591|1|Powiązane", "Mąka|5901234|1|Powiązane", "Sól|592|0|Powiązane"), rows(activity))
        val card = DocumentDetailListComponent.DOCUMENT_DETAIL_CARD_CODE
        result(controller, card, Intent().putExtra("Position", 0).putExtra("SelectedLocationName", "R2"))
        app.addContainerData(WindowType.DocumentEdit.value, EntityData().apply {
            addEntityElement(Entity(EntityType.DocumentDetail.value), DocumentDetailFactory().createDocumentDetail(10, 13, null)!!.apply { userQuantityText = "4" })
        })
        result(controller, card, Intent().putExtra("Position", 1).putExtra("AddDocumentDetail", true))
        result(controller, card, Intent().putExtra("DuplicatePosition", true))
        result(controller, card, Intent().putExtra("Position", 0))
        // Row 0 now shows its location R2 after the code, and the card results produced two Sól
        // rows with quantity 4.
        assertEquals(listOf("Cukier|591 · R2|1|Powiązane", "Sól|592|4|Powiązane", "Mąka|5901234|1|Powiązane", "Sól|592|4|Powiązane"), rows(activity))
        menu(activity, "Dalej")
        val remarks = views(activity.window.decorView, EditText::class.java).first()
        remarks.setText("Uwagi\n---\nBrak ceny")
        // A cancelled summary result cuts the remarks at the "---" line, keeping only the text
        // above it.
        result(controller, FakeStepType.DOCUMENT_SUMMARY.value, null, Activity.RESULT_CANCELED)
        assertEquals("Uwagi", remarks.text.toString())
        result(controller, FakeStepType.DOCUMENT_SUMMARY.value, Intent().putExtra("cancelWizard", true))
        assertTrue(activity.isFinishing)
        // cancelWizard finishes the window, and no document is written.
        assertEquals(listOf<String>(), query("SELECT * FROM dbo_Document"))
    }

    /**
     * Codes typed into the finder panel add or raise positions and clear the field. A non-numeric
     * quantity is refused with a toast, and back hides the finder without leaving the step.
     */
    @Test
    fun quantityDialogRefusesTextAndTheFinderPanelTakesTypedCodes() {
        val activity = create(DocumentType.PZ)
        menu(activity, "Dalej")
        views(activity.window.decorView, ImageButton::class.java).first { it.contentDescription == "Szukaj kodu" }.performClick()
        val code = views(activity.window.decorView, EditText::class.java).first()
        repeat(2) {
            code.setText("591")
            views(activity.window.decorView, android.widget.Button::class.java).first { it.text == "Szukaj" }.performClick()
        }
        assertEquals("", code.text.toString())
        shadowOf(views(activity.window.decorView, ListView::class.java).first()).performItemClick(0)
        views(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, EditText::class.java).first().setText("dużo")
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Nieprawidłowa ilość", toast())
        // Cukier stays at 2 from the two searches; the text quantity changed nothing.
        assertEquals(listOf("Cukier|591|2|Powiązane"), rows(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("Pozycje dokumentu", false), listOf(wizard(activity).currentStepTitle, code.isShown))
    }

    /**
     * Saving without a customer stops with a toast. Choosing customer 6 loads its delivery
     * address, and the order then saves with that customer.
     */
    @Test
    fun headerRequiresTheCustomerAndItsChoiceReloadsDeliveryAddresses() {
        db.execSQL("INSERT INTO dbo_DeliveryAddress VALUES (8, 6, 'Polna 1')")
        prefs.edit().putInt("UseReader", -6).commit()
        val activity = create(DocumentType.ZamowienieOdb, null)
        scanAndSave(activity, "591")
        assertEquals("Wybierz kontrahenta dokumentu.", toast())
        val (customer, delivery) = views(activity.window.decorView, ComboBox::class.java)
        // Here index 2 is customer 6: its address appears, and the saved row shows CustomerId 6.
        customer.setSelection(2)
        idle()
        assertEquals(listOf("brak", "Polna 1"), (0 until delivery.count).map { delivery.getItemAtPosition(it) })
        menu(activity, "Zapisz")
        assertEquals(listOf("20,6"), query("SELECT Type, CustomerId FROM dbo_Document"))
    }
}
