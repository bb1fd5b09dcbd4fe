/*
 * Robolectric tests that drive WarehouseDocumentListActivity against the application's database
 * and check what it shows, asks and starts. Each test seeds rows through doc(), starts the
 * activity with start(), then acts through the menu, context dialog, list taps, scanner input or
 * speech input. It then asserts on the visible rows, the latest dialog or toast, the next started
 * intent and the container data left in the application for the next window. The helpers share
 * app, db, prefs and controller, and every action that posts work must be followed by idle()
 * before results are read.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.PreferencesManager
import ZallaTia.Controls.DataListView
import ZallaTia.Replication.DBExecutor
import ZallaTia.Replication.ReplicationServer
import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.honeywell.aidc.BarcodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.vosk.android.SpeechService
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.FakeStepType
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivity
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus.KApproved
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus.KNew
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus.KReceivedForEdit
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.document.DocumentType.Mw
import pl.zallatia.android.wapromobile.entity.document.DocumentType.PZ
import pl.zallatia.android.wapromobile.entity.document.DocumentType.Su
import pl.zallatia.android.wapromobile.entity.document.DocumentType.Wz
import pl.zallatia.android.wapromobile.entity.document.DocumentType.ZamowienieDost
import pl.zallatia.android.wapromobile.entity.document.DocumentType.ZamowienieOdb

/**
 * JUnit builds a new instance for each test and Robolectric gives each test a fresh application,
 * so the init rows and any preferences written here do not leak between tests.
 */
@RunWith(RobolectricTestRunner::class)
class WarehouseDocumentListTest {
    /**
     * The activity reads this same application and database, so rows inserted through db are
     * exactly what the list loads on start().
     */
    private val app = RuntimeEnvironment.getApplication() as WaproMobileApplication
    private val db = app.database
    /**
     * This is the preference store the activity saves filter and sort choices to; tests write keys
     * into it directly to simulate choices saved in an earlier session.
     */
    private val prefs = PreferencesManager(app)
    /**
     * Compared against the class name in started intents, since the editor's class is never
     * referenced directly here.
     */
    private val editor = "pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity"
    /**
     * Key under which the DocumentEdit container data holds DocumentCreate, CopyFrom, OnlyHeader,
     * RelatedDocumentsList and Picking.
     */
    private val create = Entity(EntityType.DocumentCreate.value)
    /**
     * Reassigned by every start(), so pause/resume always acts on the most recently started
     * activity, not on earlier ones a test still holds.
     */
    private lateinit var controller: ActivityController<WarehouseDocumentListActivity>

    /**
     * Warehouse 1 matches the WarehouseId hard-coded in doc(); customers 5 and 6 back the default
     * customer and the different-customer cases.
     */
    init {
        db.execSQL("INSERT INTO dbo_Warehouse VALUES (1, 'Główny')")
        db.execSQL("INSERT INTO dbo_Customer (CustomerId, Name) VALUES (5, 'Hurt'), (6, 'Detal')")
    }

    /**
     * The id also sets the number and dates: doc(3, RW) gives "RW 3/2026" issued 2026-03-03 and
     * created at 10:00 that day, so list order and date filters follow the ids. The child argument
     * fills ChildDocId, linking to a follow-up document, and extStatus fills StatusExtId.
     */
    private fun doc(id: Int, type: DocumentType, status: DocumentStatus = KNew, customer: Int? = 5, net: Double = 0.0,
                    gross: Double = 0.0, child: Int? = null, extStatus: Int? = null) = db.execSQL(
        "INSERT INTO dbo_Document (DocumentId, Type, Number, IssueDate, CreateDate, Status, CustomerId, WarehouseId, WorthNet, " +
                "WorthGross, ChildDocId, StatusExtId) VALUES (?,?,?,?,?,?,?,1,?,?,?,?)",
        arrayOf<Any?>(id, type.value, "${type.symbol} $id/2026", "2026-03-%02d 00:00:00".format(id), "2026-03-%02d 10:00:00".format(id),
            status.value, customer, net, gross, child, extStatus))

    /**
     * setup() runs create, start, resume and the first layout, so the list is loaded when this
     * returns.
     */
    private fun start(): WarehouseDocumentListActivity {
        controller = Robolectric.buildActivity(WarehouseDocumentListActivity::class.java).setup()
        return controller.get()
    }

    /**
     * The DataListView is the first child of the content frame; every row, tap and selection
     * helper goes through it.
     */
    private val WarehouseDocumentListActivity.list get() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as DataListView
    /**
     * Reads the data source rather than the views, so this is the sorted and filtered row set, not
     * what happens to be rendered.
     */
    private fun WarehouseDocumentListActivity.rows() = list.dataSource.dataRowCollection.map { it.getValueAsString("Number") }
    /**
     * Builds row i through the adapter, so only visible, non-empty texts of that row come back,
     * depth-first in layout order.
     */
    private fun WarehouseDocumentListActivity.shown(i: Int) = texts(list.customAdapter.getView(i, null, list))
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() && v.visibility == View.VISIBLE })
    /**
     * The inner ListView is child 1 of the DataListView; the position is the index in rows(), so a
     * missing number gives -1.
     */
    private fun WarehouseDocumentListActivity.tap(number: String) = (list.getChildAt(1) as ListView).performItemClick(null, rows().indexOf(number), 0)
    /**
     * A new RoboMenu is filled on every call, so the titles reflect the current mode (normal,
     * selection or picking); hidden items are dropped and the rest are ordered by their order
     * value.
     */
    private fun WarehouseDocumentListActivity.menu() = RoboMenu(this).also { onCreateOptionsMenu(it) }
        .let { m -> (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible }.sortedBy { it.order } }
    private fun WarehouseDocumentListActivity.titles() = menu().map { it.title.toString() }
    /**
     * first throws if no visible item has that exact title, which makes a wrong mode fail the test
     * at once.
     */
    private fun WarehouseDocumentListActivity.click(title: String) { onOptionsItemSelected(menu().first { it.title == title }); idle() }
    /**
     * Presses the neutral button of the filter dialog; tests call this before touching documents
     * the default status filter would hide, such as approved ones.
     */
    private fun WarehouseDocumentListActivity.showAll() { click("Filtruj"); button(AlertDialog.BUTTON_NEUTRAL) }

    /** Zaznacza wiersze (w trybie zaznaczania) i wybiera pozycję menu kontekstowego ostatniego z nich. */
    private fun WarehouseDocumentListActivity.context(item: String, vararg numbers: String) {
        // Clears earlier selections so consecutive context() calls in one test start from nothing.
        list.selectedItems.clear()
        // Every number but the last is toggled by a tap, which selects it only once selection mode
        // is on.
        numbers.dropLast(1).forEach { tap(it) }
        val lv = list.getChildAt(1) as ListView
        // The long click goes straight to the listener with the last row's position, opening the
        // context dialog that choose() then answers.
        lv.onItemLongClickListener.onItemLongClick(lv, null, rows().indexOf(numbers.last()), 0)
        choose(item)
    }

    /**
     * The first idle delivers the queued UI work. Waiting on an empty task on the database write
     * executor lets queued database writes get taken up. The second idle delivers callbacks those
     * writes posted back to the main thread.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        DBExecutor.getDatabaseWriteExecutor().submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Robolectric keeps the most recently created AlertDialog even after it is dismissed.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun message() = shadowOf(dialog()).message.toString()
    /**
     * Items are matched by their string form; an absent text gives index -1.
     */
    private fun choose(text: String) { shadowOf(dialog()).clickOnItem(shadowOf(dialog()).items.indexOfFirst { it.toString() == text }); idle() }
    private fun button(which: Int) { dialog().getButton(which).performClick(); idle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Each call removes the intent from Robolectric's queue and returns null when none is left,
     * which the assertNull(started()) checks rely on.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Container data is kept in the application under the target window's value; it is what the
     * next activity reads.
     */
    private fun data(window: WindowType) = app.getContainerData(window.value) as EntityData
    @Suppress("UNCHECKED_CAST")
    private fun created() = (data(WindowType.DocumentEdit).getValue(create, "DocumentCreate") as Array<String>).toList()
    /**
     * The condition is pasted into the SQL text.
     */
    private fun count(where: String) = db.rawQuery("SELECT COUNT(*) FROM dbo_Document WHERE $where", null).use { it.moveToFirst(); it.getInt(0) }

    /**
     * Documents 4 (approved) and 5 (received for edit) are hidden by the default status filter, so
     * three rows remain, newest first. Row 2 is WZ 1 with amounts in comma decimals. A saved
     * status filter still leaves three rows, and after every row gets the same status, all five
     * appear.
     */
    @Test
    fun opensWithItsColumnsTheDefaultStatusFilterAndFallbacks() {
        doc(1, Wz, net = 100.0, gross = 123.0); doc(2, PZ, DocumentStatus.KRVerified, 6); doc(3, DocumentType.RW, DocumentStatus.KIncorrect)
        doc(4, Wz, KApproved); doc(5, ZamowienieOdb, KReceivedForEdit)
        val a = start()
        assertEquals("Dokumenty magazynowe", a.title)
        assertEquals(listOf("RW 3/2026", "PZ 2/2026", "WZ 1/2026"), a.rows())
        assertEquals(listOf("WZ 1/2026", "2026-03-01", "Nowy", "2026-03-01 10:00:00", "100,00", "Hurt", "123,00"), a.shown(2))
        assertEquals("true", prefs.getString("defaultFilterValuesBinded"))
        prefs.putString("WarehouseDocumentListActivitychosenFilterStatusOpis", "[\"Wysłany do KSeF\"]")
        assertEquals(3, start().rows().size)
        // Sets every document to one status value so no row is excluded by status.
        db.execSQL("UPDATE dbo_Document SET Status=4")
        assertEquals(5, start().rows().size)
    }

    /**
     * Ascending sort compares numbers as text, so "PZ 10/2026" precedes "PZ 2/2026". Clicking Nowy
     * and Zatwierdzony toggles both, leaving only the approved rows. A restart restores both
     * choices.
     */
    @Test
    fun sortAndFiltersChosenInTheDialogsAreRestored() {
        doc(1, Wz); doc(2, PZ, KApproved); doc(3, DocumentType.RW, KApproved); doc(4, Mw); doc(10, PZ, KApproved)
        var a = start()
        a.click("Sortuj"); choose("Numer - rosnąco")
        a.click("Filtruj"); choose("Status")
        listOf("Nowy", "Zatwierdzony").forEach { v -> shadowOf(dialog()).clickOnItem(shadowOf(dialog()).items.indexOfFirst { it == v }) }
        button(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("PZ 10/2026", "PZ 2/2026", "RW 3/2026"), a.rows())
        a = start()
        assertEquals(listOf("PZ 10/2026", "PZ 2/2026", "RW 3/2026"), a.rows())
        // The range 03-03 to 03-04 keeps only RW 3, issued 2026-03-03. With the end set to
        // "actualDate", PZ 10 (03-10) joins, while PZ 2 is before the start and MW 4 is new.
        prefs.putString("WarehouseDocumentListActivitychosenFilterIssueDate", "[\"Mar 03, 2026 12:00:00\",\"Mar 04, 2026 12:00:00\"]")
        assertEquals(listOf("RW 3/2026"), start().rows())
        prefs.putString("WarehouseDocumentListActivitychosenFilterDateToIssueDate", "actualDate")
        assertEquals(listOf("PZ 10/2026", "RW 3/2026"), start().rows())
    }

    /**
     * Checks both menu layouts. The new-document dialog receives ten type codes. In selection
     * mode, print and e-mail build a chooser around a send intent with one line per selected
     * document in tap order. Copy uses WZ 1/2026 (code 10, CopyFrom 1).
     */
    @Test
    fun multiSelectionSwitchesTheMenuAndItsItemsAct() {
        doc(1, Wz, gross = 1.23); doc(2, PZ)
        val a = start()
        assertEquals(listOf("Sortuj", "Filtruj", "Nowy dokument", "Zaznaczanie", "Podsumowanie", "Usuń dokumenty na serwerze",
            "Kompletacja głosowa", "Skanuj przypisanie"), a.titles())
        a.click("Nowy dokument")
        assertEquals(ContainerDialogActivity::class.java.name, started().component!!.className)
        @Suppress("UNCHECKED_CAST")
        val types = data(WindowType.ContainerDialog).getValue(Entity(EntityType.DocumentType.value), "DocumentType") as List<Array<String>>
        assertEquals(listOf(10, 11, 12, 13, 14, 15, 16, 17, 20, 21), types.map { it[0].toInt() })
        assertEquals("Wydanie zewnętrzne (WZ)", types[0][1])

        a.click("Zaznaczanie")
        assertEquals(listOf("Sortuj", "Filtruj", "Zakończ zaznaczanie", "Kopiuj dokument", "Drukuj", "Wyślij e-mailem",
            "Kompletacja głosowa", "Skanuj przypisanie"), a.titles())
        a.tap("WZ 1/2026"); a.tap("PZ 2/2026")
        a.click("Drukuj")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Wydanie zewnętrzne, WZ 1/2026, 2026-03-01, Nowy, Hurt, 1,23 zł\nPrzyjęcie zewnętrzne, PZ 2/2026, 2026-03-02, Nowy, Hurt, 0,00 zł",
            send.getStringExtra(Intent.EXTRA_TEXT))
        a.click("Wyślij e-mailem")
        assertEquals("Dokumenty magazynowe", started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_SUBJECT))
        a.click("Kopiuj dokument")
        assertEquals(editor, started().component!!.className)
        assertEquals(listOf("10", "Wydanie zewnętrzne (WZ)"), created())
        assertEquals(1, data(WindowType.DocumentEdit).getValue(create, "CopyFrom"))
        a.click("Zakończ zaznaczanie")
        assertTrue("Nowy dokument" in a.titles() && "Drukuj" !in a.titles())
    }

    /**
     * Selected WZ 1 and 2 share customer 5 and have no child, so a container dialog offers FV and
     * PA with OnlyHeader set. The first choice opens the editor. MW 3 in the selection, customer 6
     * on WZ 4, or WZ 5 already linked to invoice 9 each yield a message and start nothing.
     */
    @Test
    fun createsTradeDocumentFromSelectedWarehouseDocuments() {
        doc(1, Wz); doc(2, Wz); doc(3, Mw); doc(4, Wz, customer = 6); doc(9, DocumentType.Faktura); doc(5, Wz, child = 9)
        val a = start()
        a.click("Zaznaczanie")
        a.context("Utwórz dokument handlowy", "WZ 1/2026", "WZ 2/2026")
        assertEquals(ContainerDialogActivity::class.java.name, started().component!!.className)
        val data = data(WindowType.ContainerDialog)
        val typeEntity = Entity(EntityType.DocumentType.value)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("Faktura (FV)", "Paragon (PA)"), (data.getValue(typeEntity, "DocumentType") as List<Array<String>>).map { it[1] })
        assertEquals(5, data.getValue(Entity(EntityType.Customer.value), "CustomerId"))
        assertEquals(true, data.getValue(typeEntity, "OnlyHeader"))
        assertEquals(listOf(1, 2), (data.getValue(typeEntity, "RelatedDocumentsList") as List<*>).map { (it as Document).documentId })
        // The dialog activity is built by hand and reads the container data prepared above;
        // clicking position 0 picks Faktura.
        val choice = Robolectric.buildActivity(ContainerDialogActivity::class.java).setup().get()
        (choice.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView).performItemClick(null, 0, 0)
        assertEquals(editor, started().component!!.className)
        assertEquals(listOf("1", "Faktura (FV)"), created())

        a.context("Utwórz dokument handlowy", "WZ 1/2026", "MW 3/2026")
        assertEquals("Nie można wystawić faktury do dokumentu MW.", message())
        a.context("Utwórz dokument handlowy", "WZ 1/2026", "WZ 4/2026")
        assertEquals("Zaznaczone dokumenty mają różnych kontrahentów.", message())
        a.context("Utwórz dokument handlowy", "WZ 5/2026")
        assertEquals("Do dokumentu wystawiono już dokument handlowy.", message())
        assertNull(started())
    }

    /**
     * showAll is needed because ZO 4 and ZD 11 are received for edit. PZ is built from the
     * supplier order ZD 3 (customer 6); WZ, RW and MW from ZO 1 and 2 (customer 5). Only MW leaves
     * OnlyHeader false.
     */
    @Test
    fun createsWarehouseDocumentsFromSelectedOrders() {
        doc(1, ZamowienieOdb); doc(2, ZamowienieOdb); doc(3, ZamowienieDost, customer = 6); doc(4, ZamowienieOdb, KReceivedForEdit)
        doc(5, ZamowienieOdb, customer = 6); doc(7, Wz); doc(6, ZamowienieOdb, child = 7); doc(8, ZamowienieOdb, extStatus = 2)
        doc(11, ZamowienieDost, KReceivedForEdit)
        val a = start()
        a.showAll()
        a.click("Zaznaczanie")
        val cases = listOf(
            listOf("Utwórz WZ", "10", "Wydanie zewnętrzne", true, 5),
            listOf("Utwórz PZ", "13", "Przyjęcie zewnętrzne", true, 6),
            listOf("Utwórz RW", "11", "Rozchód wewnętrzny", true, 5),
            listOf("Utwórz MW", "14", "Przesunięcie międzymagazynowe", false, 5))
        // Kotlin's List destructuring supplies component1 to component5, so each five-element row
        // unpacks directly.
        for ((item, code, name, onlyHeader, customer) in cases) {
            if (code == "13") a.context(item as String, "ZD 3/2026") else a.context(item as String, "ZO 1/2026", "ZO 2/2026")
            assertEquals(editor, started().component!!.className)
            assertEquals(listOf(code, name), created())
            assertEquals(onlyHeader, data(WindowType.DocumentEdit).getValue(create, "OnlyHeader"))
            assertEquals(customer, data(WindowType.DocumentEdit).getValue(Entity(EntityType.Customer.value), "CustomerId"))
            assertEquals(if (code == "13") listOf(3) else listOf(1, 2),
                (data(WindowType.DocumentEdit).getValue(create, "RelatedDocumentsList") as List<*>).map { (it as Document).documentId })
        }
        // Each case breaks one rule: the wrong order direction, a non-order in the selection, an
        // order received for edit, mixed customers, an existing child document, or a StatusExtId
        // being set.
        for ((item, numbers, text) in listOf(
            Triple("Utwórz WZ", listOf("ZD 3/2026"), "Zaznacz tylko zamówienia od odbiorców."),
            Triple("Utwórz PZ", listOf("ZO 1/2026"), "Zaznacz tylko zamówienia do dostawców."),
            Triple("Utwórz WZ", listOf("ZO 1/2026", "WZ 7/2026"), "Zaznacz tylko zamówienia od odbiorców."),
            Triple("Utwórz PZ", listOf("ZD 3/2026", "ZO 5/2026"), "Zaznacz tylko zamówienia do dostawców."),
            Triple("Utwórz WZ", listOf("ZO 4/2026"), "Zamówienie odebrane do edycji: najpierw je zweryfikuj, potem utwórz WZ."),
            Triple("Utwórz PZ", listOf("ZD 11/2026"), "Zamówienie odebrane do edycji: najpierw je zweryfikuj, potem utwórz PZ."),
            Triple("Utwórz RW", listOf("ZO 1/2026", "ZO 5/2026"), "Zaznaczone dokumenty mają różnych kontrahentów."),
            Triple("Utwórz MW", listOf("ZO 6/2026"), "Do zamówienia wystawiono już dokument magazynowy."),
            Triple("Utwórz WZ", listOf("ZO 8/2026"), "Zamówienie jest realizowane w systemie centralnym."))) {
            a.context(item, *numbers.toTypedArray())
            assertEquals(text, message())
        }
        assertNull(started())
    }

    /**
     * Deleting the plain WZ 3 asks once and removes it from the database and the list, while the
     * verified WZ 4 is refused. SU 1 asks about its linked WZ 2. Answering no deletes SU 1 only
     * and clears WZ 2's ChildDocId; answering yes twice for SU 5 also deletes WZ 6.
     */
    @Test
    fun deletesFromTheContextMenuAskingAboutRelatedWarehouseDocuments() {
        doc(1, Su); doc(2, Wz, child = 1); doc(3, Wz); doc(4, Wz, DocumentStatus.KRVerified); doc(5, Su); doc(6, Wz, child = 5)
        val a = start()
        a.context("Usuń dokument", "WZ 3/2026")
        assertEquals("Czy na pewno chcesz usunąć ten dokument?", message())
        button(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, count("DocumentId=3"))
        assertFalse("WZ 3/2026" in a.rows())
        a.context("Usuń dokument", "WZ 4/2026"); button(AlertDialog.BUTTON_POSITIVE)
        assertTrue(message().startsWith("Dokumentu WZ 4/2026 nie można usunąć"))
        a.context("Usuń dokument", "SU 1/2026"); button(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Czy usunąć powiązane dokumenty magazynowe?", message())
        button(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(0, 1), listOf(count("DocumentId=1"), count("DocumentId=2 AND ChildDocId IS NULL")))
        a.context("Usuń dokument", "SU 5/2026"); button(AlertDialog.BUTTON_POSITIVE); button(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, count("DocumentId IN (5, 6)"))
    }

    /**
     * Without RECORD_AUDIO the item only requests the permission. With it granted, "start" opens
     * the received-for-edit WZ 2 with Picking 1, and "remanent" creates type 17. Pause and resume
     * return the activity to the foreground between commands. After the mode ends, hear returns
     * false.
     */
    @Test
    fun voicePickingStartsOnlyWithTheMicrophoneAndOpensDocuments() {
        doc(1, ZamowienieOdb); doc(2, Wz, KReceivedForEdit)
        val a = start()
        a.click("Kompletacja głosowa")
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        assertFalse(a.isPickingMode())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.click("Kompletacja głosowa")
        assertTrue(a.isPickingMode() && "Zakończ kompletację" in a.titles())
        SpeechService.hear("start")
        assertEquals(editor, started().component!!.className)
        val edit = Entity(EntityType.DocumentEdit.value)
        assertEquals(listOf<Any>(2, 1), listOf("DocumentId", "Picking").map { data(WindowType.DocumentEdit).getValue(edit, it) })
        controller.pause().resume(); idle()
        SpeechService.hear("remanent")
        assertEquals(listOf("17", "Remanent (REM)"), created())
        assertEquals(1, data(WindowType.DocumentEdit).getValue(create, "Picking"))
        controller.pause().resume(); idle()
        a.click("Zakończ kompletację")
        assertFalse(a.isPickingMode() || SpeechService.hear("start"))
    }

    /**
     * The scanned code closes the scanner dialog, queues the assignment and starts
     * ReplicationActivity. Running that activity and resuming the list shows the result toast and
     * reloads ZO 1 as received for edit.
     */
    @Test
    fun assignmentScanQueuesReplicatesShowsTheResultAndRefreshes() {
        app.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE).edit().putInt("UseReader", -6).commit()
        doc(1, ZamowienieOdb)
        ReplicationServer.putDocument(1, null)
        val a = start()
        a.showAll()
        a.click("Skanuj przypisanie")
        val scanner = dialog()
        BarcodeReader.scan("WER1"); idle()
        assertFalse(scanner.isShowing)
        assertEquals("Kod przypisania dodano do kolejki.", toast())
        val replication = started()
        assertEquals(ReplicationActivity::class.java.name, replication.component!!.className)
        Robolectric.buildActivity(ReplicationActivity::class.java, replication).setup()
        controller.pause().resume(); idle()
        assertEquals("Dokument o kodzie WER1 przypisano do tego urządzenia.", toast())
        assertEquals("Odebrany do edycji", a.list.dataSource.dataRowCollection[0].getValueAsString("StatusOpis"))
    }

    /**
     * With a broadcast reader configured, the code sent on the other action is rejected and the
     * dialog closes. WER2 on the configured action replicates, and the server reports it as held
     * elsewhere. Tapping that document then only shows a toast.
     */
    @Test
    fun assignmentHeldByAnotherDeviceIsRefusedAndItsDocumentCannotBeOpened() {
        app.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE).edit().putBoolean("ReaderUsesBroadcastReceiverAPI", true)
            .putString("ReaderBroadcastAction", "pl.test.SCAN").putString("ReaderBroadcastExtras", "code").commit()
        doc(2, Wz)
        ReplicationServer.putDocument(2, "inne-urzadzenie")
        val a = start()
        a.click("Skanuj przypisanie")
        app.sendBroadcast(Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000017")); idle()
        assertEquals("To nie jest kod przypisania dokumentu.", toast())
        assertFalse(dialog().isShowing)
        app.sendBroadcast(Intent("pl.test.SCAN").putExtra("code", "WER2")); idle()
        Robolectric.buildActivity(ReplicationActivity::class.java, started()).setup()
        controller.pause().resume(); idle()
        assertEquals("Dokument o kodzie WER2 jest przypisany do innego urządzenia.", message())
        a.tap("WZ 2/2026")
        assertEquals("Dokument jest przypisany do innego urządzenia.", toast())
        assertNull(started())
    }

    /**
     * An editable WZ opens the editor and blocks replication, and a second tap starts nothing
     * until the activity resumes. SU only gives a toast. The approved WZ 2 opens the card for a
     * result, with the document in its container data.
     */
    @Test
    fun tapOpensTheEditorForEditableAndTheCardForReadOnlyDocuments() {
        doc(1, Wz); doc(2, Wz, KApproved); doc(3, Su)
        val a = start()
        a.showAll()
        a.tap("WZ 1/2026"); idle()
        assertEquals(editor, started().component!!.className)
        assertEquals(1, data(WindowType.DocumentEdit).getValue(Entity(EntityType.DocumentEdit.value), "DocumentId"))
        assertEquals(true, WaproMobileApplication.isReplicationBlocked().value)
        a.tap("WZ 1/2026")
        assertNull(started())
        controller.pause().resume()
        a.tap("SU 3/2026")
        assertEquals("Dokument rodzaju SU nie jest dostępny w tej wersji programu.", toast())
        a.tap("WZ 2/2026")
        val card = shadowOf(a).nextStartedActivityForResult
        assertEquals(DocumentCardActivity::class.java.name, card.intent.component!!.className)
        assertEquals(FakeStepType.DOCUMENT_SUMMARY.value, card.requestCode)
        assertEquals("WZ 2/2026", (data(WindowType.DocumentCard).getFirstElement(Entity(EntityType.Document.value)) as Document).number)
    }

    /**
     * Only the visible rows are summed: WZ 100 + 50 = 150,00 net and 123 + 61.5 = 184,50 gross, ZO
     * 10,00 and 12,30. Approved 4 and 5 are hidden. Server deletion then flags exactly one row,
     * document 4.
     */
    @Test
    fun summarisesTheVisibleRowsAndMarksApprovedDocumentsForServerDeletion() {
        doc(1, Wz, net = 100.0, gross = 123.0); doc(2, Wz, net = 50.0, gross = 61.5); doc(3, ZamowienieOdb, net = 10.0, gross = 12.3)
        doc(4, Wz, KApproved, net = 7.0, gross = 8.61); doc(5, PZ, KApproved)
        val a = start()
        a.click("Podsumowanie")
        assertEquals("Wydanie zewnętrzne\n\t\tnetto: 150,00 zł\n\t\tbrutto: 184,50 zł\n\n" +
                "Zamówienia od odbiorców\n\t\tnetto: 10,00 zł\n\t\tbrutto: 12,30 zł\n\n", message())
        a.click("Usuń dokumenty na serwerze"); button(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Oznaczono do usunięcia na serwerze: 1", toast())
        assertEquals(1, count("RemoteDelFlag=1 AND DocumentId=4"))
        assertEquals(0, count("RemoteDelFlag=1 AND DocumentId<>4"))
    }
}
