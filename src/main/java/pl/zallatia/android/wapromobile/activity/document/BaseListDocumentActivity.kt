/*
 * Base for document list windows. onCreate builds a DataListView with the window menu items and
 * four basic columns; a subclass then calls initializeList, and the list gets its rows from
 * loadRows, a query over local documents joined with their customers. Menu actions pass data to
 * other windows through the application's container data and set _isDataChanged, so onResume
 * reloads the list when the user comes back. While the window is in front, onResume starts the
 * barcode readers and onPause releases them, and scanned codes reach the subclass through
 * onDocumentBarcodeScanned.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.ColumnAttribute
import ZallaTia.Common.ColumnsCreator
import ZallaTia.Common.ColumnsData
import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.FieldType
import ZallaTia.Common.FilterOperation
import ZallaTia.Common.FilterValue
import ZallaTia.Common.PreferencesManager
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortDirection
import ZallaTia.Common.ValueFormatter
import ZallaTia.Controls.ColumnAttributeType
import ZallaTia.Controls.ContextMenu.ContextMenuItem
import ZallaTia.Controls.DataListView
import ZallaTia.Controls.Menu.MenuItem
import ZallaTia.Data.DataRow
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.View
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.repository.RepositoryType

/**
 * A trade list offers invoices and receipts; a warehouse list offers warehouse and order types.
 */
enum class DocumentListType { WarehouseList, TradeList }

/** Zakres oznaczania dokumentów do usunięcia na serwerze. */
enum class SrvDocDelMode { All }

/**
 * Lista dokumentów: kolumny podstawowe, wiersze z bazy, menu okna (nowy, zaznaczanie, kopiuj, drukuj, wyślij,
 * podsumowanie, usuwanie na serwerze), menu kontekstowe wiersza (dłuższe przytrzymanie) i kody przypisania
 * z czytników (Honeywell, rozgłoszenia), gdy okno je obsługuje.
 */
abstract class BaseListDocumentActivity : BaseActivity() {
    protected var _listView: DataListView? = null
    protected val _columnsCreator = ColumnsCreator()
    protected var _activityName: String? = null
    protected val _savedFilterMap = HashMap<String, HashMap<FilterOperation, FilterValue>>()
    /** 1: dokumenty mogły się zmienić w innym oknie; po powrocie lista wczytuje je ponownie. */
    protected var _isDataChanged = 0
    protected var cardWasOpened = false
    protected var _stepsCount = 1
    protected var _fakeSummaryStepIndex = 0

    /**
     * [type code, name] pairs for new and copied documents; empty until a subclass calls
     * setDocumentTypeList.
     */
    private var _documentTypeList = ArrayList<Array<String>>()
    /**
     * Short type names used in the text of shared documents.
     */
    private var _documentTypeListShort = ArrayList<Array<String>>()
    /**
     * Data given to initializeList, reused when the list is reloaded on resume.
     */
    private var _entityData: EntityData? = null
    /**
     * Rebuilt by createDocumentsContextMenu and shown in this order by showContextMenu.
     */
    private val _contextMenuItems = ArrayList<ContextMenuItem>()
    /**
     * The open assignment scan prompt, dismissed when the subclass accepts a code.
     */
    private var _scannerDialog: AlertDialog? = null
    private var _manager: AidcManager? = null
    /**
     * Created once on the first resume with the Honeywell reader selected, claimed on each resume,
     * released on pause and closed on destroy.
     */
    private var _reader: BarcodeReader? = null
    /**
     * Receivers registered on resume; all are unregistered and dropped on pause, so none is
     * registered twice.
     */
    private val _receivers = ArrayList<BroadcastReceiver>()

    /**
     * Builds a window menu item with its name, initial visibility and click action.
     */
    private fun item(name: String, visible: Boolean, action: () -> Unit) = MenuItem().apply {
        this.name = name
        isVisible = visible
        setOnClickListener { action() }
    }

    private val _newMenuItem = item("Nowy dokument", true) { newDocument() }
    /**
     * Does nothing until a subclass sets an action with setOnSelectionModeMenuItemClickListener.
     */
    private val _selectionMenuItem = item("Zaznaczanie", false) {}
    private val _copyMenuItem = item("Kopiuj dokument", false) { copyDocument() }
    /**
     * Printing and mailing both share the selected rows as text through the system chooser;
     * printing passes no subject.
     */
    private val _printMenuItem = item("Drukuj", false) { sendDocuments("Drukuj dokumenty", null) }
    private val _mailMenuItem = item("Wyślij e-mailem", false) { sendDocuments("Wyślij dokumenty", "Dokumenty magazynowe") }
    private val _summariseMenuItem = item("Podsumowanie", true) { showSummary() }
    private val _deleteDocServMenuItem = item("Usuń dokumenty na serwerze", true) { askDeleteDocServ() }

    private val _barcodeListener = object : BarcodeReader.BarcodeListener {
        // Handling moves to the UI thread, because the dialog and subclass code touch views.
        override fun onBarcodeEvent(event: BarcodeReadEvent) = runOnUiThread { barcodeScanned(event.barcodeData) }
        override fun onFailureEvent(event: BarcodeFailureEvent) {}
    }

    companion object {
        const val REQUEST_MICROPHONE = 1
        /**
         * Full names per document type; a type missing here is shown by its symbol.
         */
        private val TYPE_NAMES = mapOf(DocumentType.Faktura to "Faktura", DocumentType.Paragon to "Paragon",
            DocumentType.Wz to WaproDictionary.DocTypeKWz, DocumentType.RW to WaproDictionary.DocTypeRW,
            DocumentType.PW to "Przychód wewnętrzny", DocumentType.PZ to WaproDictionary.DocTypePZ,
            DocumentType.Mw to WaproDictionary.DocTypeKWm, DocumentType.MP to "Przyjęcie międzymagazynowe",
            DocumentType.REM to WaproDictionary.DocTypeREM, DocumentType.ZamowienieOdb to "Zamówienie od odbiorcy",
            DocumentType.ZamowienieDost to "Zamówienie do dostawcy", DocumentType.Offer to "Oferta")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = DataListView(this)
        // A tap opens the card for the row; a long press opens the context menu for that row's
        // position.
        list.setOnRowClicked { showCard() }
        list.setOnRowLongPressed { showContextMenu(it) }
        // The six items get layout values 3 to 8 and 0 in list order; the server delete item is
        // placed on its own with 10 and 1.
        listOf(_newMenuItem, _selectionMenuItem, _copyMenuItem, _printMenuItem, _mailMenuItem, _summariseMenuItem)
            .forEachIndexed { i, item -> list.addControl(item, ControlLayoutInfo(3 + i, 0)) }
        list.addControl(_deleteDocServMenuItem, ControlLayoutInfo(10, 1))
        _listView = list
        setContentView(list)
        // Wiersz 0: numer i data wystawienia, wiersz 1: status i data utworzenia (z godziną).
        listOf("Number" to "Numer", "IssueDate" to "Data wystawienia", "StatusOpis" to "Status", "CreateDate" to "Data utworzenia")
            .forEachIndexed { i, (name, caption) ->
                val date = i % 2 == 1
                // Only i == 1 (IssueDate) is a Date field; CreateDate at i == 3 stays a String
                // field. Example: i = 3 gives row 1, position 1, the -2 value and no weight, while
                // i = 0 gives row 0, position 0, size 16 and weight 1.
                _columnsCreator.addTextColumn(name, caption, i / 2, if (i == 1) FieldType.Date else FieldType.String,
                    if (date) -2 else 0, "Number", true, true, null, if (i == 0) 16f else null, i % 2, i == 0, false, null)
                    .apply { if (!date) columnAttributes.add(ColumnAttribute(ColumnAttributeType.Weight.value, "1")) }
            }
    }

    override fun onResume() {
        super.onResume()
        cardWasOpened = false
        // Coming back to the list lifts any replication block set by an edit window.
        WaproMobileApplication.isReplicationBlocked().value = false
        // Reloads only after a window opened from here may have changed documents, then clears the
        // flag.
        if (_isDataChanged == 1) {
            _isDataChanged = 0
            _listView?.refresh(_entityData)
        }
        // Readers run only while this window is resumed, and only for subclasses that accept
        // assignment codes.
        if (supportsDocumentAssignmentScanning()) startReaders()
    }

    override fun onPause() {
        // The reader object is kept after release and claimed again on the next resume.
        _reader?.release()
        // Pairs with the registrations in startReaders, which runs on every resume.
        _receivers.forEach { unregisterReceiver(it) }
        _receivers.clear()
        super.onPause()
    }

    override fun onDestroy() {
        _reader?.close()
        _manager?.close()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        _listView?.createOptionsMenu(menu)
        return true
    }

    /**
     * The list view handles the item first; anything it does not handle goes to the default.
     */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean =
        _listView?.onMenuItemSelected(item) == true || super.onOptionsItemSelected(item)

    fun setActivityName() {
        _activityName = javaClass.simpleName
    }

    fun getPManager() = PreferencesManager(this)

    fun sort(column: String?, direction: SortDirection) = _listView!!.sort(column, direction)

    /** Pary [kod rodzaju, nazwa] rodzajów, które ten wariant może wystawić; short: nazwy bez symbolu. */
    fun getDocumentTypeList(listType: DocumentListType, short: Boolean = false): ArrayList<Array<String>> =
        (if (listType == DocumentListType.TradeList) listOf(DocumentType.Faktura, DocumentType.Paragon)
        else DocumentType.values().filter { it.isWarehouse || it.isOrder })
            .filter { DocumentAccess.canCreateNewDocument(it.value, StringBuffer()) }
            .mapTo(ArrayList()) {
                val name = TYPE_NAMES[it] ?: it.symbol
                // Example: a type whose symbol differs from its name gives [code, "name
                // (symbol)"], or just the name when short is true; a type missing from TYPE_NAMES
                // shows its symbol once. Only types that DocumentAccess allows to be created are
                // kept.
                arrayOf("${it.value}", if (short || name == it.symbol) name else "$name (${it.symbol})")
            }

    fun setDocumentTypeList(list: ArrayList<Array<String>>) {
        _documentTypeList = list
    }

    fun setDocumentTypeListShort(list: ArrayList<Array<String>>) {
        _documentTypeListShort = list
    }

    /** Filtry wynikające z kontekstu okna; lista zaczyna bez filtrów. */
    protected open fun prepareBusinessFilters() {
        // Clears any filters kept from before, so the list starts unfiltered unless a subclass
        // adds some.
        _savedFilterMap.clear()
    }

    fun enabledMultiSelection(enabled: Boolean) {
        _selectionMenuItem.isVisible = enabled
    }

    fun setOnSelectionModeMenuItemClickListener(listener: View.OnClickListener) {
        _selectionMenuItem.setOnClickListener(listener)
    }

    fun handleSelectionMode() {
        // Flips multi-selection, then names the item from the new state, so it reads Zakończ
        // zaznaczanie while selecting.
        _listView!!.isMultiSelection = !isMultiSelectionMode()
        _selectionMenuItem.name = if (isMultiSelectionMode()) "Zakończ zaznaczanie" else "Zaznaczanie"
    }

    fun isMultiSelectionMode() = _listView!!.isMultiSelection

    fun setVisibleNewMenuItem(visible: Boolean) { _newMenuItem.isVisible = visible }
    fun setVisiblePrintMenuItem(visible: Boolean) { _printMenuItem.isVisible = visible }
    fun setVisibleCopyMenuItem(visible: Boolean) { _copyMenuItem.isVisible = visible }
    fun setVisibleMailMenuItem(visible: Boolean) { _mailMenuItem.isVisible = visible }
    fun setVisibleDeleteDocServMenuItem(visible: Boolean) { _deleteDocServMenuItem.isVisible = visible }
    fun setVisibleSummariseMenuItem(visible: Boolean) { _summariseMenuItem.isVisible = visible }

    /** Pozycje menu kontekstowego wiersza; menuItems: bity 1 - otwórz, 2 - kopiuj, 4 - wyślij. */
    protected open fun createDocumentsContextMenu(menuItems: Int) {
        _contextMenuItems.clear()
        // Bit i of menuItems enables entry i. Example: menuItems 5 (1 + 4) adds Otwórz dokument
        // and Wyślij e-mailem; each call starts from an empty list.
        listOf<Pair<String, () -> Unit>>("Otwórz dokument" to { showCard() }, "Kopiuj dokument" to { copyDocument() },
            "Wyślij e-mailem" to { sendDocuments("Wyślij dokumenty", "Dokumenty magazynowe") })
            .forEachIndexed { i, (label, action) ->
                if (menuItems and (1 shl i) != 0) addContextMenuItem(ContextMenuItem(this).apply {
                    text = label
                    setOnItemClicked { action() }
                })
            }
    }

    /**
     * Subclasses can append their own entries after the built-in ones.
     */
    protected fun addContextMenuItem(item: ContextMenuItem) {
        _contextMenuItems.add(item)
    }

    private fun showContextMenu(position: Int) {
        // The title is the number of the last selected row, or none when nothing is selected; the
        // chosen entry gets the long-pressed position.
        AlertDialog.Builder(this).setTitle(_listView!!.selectedItems.lastOrNull()?.getValueAsString("Number"))
            .setItems(_contextMenuItems.map { it.text }.toTypedArray()) { _, which ->
                _contextMenuItems[which].onItemClicked?.itemClicked(position)
            }.show()
    }

    /**
     * Keeps data for reloads on resume; the loader is set before the list is initialized.
     */
    fun initializeList(identity: RepositoryIdentity, listMode: Int, columns: ColumnsData?, data: EntityData?) {
        _entityData = data
        _listView!!.setLoader { loadRows(it) }
        _listView!!.initialize(identity, columns, data)
    }

    /** Dokumenty magazynowe, zamówienia i sprzedaż usług z kontrahentem i opisem statusu. */
    private fun loadRows(identity: RepositoryIdentity): List<DataRow> {
        // Any other repository identity gives no rows.
        if (identity.value != RepositoryType.WarehouseDocumentList.value) return emptyList()
        val statuses = DocumentStatus.values()
        val types = DocumentType.values().filter { it.isWarehouse || it.isOrder || it == DocumentType.Su }
        // Each status value gets a WHEN clause with a placeholder bound to its localized text, so
        // the status description comes from SQL. Example: with two statuses the query holds CASE
        // d.Status WHEN a THEN ? WHEN b THEN ? END. Type codes are written into the IN list as
        // integers, and Su is included besides warehouse and order types.
        val sql = "SELECT d.DocumentId, d.Type, d.Number, d.IssueDate, d.CreateDate, d.Status, CASE d.Status" +
                statuses.joinToString("") { " WHEN ${it.value} THEN ?" } + " END AS StatusOpis, d.SysStatus, d.CustomerId, " +
                "c.Name, c.SystemId, d.WorthNet, d.WorthGross, d.SourceDocNumber FROM dbo_Document d " +
                "LEFT JOIN dbo_Customer c ON c.CustomerId=d.CustomerId WHERE d.Type IN (" + types.joinToString(",") { "${it.value}" } + ")"
        // The arguments follow the order of the WHEN clauses, because both come from the same
        // statuses array.
        return DataRow.fromCursor(app.database.rawQuery(sql, statuses.map { getString(it.textId) }.toTypedArray()))
    }

    protected abstract fun showCard()

    protected abstract fun summarize(): CharSequence?

    protected abstract fun PrepareSrvDocDelQuery(aMode: SrvDocDelMode): String

    protected abstract fun supportsDocumentAssignmentScanning(): Boolean

    /** Kod z czytnika; true: kod obsłużony, okno skanowania się zamyka. */
    protected abstract fun onDocumentBarcodeScanned(barcode: String?): Boolean

    protected abstract fun onDocumentBarcodeScannerCancelled()

    protected fun showDocumentAssignmentScanner() {
        // Not cancelable, so the prompt closes only through Anuluj or an accepted code.
        _scannerDialog = AlertDialog.Builder(this).setTitle(R.string.verification_assignment_scan)
            .setMessage("Zeskanuj kod przypisania dokumentu.").setCancelable(false)
            .setNegativeButton("Anuluj") { _, _ -> onDocumentBarcodeScannerCancelled() }.show()
    }

    private fun barcodeScanned(code: String) {
        // A rejected code leaves the prompt open for another scan.
        if (onDocumentBarcodeScanned(code)) _scannerDialog?.dismiss()
    }

    /** Te same czytniki co w oknie edycji: Honeywell (ustawienie -6), Sunmi i czytnik z API rozgłoszeń. */
    private fun startReaders() {
        // On later resumes the existing reader is only claimed; on the first resume the manager is
        // created asynchronously and the reader is claimed once it exists.
        if (BarcodeScannerConfiguration(this).getUseReader() == -6) {
            if (_reader != null) claimReader()
            else AidcManager.create(this) { manager ->
                _manager = manager
                _reader = manager.createBarcodeReader().apply { addBarcodeListener(_barcodeListener) }
                claimReader()
            }
        }
        // The two built-in broadcast receivers are registered whatever reader is set.
        listenBroadcasts("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED", "data")
        listenBroadcasts("shmaker.android.intent.action.SCANER_DECODE_DATA", "extra_decode_data")
        val prefs = app.appConfigurationPrefs
        // When the broadcast API is enabled, the action and extra come from configuration, and a
        // missing value becomes an empty string.
        if (prefs.getValue("ReaderUsesBroadcastReceiverAPI", false))
            listenBroadcasts(prefs.getValue("ReaderBroadcastAction", "") ?: "", prefs.getValue("ReaderBroadcastExtras", "") ?: "")
    }

    private fun claimReader() {
        // A failed claim goes to the common exception handler instead of breaking onResume.
        try {
            _reader?.claim()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    private fun listenBroadcasts(action: String, extra: String) {
        // Each receiver reads the code from the given extra and passes it to barcodeScanned.
        val receiver = BarcodeBroadcastReceiver { barcodeScanned(it) }.apply { setExtraString(extra) }
        registerReceiver(receiver, IntentFilter(action))
        _receivers.add(receiver)
    }

    /**
     * With no rows selected, shows a prompt and returns null, so callers stop.
     */
    private fun selectedRows(): List<DataRow>? =
        _listView!!.selectedItems.takeIf { it.isNotEmpty() } ?: null.also { showToast("Zaznacz dokument.") }

    private fun newDocument() {
        val data = EntityData()
        // The type picker reads this list as its DocumentType value and opens the edit window for
        // the chosen type.
        data.setValue(Entity(EntityType.DocumentType.value), "DocumentType", _documentTypeList)
        app.addContainerData(WindowType.ContainerDialog.value, data)
        app.startActivity(WindowType.ContainerDialog)
        // Marks the list for a reload when the user returns.
        _isDataChanged = 1
    }

    private fun copyDocument() {
        val row = selectedRows()?.first() ?: return
        // Only the first selected row is copied, and only when its type code is one this window
        // may create; otherwise a toast explains.
        val type = _documentTypeList.firstOrNull { it[0] == row.getValueAsString("Type") }
            ?: return showToast("Tego rodzaju dokumentu nie można wystawić w tej wersji programu.")
        val entity = Entity(EntityType.DocumentCreate.value)
        val data = EntityData()
        data.setValue(entity, "DocumentCreate", type)
        // CopyFrom carries the source document id to the editor.
        data.setValue(entity, "CopyFrom", row.getValueAsInt("DocumentId"))
        app.addContainerData(WindowType.DocumentEdit.value, data)
        app.startActivity(WindowType.DocumentEdit)
        _isDataChanged = 1
    }

    private fun sendDocuments(title: String, subject: String?) {
        // Each selected row becomes one line of comma-separated fields: short type name, number,
        // first 10 characters of the issue date, status, customer and gross worth in zł; null
        // fields are left out, and a missing gross worth shows as 0.
        val text = (selectedRows() ?: return).joinToString("\n") { row ->
            listOfNotNull(_documentTypeListShort.firstOrNull { it[0] == row.getValueAsString("Type") }?.get(1),
                row.getValueAsString("Number"), row.getValueAsString("IssueDate")?.take(10), row.getValueAsString("StatusOpis"),
                row.getValueAsString("Name"), ValueFormatter.getStringValue(row.getValueAsDouble("WorthGross") ?: 0.0, "C") + " zł")
                .joinToString(", ")
        }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The chooser lets the user pick the target app, which serves both printing and e-mail.
        startActivity(Intent.createChooser(send, title))
    }

    private fun showSummary() {
        val text = summarize()
        // A null or empty summary shows a toast instead of an empty dialog.
        if (text.isNullOrEmpty()) showToast("Brak dokumentów do podsumowania.")
        else AlertDialog.Builder(this).setTitle("Podsumowanie").setMessage(text).setPositiveButton("OK", null).show()
    }

    private fun askDeleteDocServ() {
        QuestionDialog().showDialog(this, "Usuwanie dokumentów na serwerze",
            "Czy oznaczyć zatwierdzone dokumenty do usunięcia na serwerze?", {
                // Runs the subclass's statement for all documents and shows how many rows it
                // changed; use closes the statement afterwards.
                val count = app.database.compileStatement(PrepareSrvDocDelQuery(SrvDocDelMode.All)).use { it.executeUpdateDelete() }
                showToast("Oznaczono do usunięcia na serwerze: $count")
                true
            }, null)
    }
}
