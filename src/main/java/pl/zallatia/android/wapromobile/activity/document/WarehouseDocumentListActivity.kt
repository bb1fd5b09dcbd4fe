/*
 * Shows the warehouse document list and starts follow-up documents from the rows the user selects.
 * Columns, sort order and filters depend on the application variant and are restored from saved
 * preferences. Selected rows become Document objects, a validate method checks them and writes its
 * reason into a StringBuffer, and the result goes to the DocumentEdit or ContainerDialog window
 * through application container data. The activity is also a Vosk RecognitionListener: the picking
 * menu item starts a SpeechService, and partial, interim and final results go to listenForStart,
 * which opens or creates a document from a spoken command. A barcode path queues verification
 * assignments, and their pending results are read back on each onResume.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.ColumnAttribute
import ZallaTia.Common.ColumnType
import ZallaTia.Common.ColumnsData
import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.FieldType
import ZallaTia.Common.FilterOperation
import ZallaTia.Common.FilterValue
import ZallaTia.Common.Logger
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortDirection
import ZallaTia.Common.TimeDateFormat
import ZallaTia.Common.ValueFormatter
import ZallaTia.Controls.ColumnAttributeType
import ZallaTia.Controls.ContextMenu.ContextMenuItem
import ZallaTia.Controls.Dialog.MessageDialog
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.Events.OnItemClicked
import ZallaTia.Controls.Menu.MenuItem
import ZallaTia.Data.DataRow
import ZallaTia.Replication.DBExecutor

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.gson.Gson

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.vosk.Model
import org.vosk.Recognizer
import org.vosk.android.RecognitionListener
import org.vosk.android.SpeechService
import org.vosk.android.StorageService

import pl.zallatia.android.wapromobile.ApplicationVariant
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.Variant
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.FakeStepType
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.repository.DocumentContextType
import pl.zallatia.android.wapromobile.repository.RepositoryType
import pl.zallatia.android.wapromobile.repository.document.DocumentVerificationAssignmentRepository
import pl.zallatia.android.wapromobile.voice.CommandChecker

/**
 * Its list behaviour relies on BaseListDocumentActivity members such as _listView, _columnsCreator
 * and _savedFilterMap. Implementing RecognitionListener lets it receive speech results directly
 * from the SpeechService it starts.
 */
class WarehouseDocumentListActivity : BaseListDocumentActivity(), RecognitionListener {

    /**
     * Set when picking starts and set back to null when picking is toggled off. isPickingMode and
     * showCard test it, and onResume restarts listening on it.
     */
    protected var _speechService: SpeechService? = null

    /**
     * Loaded on the first picking start and kept across later toggles, so the model files are
     * synced and loaded only once per activity. It is closed in onDestroy after the service.
     */
    protected var _model: Model? = null

    /**
     * One-shot guard so a recognised command acts once. It is cleared in onResume, or when no document matches.
     */
    protected var _startedListener = false

    /**
     * Parses the JSON-saved filter choices that onCreate reads from the preference manager.
     */
    private val gson = Gson()

    /**
     * Created on first use and reused for every later prompt about related warehouse documents.
     */
    private var _dialogDeleteWarehouseDocument: MessageDialog? = null
    /**
     * Target of the delete flow. _deleteDocumentYesClick sets it, and showWarning and both buttons
     * of the related-documents dialog read it, so it must be set before that dialog opens.
     */
    private var _document: Document? = null

    /**
     * Kept as a field because _onSelectionModeClick toggles its visibility. It starts hidden.
     */
    private var _createTradeDocumentMenuItem: MenuItem? = null
    /**
     * Its label switches between picking and endPicking in handlePickingClicked, so it shows
     * whether speech listening is running.
     */
    private var _pickingMenuItem: MenuItem? = null
    /**
     * Column layout built in onCreate and passed to initializeList.
     */
    private var cData: ColumnsData? = null
    /**
     * Container data given to this window by the application under WindowType.WarehouseDocument.
     * The list is also refreshed with it after a direct delete.
     */
    private var eData: EntityData? = null

    /**
     * True from a tap on the verification scan item until the next scan result or cancel.
     * onDocumentBarcodeScanned uses it to tell a requested scan from any other barcode.
     */
    private var _verificationAssignmentScanRequested = false

    /**
     * Runs when multi-selection mode is toggled. After handleSelectionMode, the items that act on
     * several rows (print, copy, mail, create trade document) are shown only in multi-selection.
     * The new, DeleteDocServ and summarise items are shown only outside it.
     */
    private val _onSelectionModeClick: View.OnClickListener = View.OnClickListener {
        try {
            handleSelectionMode()
            setVisiblePrintMenuItem(isMultiSelectionMode())
            setVisibleCopyMenuItem(isMultiSelectionMode())
            setVisibleMailMenuItem(isMultiSelectionMode())
            if (Variant.getVariant() != ApplicationVariant.MobileStorekeeper)
                // The trade item is left alone for MobileStorekeeper. onCreate creates it near the
                // start of its try block, so the !! holds once that has run.
                _createTradeDocumentMenuItem!!.isVisible = isMultiSelectionMode()
            setVisibleNewMenuItem(!isMultiSelectionMode())
            setVisibleDeleteDocServMenuItem(!isMultiSelectionMode())
            setVisibleSummariseMenuItem(!isMultiSelectionMode())
        } catch (exc: Exception) {
            ExceptionHandler.handleException(exc)
        }
    }
    /**
     * Menu-item path into prepareWarehouseDocumentsCollection. Exceptions from validation or
     * lookup are passed to ExceptionHandler.
     */
    private val _createTradeClicked: View.OnClickListener = View.OnClickListener {
        try {
            prepareWarehouseDocumentsCollection()
        } catch (exc: Exception) {
            ExceptionHandler.handleException(exc)
        }
    }
    /**
     * Context-menu path into the same method. The clicked position is ignored because the method
     * reads the list's current selection.
     */
    private val _onContextMenuCreateTradeDocClicked = object : OnItemClicked {
        override fun itemClicked(position: Int) {
            prepareWarehouseDocumentsCollection()
        }
    }
    /**
     * Builds the menu items and columns, registers document types and filters, and initialises the
     * list. It then restores sort and filters, and falls back to looser filters when the first
     * filter leaves the list empty. Everything after the title is in one try block, so a failure
     * part-way leaves the later setup undone and goes to ExceptionHandler.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityName()
        var windowTitle = resources.getString(R.string.TileDocumentWarehouseDescription)
        val variant = Variant.getVariant()
        // MobileStocktakingBest and MobileStocktakingSoftlab use the STDOCS title. Other variants
        // keep the warehouse tile title, which is also set on the list view below.
        if (variant === ApplicationVariant.MobileStocktakingBest ||
            variant === ApplicationVariant.MobileStocktakingSoftlab
        ) windowTitle = resources.getString(R.string.STDOCS)
        setWindowTitle(windowTitle)
        try {
            _createTradeDocumentMenuItem = MenuItem()
            _createTradeDocumentMenuItem?.let { item ->

                item.image = ResourcesCompat.getDrawable(resources,
                    R.drawable.ico_add_document, null)
                item.name = resources.getString(R.string.WDLCreateTradeDocument)
                item.isEnabled = true
                item.isVisible = false

                item.setOnClickListener(_createTradeClicked)
                _listView!!.addControl(item, ControlLayoutInfo(9, 1))
                _listView!!.setTitle(windowTitle)
            }

            _pickingMenuItem = MenuItem()
            _pickingMenuItem?.let { item ->

                item.image = ResourcesCompat.getDrawable(resources,
                    R.drawable.ico_add_document, null)
                // Picking is offered only to MobileStorekeeper and MobileStocktakingBest.
                item.isVisible = Variant.getVariant() === ApplicationVariant.MobileStorekeeper
                        || Variant.getVariant() === ApplicationVariant.MobileStocktakingBest
                item.isEnabled = true
                item.name = resources.getString(R.string.picking)

                item.setOnClickListener {
                    handlePickingClicked()
                }
                _listView!!.addControl(item, ControlLayoutInfo(11, 1))
            }

            val scanBarcodeMenuItem = MenuItem()
            scanBarcodeMenuItem.image = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ico_qrcode_read,
                null
            )
            scanBarcodeMenuItem.isVisible = variant === ApplicationVariant.MobileStorekeeper
            scanBarcodeMenuItem.isEnabled = true
            scanBarcodeMenuItem.name =
                resources.getString(R.string.verification_assignment_scan)
            // Marks the next scan as a verification request and sets the global single-scan flag.
            // Both are reset in onDocumentBarcodeScanned or onDocumentBarcodeScannerCancelled.
            scanBarcodeMenuItem.setOnClickListener {
                _verificationAssignmentScanRequested = true
                ConfigurationActivity.SingleScan = 1
                showDocumentAssignmentScanner()
            }
            _listView!!.addControl(scanBarcodeMenuItem, ControlLayoutInfo(12, 1))

            var showPriceViewOnDocumentDetail: Int?
            try {
                showPriceViewOnDocumentDetail = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail)
            } catch (e: Exception) {
                e.printStackTrace()
                showPriceViewOnDocumentDetail = null
            }
            // with price view option 4 the net/gross worth columns are hidden
            val isPPZview =
                showPriceViewOnDocumentDetail != null && showPriceViewOnDocumentDetail == 4

            // Only MobileTrader and MobileStorekeeper get the columns added in this block; other
            // variants add none here.
            if ((Variant.getVariant() === ApplicationVariant.MobileTrader) ||
                (Variant.getVariant() === ApplicationVariant.MobileStorekeeper)
            ) {

                _columnsCreator.addTextColumn(
                    "SysStatus",
                    resources.getString(R.string.statusSysD),
                    2,
                    FieldType.String,
                    -2,
                    "Number",
                    false,
                    true,
                    null,
                    8.0F,
                    0,
                    false,
                    false,
                    null,
                    ColumnType.Text
                )

                val labelCustomer = resources.getString(R.string.DocFieldCustomerLabel)
                // The customer column shows Name. It shows SystemId instead in MobileStorekeeper
                // when CustomerVisibility is 0; the parameter reads as 1 when unset.
                var id = "Name"
                if (ParameterManager.getInteger(
                        ParameterType.CustomerVisibility,
                        1) == 0 &&
                    Variant.getVariant() === ApplicationVariant.MobileStorekeeper
                ) {
                    id = "SystemId"
                }

                _columnsCreator.addTextColumn(
                    id,
                    labelCustomer,
                    3,
                    FieldType.String,
                    -1,
                    "Number",
                    false,
                    false,
                    null,
                    null,
                    0,
                    false,
                    true,
                    null,
                    ColumnType.ChooseFromTheList
                ).apply {
                    columnAttributes.add(
                        ColumnAttribute(
                            ColumnAttributeType.Weight.value,
                            1.0.toString()
                        )
                    )
                }
                if (!isPPZview) {

                    val labelWorthNet = resources.getString(R.string.TDNettoHeader)
                    _columnsCreator.addTextColumn(
                        "WorthNet",
                        labelWorthNet,
                        2,
                        FieldType.Decimal,
                        -1,
                        "Number",
                        true,
                        false,
                        null,
                        8.0F,
                        1,
                        false,
                        false,
                        "C"
                    ).apply {
                        // Both worth columns are right-aligned with Gravity.END and carry the same
                        // weight attribute as the customer column.
                        columnAttributes.add(
                            ColumnAttribute(
                                ColumnAttributeType.HorizontalGravity.value,
                                Gravity.END.toString()
                            )
                        )
                        columnAttributes.add(
                            ColumnAttribute(
                                ColumnAttributeType.Weight.value,
                                1.0.toString()
                            )
                        )
                    }

                    val labelWorthGross = resources.getString(R.string.TDBruttoHeader)
                    _columnsCreator.addTextColumn(
                        "WorthGross",
                        labelWorthGross,
                        3,
                        FieldType.Decimal,
                        -1,
                        "Number",
                        true,
                        false,
                        null,
                        8.0F,
                        1,
                        false,
                        false,
                        "C"
                    ).apply {
                        columnAttributes.add(
                            ColumnAttribute(
                                ColumnAttributeType.HorizontalGravity.value,
                                Gravity.END.toString()
                            )
                        )
                        columnAttributes.add(
                            ColumnAttribute(
                                ColumnAttributeType.Weight.value,
                                1.0.toString()
                            )
                        )
                    }
                }

                // Within this block, the source document column appears only for MobileTrader, and
                // it carries HideIfEmpty set to 1.
                if (Variant.getVariant() !== ApplicationVariant.MobileStorekeeper) {
                    val labelSourceDocNumber = resources.getString(R.string.FakturaD)
                    _columnsCreator.addTextColumn(
                        "SourceDocNumber",
                        labelSourceDocNumber,
                        4,
                        FieldType.String,
                        -1,
                        "Number",
                        true,
                        true,
                        null,
                        8.0F,
                        null,
                        false,
                        false,
                        null,
                        ColumnType.Text
                    ).apply {
                        columnAttributes.add(
                            ColumnAttribute(
                                ColumnAttributeType.HideIfEmpty.value,
                                "1"
                            )
                        )
                    }
                }
            }

            // Read after all columns are added and before initializeList, which receives it.
            cData = _columnsCreator.columnsData
            // Both the full and the short document type lists come from the WarehouseList set.
            setDocumentTypeList(getDocumentTypeList(DocumentListType.WarehouseList))
            setDocumentTypeListShort(
                getDocumentTypeList(
                    DocumentListType.WarehouseList,
                    true
                )
            )

            prepareBusinessFilters()

            // Data that a caller placed in the application container for the WarehouseDocument
            // window. It may be null, which the nullable cast allows.
            val application = application as WaproMobileApplication
            eData = application.getContainerData(
                WindowType.WarehouseDocument.value
            ) as EntityData?

            enabledMultiSelection(
                variant === ApplicationVariant.MobileTrader || variant === ApplicationVariant.MobileStorekeeper)

            // Multi-selection is enabled only for MobileTrader and MobileStorekeeper, so this
            // listener only matters in those variants.
            setOnSelectionModeMenuItemClickListener(_onSelectionModeClick)
            createDocumentsContextMenu(7)

            // Must come after the column, type and business-filter setup above and before the sort
            // and filter restore below, which work through _listView.
            initializeList(RepositoryIdentity(RepositoryType.WarehouseDocumentList.value), 1, cData,
                eData
            )

            // Columns whose sort choice is remembered under _activityName.
            var rememberChoicesColumns = arrayListOf(
                "Number",
                "IssueDate",
                "StatusOpis",
                "CreateDate",
                "Name"
            )
            _listView!!.setRememberChoicesOptions(_activityName, rememberChoicesColumns)

            // Sort column and direction are stored under keys prefixed with _activityName. When
            // the stored direction is -1, the list falls back to CreateDate descending.
            val sortedByColumn = getPManager().getString(_activityName + "sortedByColumn")
            val sortedDirection = getPManager().getInt(_activityName + "sortedDirection")

            if (sortedDirection != -1) {
                val direction = SortDirection.getType(sortedDirection)
                sort(sortedByColumn, direction)
            } else {
                sort("CreateDate", SortDirection.Descending)
            }
            // Fewer columns have their filter choices remembered than their sort choices: only
            // IssueDate, CreateDate and StatusOpis.
            rememberChoicesColumns = arrayListOf(
                "IssueDate", "CreateDate", "StatusOpis"
            )
            _listView!!.setRememberFilterChoicesOptions(_activityName, rememberChoicesColumns)

            // For MobileStorekeeper, the default status filter is seeded only while the
            // defaultFilterValuesBinded preference reads as empty. Writing true to it stops later
            // launches from seeding it again.
            if (Variant.getVariant() === ApplicationVariant.MobileStorekeeper &&
                getPManager().getString("defaultFilterValuesBinded") == ""
            ) {
                getPManager().putString("defaultFilterValuesBinded", "true")
                var list: ArrayList<String> = ArrayList()
                list.add(resources.getString(R.string.WerifyStatusTxt))
                list.add(resources.getString(R.string.Nowy))
                list.add(resources.getString(R.string.StatusBledny))
                val filterValue = FilterValue(
                    list
                )
                val filterOperation = FilterOperation.IsContainedIn

                val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                hashMap[filterOperation] = filterValue
                // Filter maps are keyed by column name, and each holds an operation and its value.
                // IsContainedIn with this list keeps rows whose StatusOpis is among the three
                // status texts.
                _savedFilterMap.put("StatusOpis", hashMap)
            }

            // Saved date ranges are JSON arrays of two date strings in this English-locale
            // pattern. A stored string in any other form makes parse throw, and the outer catch
            // reports it.
            val sdf = SimpleDateFormat("MMM dd, yyyy hh:mm:ss", java.util.Locale.ENGLISH)
            val chosenFilterStatusOpis = getPManager().getString(_activityName + "chosenFilterStatusOpis")
            val chosenFilterCreateDate = getPManager().getString(_activityName + "chosenFilterCreateDate")
            val chosenFilterIssueDate = getPManager().getString(_activityName + "chosenFilterIssueDate")

            // A saved status choice replaces the seeded default, because put on the same
            // StatusOpis key overwrites it.
            if (chosenFilterStatusOpis != "") {
                val list = gson.fromJson(chosenFilterStatusOpis, ArrayList::class.java) as ArrayList<String>
                val filterValue = FilterValue(
                    list
                )
                val filterOperation = FilterOperation.IsContainedIn

                val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                hashMap[filterOperation] = filterValue
                _savedFilterMap.put("StatusOpis", hashMap)
            }
            if (chosenFilterCreateDate != "") {

                // If the upper bound was saved as the current date (stored as actualDate), it is
                // replaced by now, so the range moves forward with each launch. Otherwise the
                // saved upper bound is parsed.
                var todayClicked = false
                if (getPManager().getString(_activityName + "chosenFilterDateToCreateDate") == "actualDate")
                    todayClicked = true
                val array = gson.fromJson(
                    chosenFilterCreateDate,
                    Array<Any>::class.java
                )
                // The Gson array holds strings. Each element is replaced in place by a parsed Date
                // before FilterValue receives the array.
                array[0] = sdf.parse(array[0] as String)
                val date: Date
                if (todayClicked) {
                    date = Date()
                } else {
                    date = sdf.parse(array[1] as String)
                }
                array[1] = date
                val filterValue = FilterValue(
                    array
                )
                filterValue.setTimeDateFormat(TimeDateFormat.Date)
                val filterOperation = FilterOperation.Between

                val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                hashMap[filterOperation] = filterValue
                _savedFilterMap.put("CreateDate", hashMap)
            }
            // Same steps as for CreateDate, using the IssueDate keys.
            if (chosenFilterIssueDate != "") {
                var todayClicked2 = false
                if (getPManager().getString(_activityName + "chosenFilterDateToIssueDate") == "actualDate")
                    todayClicked2 = true
                val array2 =
                    gson.fromJson(chosenFilterIssueDate, Array<Any>::class.java)
                array2[0] = sdf.parse(array2[0] as String)
                val date2: Date
                if (todayClicked2) {
                    date2 = Date()
                } else {
                    date2 = sdf.parse(array2[1] as String)
                }
                array2[1] = date2
                val filterValue = FilterValue(
                    array2
                )
                filterValue.setTimeDateFormat(TimeDateFormat.Date)
                val filterOperation = FilterOperation.Between

                val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                hashMap[filterOperation] = filterValue
                _savedFilterMap.put("IssueDate", hashMap)
            }
            // The whole restored map is handed over as firstTimeFilterMap before the first filter
            // call.
            _listView!!.firstTimeFilterMap = _savedFilterMap
            _listView!!.filter()

            // Fallback when the restored filters show nothing. MobileStorekeeper retries with only
            // the three-status filter and, if the list is still empty, clears all filters; other
            // variants clear at once. Example: a saved CreateDate range with no documents gives 0
            // rows, so a storekeeper list drops the range and keeps only the status filter.
            if (_listView!!.customAdapter.count == 0) {
                if (Variant.getVariant() === ApplicationVariant.MobileStorekeeper) {
                    _listView!!.clearFilters()
                    var list: ArrayList<String> = ArrayList()
                    list.add(resources.getString(R.string.WerifyStatusTxt))
                    list.add(resources.getString(R.string.Nowy))
                    list.add(resources.getString(R.string.StatusBledny))
                    val filterValue = FilterValue(
                        list
                    )
                    val filterOperation = FilterOperation.IsContainedIn

                    val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                    hashMap[filterOperation] = filterValue
                    // Cleared first so the restored date filters do not come back with the status
                    // filter.
                    _savedFilterMap.clear()
                    _savedFilterMap.put("StatusOpis", hashMap)
                    _listView!!.filterMap = _savedFilterMap
                    _listView!!.filter()
                    if (_listView!!.customAdapter.count == 0) {
                        _listView!!.clearFilters()
                        _listView!!.filter()
                    }

                } else {
                    _listView!!.clearFilters()
                    _listView!!.filter()
                }
            }
        } catch (exc: Exception) {
            ExceptionHandler.handleException(exc)
        }
    }

    /**
     * Recognition errors and timeouts take no action here. The service is not stopped, and the
     * menu label still shows endPicking.
     */
    override fun onError(exception : Exception) {
    }

    override fun onTimeout() {
    }

    /**
     * Partial, interim and final results all go to listenForStart, so a command can act on the
     * earliest hypothesis that contains it. The one-shot guard stops later results for the same
     * speech from acting again.
     */
    override fun onPartialResult(hypothesis : String) {
        listenForStart(hypothesis)
    }

    override fun onResult(hypothesis: String) {
        listenForStart(hypothesis)
    }

    override fun onFinalResult(hypothesis: String) {
        listenForStart(hypothesis)
    }

    /**
     * Pending verification results are read on every resume. If picking was on, listening restarts
     * and the guard is cleared, so after returning from a document opened by voice the next
     * command is heard.
     */
    override fun onResume() {
        super.onResume()
        consumeVerificationAssignmentResult()
        if (_speechService != null) {
            _speechService!!.startListening(this)
            if (_startedListener) {
                _startedListener = false
            }
        }
    }

    /**
     * Document assignment scanning is offered only to MobileStorekeeper, the same variant that
     * sees the scan menu item.
     */
    override fun supportsDocumentAssignmentScanning(): Boolean {
        return Variant.getVariant() === ApplicationVariant.MobileStorekeeper
    }

    /**
     * Returns false only when no verification scan was requested and the code is not a
     * verification code, which leaves the barcode to other handling. Every other case is consumed
     * here and resets the request flag and SingleScan. A requested scan with a non-verification
     * code only shows the invalid-code toast.
     */
    override fun onDocumentBarcodeScanned(barcode: String?): Boolean {
        val isVerificationCode =
            DocumentVerificationAssignmentRepository.isVerificationCode(barcode)
        if (!_verificationAssignmentScanRequested && !isVerificationCode) return false

        _verificationAssignmentScanRequested = false
        ConfigurationActivity.SingleScan = 0

        // The null check also gives enqueue a non-null String. Enqueue runs on the database write
        // executor, and the toast and the start of the Replication window are then posted back to
        // the UI thread.
        if (isVerificationCode && barcode != null) {
            DBExecutor.getDatabaseWriteExecutor().execute {
                try {
                    DocumentVerificationAssignmentRepository.enqueue(barcode)
                    runOnUiThread {
                        showToast(
                            resources.getString(R.string.verification_assignment_queued)
                        )
                        val application = application as WaproMobileApplication
                        application.startActivity(WindowType.Replication)
                    }
                } catch (exc: Exception) {
                    // A failure while queuing is reported on the UI thread. The method has already
                    // returned true by then.
                    runOnUiThread { ExceptionHandler.handleException(exc) }
                }
            }
            return true
        }

        showToast(resources.getString(R.string.verification_assignment_invalid_code))
        return true
    }

    override fun onDocumentBarcodeScannerCancelled() {
        _verificationAssignmentScanRequested = false
        ConfigurationActivity.SingleScan = 0
    }

    /**
     * Fetches pending assignment results on the database write executor, off the UI thread, and
     * returns early when there are none. On the UI thread, a result with resultCode 3 becomes a
     * warning dialog and any other result becomes a toast. The list is refiltered once if any
     * result has code 0. Example: codes 0 and 3 give a toast, a warning dialog and one refilter.
     */
    private fun consumeVerificationAssignmentResult() {
        DBExecutor.getDatabaseWriteExecutor().execute {
            try {
                val results =
                    DocumentVerificationAssignmentRepository.consumePendingResults()
                if (results.isEmpty()) return@execute

                runOnUiThread {
                    for (result in results) {
                        if (result.resultCode == 3) {
                            showWarningDialog(result.resultMessage)
                        } else {
                            showToast(result.resultMessage)
                        }
                    }

                    val shouldRefreshList = results.any {
                        it.resultCode == 0
                    }
                    if (shouldRefreshList) {
                        _listView?.filter()
                    }
                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
        }
    }

    /**
     * The service is stopped and shut down before the model it was built on is closed.
     */
    protected override fun onDestroy() {
        super.onDestroy()
        if (_speechService != null) {
            _speechService!!.stop()
            _speechService!!.shutdown()
        }
        _model?.close()
    }

    /**
     * True from the start of picking until it is toggled off. stopSpeechService leaves it true,
     * because the service object remains.
     */
    fun isPickingMode(): Boolean {
            return _speechService != null
    }

    /**
     * Stops listening without shutting down or dropping the service, so onResume can start it
     * again. It must only be called while isPickingMode is true, since the !! throws otherwise.
     */
    fun stopSpeechService() {
        _speechService!!.stop()
    }

    /**
     * Toggles voice picking. Without RECORD_AUDIO it requests the permission with
     * REQUEST_MICROPHONE and returns, so that call starts nothing.
     */
    private fun handlePickingClicked() {

        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED)){
            val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                REQUEST_MICROPHONE
            )
            return
        }

        // The menu item toggles: a running service is stopped, shut down and dropped, ending picking mode,
        // and the label goes back to "picking".
        if (_speechService != null) {

            _speechService?.stop()
            _speechService?.shutdown()
            _speechService = null

            _pickingMenuItem!!.name = resources.getString(R.string.picking)

        } else {

            try {
                // The model is synced from the app's assets to storage and loaded only the first
                // time. If loading fails, the error is reported and picking stays off. An
                // IOException from the sync or the recognizer is reported by the outer catch, and
                // _speechService stays null.
                if (_model == null) {
                    val modelPath = StorageService.sync(applicationContext, "vosk-model-small-pl","model")
                    try{
                        _model = Model(modelPath)
                    } catch(exc: Exception){
                        ExceptionHandler.handleException(exc)
                        return
                    }
                }
                // Recognizer and SpeechService get the same 16000 Hz sample rate. The label
                // changes to endPicking only after listening has started.
                val recognizer = Recognizer(_model, 16000.0f)
                _speechService = SpeechService(recognizer, 16000.0f)
                _speechService?.startListening(this)
                _pickingMenuItem!!.name = resources.getString(R.string.endPicking)

            } catch (e: IOException) {
                ExceptionHandler.handleException(e)
            }
        }
    }

    // opens the first document received for edit that matches the spoken command
    private fun listenForStart(hypothesis: String){
        // Zero means no matching document was found. The branch then ends without opening
        // anything and clears _startedListener, so a later command is heard.
        var id = 0

        // There are two ways in, and both need the guard clear: COMMAND_START in any variant, or
        // COMMAND_STOCKTAKING in MobileStocktakingBest. The guard is set before the search, so
        // results that arrive during it are ignored.
        if (!_startedListener && CommandChecker.getCommand(hypothesis) === CommandChecker.COMMAND_START ||
                !_startedListener && CommandChecker.getCommand(hypothesis) === CommandChecker.COMMAND_STOCKTAKING
                && Variant.getVariant() === ApplicationVariant.MobileStocktakingBest
            ) {
            _startedListener = true
            try {
                val statusFilterMap = java.util.HashMap<String, HashMap<FilterOperation, FilterValue>>()


                val hashMap: HashMap<FilterOperation, FilterValue> = java.util.HashMap()
                var list: ArrayList<String> = java.util.ArrayList()
                list.add(resources.getString(R.string.StatusOdebranyDoEdycji))
                val filterValue = FilterValue(
                    list
                )
                hashMap[FilterOperation.IsContainedIn] = filterValue
                statusFilterMap["StatusOpis"] = hashMap

                // Sets a single StatusOpis filter for the received-for-edit status text and
                // applies it. The other restored filters are not part of this map.
                _listView!!.firstTimeFilterMap = statusFilterMap
                _listView!!.applyFilters()
                val items = _listView!!.dataSource!!
                val rows = items.dataRowCollection
                val iterator = rows.iterator()

                // Takes the first row with Status KReceivedForEdit whose Type fits the command:
                // ZamowienieOdb, Wz, Mw, MP, RW, PW or PZ for COMMAND_START, and REM for
                // COMMAND_STOCKTAKING. A null Type reads as 0, and a null DocumentId leaves id at
                // 0. Example: REM and Wz rows, both received for edit, with COMMAND_START give the
                // Wz row's id.
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    val type = row.getValueAsInt("Type") ?: 0
                    if ((type == DocumentType.ZamowienieOdb.value || type == DocumentType.Wz.value
                                || type == DocumentType.Mw.value || type == DocumentType.MP.value
                                || type == DocumentType.RW.value || type == DocumentType.PW.value
                                || type == DocumentType.PZ.value) &&
                        CommandChecker.getCommand(hypothesis) === CommandChecker.COMMAND_START
                    ) {
                        val status = row.getValueAsInt("Status")
                        if (status == DocumentStatus.KReceivedForEdit.value) {
                            id = row.getValueAsInt("DocumentId") ?: 0
                            break
                        }
                    } else if (type == DocumentType.REM.value &&
                        CommandChecker.getCommand(hypothesis) === CommandChecker.COMMAND_STOCKTAKING
                    ) {
                        val status = row.getValueAsInt("Status")
                        if (status == DocumentStatus.KReceivedForEdit.value) {
                            id = row.getValueAsInt("DocumentId") ?: 0
                            break
                        }
                    }
                }
                // The editor opens with DocumentId, the WarehouseDocument context and Picking set
                // to 1. Replication is blocked before it starts, and listening then stops until
                // onResume.
                if (id != 0) {
                    val application = application as WaproMobileApplication
                    val data = EntityData()
                    val documentEditEntity = Entity(
                        EntityType.DocumentEdit.value
                    )

                    data.setValue(documentEditEntity, "DocumentId", id)
                    data.setValue(
                        documentEditEntity,
                        "DocumentContext",
                        DocumentContextType.WarehouseDocument.value
                    )
                    data.setValue(documentEditEntity, "Picking", 1)


                    WaproMobileApplication.isReplicationBlocked().postValue(true)
                    application.addContainerData(WindowType.DocumentEdit.value, data)
                    application.startActivity(WindowType.DocumentEdit)
                    _isDataChanged = 1
                    _speechService!!.stop()
                } else {
                    _startedListener = false
                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
        }
        else if (!_startedListener &&
            CommandChecker.getCommand(hypothesis) === CommandChecker.COMMAND_STOCKTAKING &&
            Variant.getVariant() === ApplicationVariant.MobileStorekeeper
        ) {
            // MobileStorekeeper's stocktaking command creates a new REM document instead of
            // searching.
            val application = application as WaproMobileApplication

            val documentCreateEntity = Entity(
                EntityType.DocumentCreate.value
            )
            val data = EntityData()
            // The request carries, under the DocumentCreate entity, the REM type value as text
            // with its label, OnlyHeader false and Picking 1.
            data.setValue(
                documentCreateEntity,
                "DocumentCreate",
                arrayOf<String>(DocumentType.REM.value.toString(),
                    WaproDictionary.DocTypeREM + " (REM)"
                )
            )
            data.setValue(documentCreateEntity, "OnlyHeader", false)
            data.setValue(documentCreateEntity, "Picking", 1)

            try {
                val buffer = StringBuffer()
                if (DocumentAccess.canCreateNewDocument(
                        DocumentType.REM.value,
                        buffer
                    )
                ) {
                    // The guard is set only when DocumentAccess allows the creation, so a refused
                    // command can be spoken again. Listening stops once the editor starts.
                    _startedListener = true
                    application.addContainerData(
                        WindowType.DocumentEdit.value,
                        data
                    )
                    application.startActivity(WindowType.DocumentEdit)
                    _isDataChanged = 1
                    _speechService!!.stop()
                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
        }
    }

    /**
     * After the base items, adds create-trade, PZ, WZ, RW and MW entries, plus delete for
     * MobileStorekeeper only. Each entry ignores the clicked position and acts on the current
     * selection.
     */
    protected override fun createDocumentsContextMenu(menuItems: Int) {
        super.createDocumentsContextMenu(menuItems)

        val createTradeDocument = ContextMenuItem(this)
        createTradeDocument.text =
            resources.getString(R.string.WDLCreateTradeDocument)
        createTradeDocument.textSize = 24F
        createTradeDocument.setOnItemClicked(_onContextMenuCreateTradeDocClicked)
        addContextMenuItem(createTradeDocument)

        val createPZDocMenuItem = ContextMenuItem(this)
        createPZDocMenuItem.text =
            resources.getString(R.string.createPZ)
        createPZDocMenuItem.textSize = 24F
        createPZDocMenuItem.setOnItemClicked(object : OnItemClicked {
            override fun itemClicked(position: Int) {
                prepareZoForPzDocumentsCollection()
            }
        })
        addContextMenuItem(createPZDocMenuItem)

        val createWZDocMenuItem = ContextMenuItem(this)
        createWZDocMenuItem.text =
            resources.getString(R.string.createWZ)
        createWZDocMenuItem.textSize = 24F
        createWZDocMenuItem.setOnItemClicked(object : OnItemClicked {
            override fun itemClicked(position: Int) {
                prepareZoForWzDocumentsCollection()
            }
        })
        addContextMenuItem(createWZDocMenuItem)

        val createRWDocMenuItem = ContextMenuItem(this)
        createRWDocMenuItem.text =
            resources.getString(R.string.CreateRW)
        createRWDocMenuItem.textSize = 24F
        createRWDocMenuItem.setOnItemClicked(object : OnItemClicked {
            override fun itemClicked(position: Int) {
                prepareZoForRwDocumentsCollection()
            }
        })
        addContextMenuItem(createRWDocMenuItem)

        val createMWDocMenuItem = ContextMenuItem(this)
        createMWDocMenuItem.text =
            resources.getString(R.string.CreateMW)
        createMWDocMenuItem.textSize = 24F
        createMWDocMenuItem.setOnItemClicked(object : OnItemClicked {
            override fun itemClicked(position: Int) {
                prepareZoForMwDocumentsCollection()
            }
        })
        addContextMenuItem(createMWDocMenuItem)

        if (Variant.getVariant() === ApplicationVariant.MobileStorekeeper) {
            val deleteContextMenuItem = ContextMenuItem(this)
            deleteContextMenuItem.text =
                resources.getString(R.string.MenuDocumentDeleteLabel)
            deleteContextMenuItem.textSize = 24F
            deleteContextMenuItem.setOnItemClicked(object : OnItemClicked {
                override fun itemClicked(position: Int) {
                    try {
                        askForDeleteDoc()
                    } catch (exc: java.lang.Exception) {
                        // The failure is logged with the DeleteErrorMsg text and the exception
                        // message before ExceptionHandler receives it.
                        val errorMsg =
                            resources.getString(R.string.DeleteErrorMsg) + exc.message
                        Logger.logMessage(
                            Logger.LogType.Error,
                            "DocumentEditActivity/_deleteClick $errorMsg"
                        )
                        ExceptionHandler.handleException(exc)
                    }
                }
            })
            addContextMenuItem(deleteContextMenuItem)
        }
    }

    /**
     * Builds an RW document from the selected orders. In multi-selection every selected row must
     * be of type ZamowienieOdb; a single selection skips that check. The documents then go through
     * the same checks as WZ creation, and the selection is cleared only when they pass.
     */
    private fun prepareZoForRwDocumentsCollection() {
        val selectedItems = _listView!!.selectedItems

        if (isMultiSelectionMode()) {
            if (!getOnlyZoTypeOfDocuments(selectedItems)) {
                val msg = resources.getString(R.string.MsgWarningOnlyZO)
                showWarningDialog(msg)
                return
            }
        }

        // customerId comes from the first row whose CustomerId is not null. Example: rows with
        // CustomerId null, 8 and 9 give 8. A null DocumentId or a document that is not found
        // throws at the !! calls.
        var customerId: Int? = null
        val relatedDocumentsList = java.util.ArrayList<Document>()

        for (row in selectedItems) {
            val documentId = row.getValueAsInt("DocumentId")

            if (customerId == null) {
                customerId = row.getValueAsInt("CustomerId")
            }

            val orderDocument =
                Document.find(documentId!!, DocumentContextType.WarehouseDocument)
            relatedDocumentsList.add(orderDocument!!)
        }

        val errorMsg = StringBuffer()

        if (validateOrderForWzDocumentsCollection(relatedDocumentsList,
                errorMsg)) {
            createRWDocument(relatedDocumentsList, customerId)
            selectedItems.clear()
        } else {
            showWarningDialog(errorMsg.toString())
        }
    }

    /**
     * Same steps as prepareZoForRwDocumentsCollection, ending in createMWDocument.
     */
    private fun prepareZoForMwDocumentsCollection() {
        val selectedItems = _listView!!.selectedItems

        if (isMultiSelectionMode()) {
            if (!getOnlyZoTypeOfDocuments(selectedItems)) {
                val msg = resources.getString(R.string.MsgWarningOnlyZO)
                showWarningDialog(msg)
                return
            }
        }

        var customerId: Int? = null
        val relatedDocumentsList = java.util.ArrayList<Document>()

        for (row in selectedItems) {
            val documentId = row.getValueAsInt("DocumentId")

            if (customerId == null) {
                customerId = row.getValueAsInt("CustomerId")
            }

            val orderDocument =
                Document.find(documentId!!, DocumentContextType.WarehouseDocument)
            relatedDocumentsList.add(orderDocument!!)
        }

        val errorMsg = StringBuffer()

        if (validateOrderForWzDocumentsCollection(relatedDocumentsList,
                errorMsg)) {
            createMWDocument(relatedDocumentsList, customerId)
            selectedItems.clear()
        } else {
            showWarningDialog(errorMsg.toString())
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it fills DocumentEdit container data with the RW
     * type, the customer, the related orders and OnlyHeader true. It then asks DocumentAccess
     * whether an RW may be created and, if not, shows the reason written into the buffer.
     * _isDataChanged is set to 1 after the try, whatever the outcome.
     */
    private fun createRWDocument(documentsList: List<Document>, customerId: Int?) {
        if (documentsList.any()) {
            val application = application as WaproMobileApplication
            val data = EntityData()
            val documentCreateEntity = Entity(
                EntityType.DocumentCreate.value
            )
            val customerEntity = Entity(
                EntityType.Customer.value
            )
            data.setValue(
                documentCreateEntity,
                "DocumentCreate",
                arrayOf<String>(
                    DocumentType.RW.value.toString(),
                    WaproDictionary.DocTypeRW
                )
            )

            data.setValue(customerEntity, "CustomerId", customerId)
            data.setValue(documentCreateEntity, "RelatedDocumentsList", documentsList)
            data.setValue(documentCreateEntity, "OnlyHeader", true)

            try {

                val buffer = StringBuffer()
                val createDocument = DocumentAccess.canCreateNewDocument(
                    DocumentType.RW.value,
                    buffer
                )

                if (createDocument) {
                    application.addContainerData(
                        WindowType.DocumentEdit.value,
                        data
                    )
                    application.startActivity(WindowType.DocumentEdit)
                } else {
                    showToast(buffer.toString())

                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
            _isDataChanged = 1
        }
    }

    /**
     * Same as createRWDocument for the Mw type with the DocTypeKWm label, except that OnlyHeader
     * is false.
     */
    private fun createMWDocument(documentsList: List<Document>, customerId: Int?) {
        if (documentsList.any()) {
            val application = application as WaproMobileApplication
            val data = EntityData()
            val documentCreateEntity = Entity(
                EntityType.DocumentCreate.value
            )
            val customerEntity = Entity(
                EntityType.Customer.value
            )
            data.setValue(
                documentCreateEntity,
                "DocumentCreate",
                arrayOf<String>(
                    DocumentType.Mw.value.toString(),
                    WaproDictionary.DocTypeKWm
                )
            )

            data.setValue(customerEntity, "CustomerId", customerId)
            data.setValue(documentCreateEntity, "RelatedDocumentsList", documentsList)
            data.setValue(documentCreateEntity, "OnlyHeader", false)

            try {

                val buffer = StringBuffer()
                val createDocument = DocumentAccess.canCreateNewDocument(
                    DocumentType.Mw.value,
                    buffer
                )

                if (createDocument) {
                    application.addContainerData(
                        WindowType.DocumentEdit.value,
                        data
                    )
                    application.startActivity(WindowType.DocumentEdit)
                } else {
                    showToast(buffer.toString())

                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
            _isDataChanged = 1
        }
    }

    /**
     * Confirmation of the delete question. It looks up the document for each selected row, but
     * _document keeps only the last one found, so that single document is the one checked and
     * deleted. A document that cannot be deleted shows its message with a BackText button.
     */
    private val _deleteDocumentYesClick = object : OnClickListener {

        override fun onClick(v: View): Boolean {
            val selectedItems = _listView!!.selectedItems
            var customerId: Int? = null
            for (dataRow in selectedItems!!) {
                val documentId = dataRow.getValueAsInt("DocumentId")
                if (customerId == null)
                    customerId = dataRow.getValueAsInt("CustomerId")
                _document =
                    Document.find(documentId!!, DocumentContextType.WarehouseDocument);

            }
            try {
                if (_document != null) {
                    if (_document!!.checkIfCanBeDeleted()) {
                        // Only a DocumentTradeBL whose isWarehouseDocumentsPossibleToRemove is
                        // true opens the related-documents dialog. The handler returns right after
                        // opening it, and the dialog buttons finish the delete.
                        if (_document is DocumentTradeBL) {
                            if ((_document as DocumentTradeBL).isWarehouseDocumentsPossibleToRemove()) {
                                showDeleteWarehouseDocumentDialog()
                                return true
                            }
                        }
                        // Direct path: warehouse links are disconnected, the document is deleted
                        // and persisted, and the list is refreshed with eData.
                        _document!!.disconnectWarehouseDocuments()
                        deleteDocument(_document)
                        _listView!!.refresh(eData)
                    } else {
                        val buttonText = resources.getString(R.string.BackText)
                        showWarning(null, buttonText)
                    }
                }
            } catch (e: Exception) {
                val errorMsg = resources.getString(R.string.ErrAskDelete) + e.message
                Logger.logMessage(
                    Logger.LogType.Error,
                    "DocumentEditActivity/askForDelete $errorMsg"
                )
                ExceptionHandler.handleException(e)
            }
            return true
        }
    }

    /**
     * Shows _document's message in a warning dialog with the given button, and only when that
     * message is non-empty.
     */
    private fun showWarning(buttonListener: OnClickListener?, buttonText: String?) {
        if (_document != null) {
            if (_document!!.message.isNotEmpty()) {
                showMessageDialog(
                    WaproDictionary.WarningDialogTitle, _document!!.message, buttonListener,
                    buttonText, R.drawable.toast_warning_ico
                )
            }
        }
    }

    /**
     * deleteDocument and then persist are called, in that order. A null document is skipped.
     */
    private fun deleteDocument(doc: Document?) {
        if (doc != null) {
            doc.deleteDocument()
            doc.persist()
        }
    }

    /**
     * Reuses one MessageDialog and sets its text and both buttons again each time before showing
     * it.
     */
    private fun showDeleteWarehouseDocumentDialog() {
        if (_dialogDeleteWarehouseDocument == null) {
            _dialogDeleteWarehouseDocument = MessageDialog()
        }
        val msg = resources.getString(R.string.AskDeleteRelatedDocs)
        _dialogDeleteWarehouseDocument!!.createDialog(
            this,
            WaproDictionary.WarningDialogTitle, msg
        )
        _dialogDeleteWarehouseDocument!!.cancelButtonText =
            resources.getString(R.string.NIE)
        _dialogDeleteWarehouseDocument!!.actionButtonText =
            WaproDictionary.YesButtonText
        _dialogDeleteWarehouseDocument!!.actionButtonListener =
            _confirmDeleteWarehouseDocumentButtonListener
        _dialogDeleteWarehouseDocument!!.cancelButtonListener =
            _dontDeleteWarehouseDocumentButtonListener
        _dialogDeleteWarehouseDocument!!.showDialog()
    }


    /**
     * Yes button: closes the dialog and deletes _document without calling
     * disconnectWarehouseDocuments.
     */
    private val _confirmDeleteWarehouseDocumentButtonListener: OnClickListener =
        object : OnClickListener {
            override fun onClick(view: View): Boolean {
                try {
                    _dialogDeleteWarehouseDocument!!.closeDialog()
                    deleteDocument(_document)

                } catch (e: java.lang.Exception) {
                    val errorMsg = resources.getString(R.string.AskDeleteRelatedDocs) + e.message
                    Logger.logMessage(
                        Logger.LogType.Error,
                        "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener $errorMsg"
                    )
                    ExceptionHandler.handleException(e)
                }
                return true
            }
        }

    /**
     * No button: closes the dialog, calls disconnectWarehouseDocuments on _document and then
     * deletes it. Both buttons end in deleteDocument.
     */
    private val _dontDeleteWarehouseDocumentButtonListener: OnClickListener =
        object : OnClickListener {
            override fun onClick(view: View): Boolean {
                try {
                    _dialogDeleteWarehouseDocument!!.closeDialog()
                    _document?.disconnectWarehouseDocuments()
                    deleteDocument(_document)

                } catch (e: java.lang.Exception) {
                    val errorMsg = resources.getString(R.string.DeleteWhareHouseErr) + e.message
                    Logger.logMessage(
                        Logger.LogType.Error,
                        "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener $errorMsg"
                    )
                    ExceptionHandler.handleException(e)
                }
                return true
            }
        }

    /**
     * Asks for confirmation. Only the positive button has a listener, _deleteDocumentYesClick.
     */
    private fun askForDeleteDoc() {
        val positiveButtonText: String = WaproDictionary.YesDeleteButtonText
        val negativeButtonText: String = resources.getString(R.string.NIE)
        val questionDialog = QuestionDialog(positiveButtonText, negativeButtonText)
        val title: String = resources.getString(R.string.DeleteCustomerTitle)
        val question: String = resources.getString(R.string.FDEDocumentDeleteMessage)
        questionDialog.showDialog(this, title, question, _deleteDocumentYesClick, null)
    }

    /**
     * Turns the selected warehouse documents into one trade document; both the menu item and the
     * context menu call it. Unlike the order paths, it has no type pre-check and looks documents
     * up in the TradeDocument context. validateWarehouseDocumentsCollection decides, and the
     * selection is cleared only on success.
     */
    fun prepareWarehouseDocumentsCollection() {
        val selectedItems = _listView!!.selectedItems
        var customerId: Int? = null
        val relatedDocumentsList = java.util.ArrayList<Document>()

        for (row in selectedItems) {
            val documentId = row.getValueAsInt("DocumentId")

            if (customerId == null) {
                customerId = row.getValueAsInt("CustomerId")
            }

            val orderDocument =
                Document.find(documentId!!, DocumentContextType.TradeDocument)
            relatedDocumentsList.add(orderDocument!!)
        }

        val errorMsg = StringBuffer()

        if (validateWarehouseDocumentsCollection(relatedDocumentsList, errorMsg)) {
            createTradeDocument(relatedDocumentsList, customerId)
            selectedItems.clear()
        } else {
            showWarningDialog(errorMsg.toString())
        }
    }

    /**
     * WZ version of the order path. In multi-selection, rows that are not ZamowienieOdb produce
     * WDLMsgWarningOnlyZO.
     */
    private fun prepareZoForWzDocumentsCollection() {
        val selectedItems = _listView!!.selectedItems

        if (isMultiSelectionMode()) {
            if (!getOnlyZoTypeOfDocuments(selectedItems)) {
                val msg = resources.getString(R.string.WDLMsgWarningOnlyZO)
                showWarningDialog(msg)
                return
            }
        }

        var customerId: Int? = null
        val relatedDocumentsList = java.util.ArrayList<Document>()

        for (row in selectedItems) {
            val documentId = row.getValueAsInt("DocumentId")

            if (customerId == null) {
                customerId = row.getValueAsInt("CustomerId")
            }

            val orderDocument =
                Document.find(documentId!!, DocumentContextType.WarehouseDocument)
            relatedDocumentsList.add(orderDocument!!)
        }

        val errorMsg = StringBuffer()

        if (validateOrderForWzDocumentsCollection(relatedDocumentsList, errorMsg)) {
            createWZDocument(relatedDocumentsList, customerId)
            selectedItems.clear()
        } else {
            showWarningDialog(errorMsg.toString())
        }
    }

    /**
     * PZ version of the order path. In multi-selection all rows must be ZamowienieDost, and
     * validateOrderForPzDocumentsCollection checks the documents.
     */
    private fun prepareZoForPzDocumentsCollection() {
        val selectedItems = _listView!!.selectedItems

        if (isMultiSelectionMode()) {
            if (!getOnlyZdTypeOfDocuments(selectedItems)) {
                val msg = resources.getString(R.string.WDLMsgWarningOnlyZD)
                showWarningDialog(msg)
                return
            }
        }

        var customerId: Int? = null
        val relatedDocumentsList = java.util.ArrayList<Document>()

        for (row in selectedItems) {
            val documentId = row.getValueAsInt("DocumentId")

            if (customerId == null) {
                customerId = row.getValueAsInt("CustomerId")
            }

            val orderDocument =
                Document.find(documentId!!, DocumentContextType.WarehouseDocument)
            relatedDocumentsList.add(orderDocument!!)
        }

        val errorMsg = StringBuffer()

        if (validateOrderForPzDocumentsCollection(relatedDocumentsList, errorMsg)) {
            createPZDocument(relatedDocumentsList, customerId)
            selectedItems.clear()
        } else {
            showWarningDialog(errorMsg.toString())
        }
    }

    /**
     * True only when the list is non-empty and every row has Type ZamowienieOdb; a null Type
     * fails. Example: ZamowienieOdb plus a null type gives false, and an empty list gives false.
     */
    private fun getOnlyZoTypeOfDocuments(selectedItems: List<DataRow>): Boolean {
        for (row in selectedItems) {
            val type = row.getValueAsInt("Type")
            if (type == null || !type.equals(DocumentType.ZamowienieOdb.value)) return false
        }
        return selectedItems.isNotEmpty()
    }

    /**
     * Same rule as getOnlyZoTypeOfDocuments, for ZamowienieDost.
     */
    private fun getOnlyZdTypeOfDocuments(selectedItems: List<DataRow>): Boolean {
        for (row in selectedItems) {
            val type = row.getValueAsInt("Type")

            if (type == null || !type.equals(DocumentType.ZamowienieDost.value)) return false
        }
        return selectedItems.isNotEmpty()
    }

    /**
     * Checks the documents in order, stops at the first failure and appends one message. Each
     * document must have status KNew, KRVerified or KReceivedForEdit unless
     * CanRealizeReplicatedOrderDocumentToWarehouse is on, must not be KReceivedForEdit, must have
     * no related warehouse document, must pass ifCorrectDocStatusExtId, and must share the first
     * document's customer. An empty list appends WDLErrorTextNoDocuments and returns false.
     */
    private fun validateOrderForWzDocumentsCollection(
        documentsList: List<Document>,
        errorMessage: StringBuffer,
    ): Boolean {
        if (documentsList.any()) {

            val allowReplicatedToWarehouse =
                ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false)

            var result = false
            var customerId: Int? = null
            for (document in documentsList) {
                // A null status reads as 0 before DocumentStatus.getType.
                result = DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KNew ||
                        DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KRVerified ||
                        DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KReceivedForEdit || allowReplicatedToWarehouse
                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextWrongStatus))
                    break
                }
                // Rejects KReceivedForEdit even when the check above let it through. Example: a
                // KReceivedForEdit order passes the first check and fails here with
                // weifyAskBefore.
                result = DocumentStatus.getType(document.status ?: 0) !== DocumentStatus.KReceivedForEdit
                if (!result) {
                    errorMessage.append(resources.getString(R.string.weifyAskBefore))
                    break
                }

                result = !document.ifExistsRelatedWarehouseDocument()
                if (!result) {
                    errorMessage.append(resources.getString(R.string.ErrAlreadyExists))
                    break
                }
                result = document.ifCorrectDocStatusExtId()
                if (!result) {
                    errorMessage.append(resources.getString(R.string.ordersrealisedCentral))
                    break

                }

                // The first document sets customerId, and later ones must match it. If the first
                // document's customerId is null, the next document sets it instead of being
                // compared. Example: customers 5, 5 and 7 fail on the third with
                // WDLErrorTextDifferentCustomers.
                if (customerId == null)
                    customerId = document.customerId
                else
                    result = customerId == document.customerId

                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextDifferentCustomers))
                    break
                }
            }
            // result holds the outcome of the last check made, so it is true only when every
            // document passed.
            return result

        } else {
            errorMessage.append(resources.getString(R.string.WDLErrorTextNoDocuments))
            return false
        }
    }

    /**
     * Same checks as validateOrderForWzDocumentsCollection. Only the received-for-edit message
     * differs: PZwerifyBefore.
     */
    private fun validateOrderForPzDocumentsCollection(
        documentsList: List<Document>,
        errorMessage: StringBuffer,
    ): Boolean {
        if (documentsList.any()) {

            val allowReplicatedToWarehouse =
                ParameterManager.getBoolean(ParameterType.CanRealizeReplicatedOrderDocumentToWarehouse, false)

            var result = false
            var customerId: Int? = null
            for (document in documentsList) {
                result = DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KNew ||
                        DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KRVerified ||
                        DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KReceivedForEdit || allowReplicatedToWarehouse
                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextWrongStatus))
                    break
                }
                result = DocumentStatus.getType(document.status ?: 0) !== DocumentStatus.KReceivedForEdit
                if (!result) {
                    errorMessage.append(resources.getString(R.string.PZwerifyBefore))
                    break
                }
                result = !document.ifExistsRelatedWarehouseDocument()
                if (!result) {
                    errorMessage.append(resources.getString(R.string.ErrAlreadyExists))
                    break
                }
                result = document.ifCorrectDocStatusExtId()
                if (!result) {
                    errorMessage.append(resources.getString(R.string.ordersrealisedCentral))
                    break

                }

                if (customerId == null)
                    customerId = document.customerId
                else
                    result = customerId == document.customerId

                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextDifferentCustomers))
                    break
                }
            }
            return result

        } else {
            errorMessage.append(resources.getString(R.string.WDLErrorTextNoDocuments))
            return false
        }
    }

    /**
     * Same as createRWDocument for the Wz type with the DocTypeKWz label; OnlyHeader is true.
     */
    private fun createWZDocument(documentsList: List<Document>, customerId: Int?) {
        if (documentsList.any()) {
            val application = application as WaproMobileApplication
            val data = EntityData()
            val documentCreateEntity = Entity(
                EntityType.DocumentCreate.value
            )
            val customerEntity = Entity(
                EntityType.Customer.value
            )
            data.setValue(
                documentCreateEntity,
                "DocumentCreate",
                arrayOf<String>(
                    DocumentType.Wz.value.toString(), WaproDictionary.DocTypeKWz
                ))

            data.setValue(customerEntity, "CustomerId", customerId)
            data.setValue(documentCreateEntity, "RelatedDocumentsList", documentsList)
            data.setValue(documentCreateEntity, "OnlyHeader", true)

            try {
                val buffer = StringBuffer()
                val createDocument = DocumentAccess.canCreateNewDocument(
                    DocumentType.Wz.value,
                    buffer
                )

                if (createDocument) {
                    application.addContainerData(
                        WindowType.DocumentEdit.value,
                        data
                    )
                    application.startActivity(WindowType.DocumentEdit)
                } else {
                    showToast(buffer.toString())
                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
            _isDataChanged = 1
        }
    }

    /**
     * Same as createWZDocument for the PZ type with the DocTypePZ label.
     */
    private fun createPZDocument(documentsList: List<Document>, customerId: Int?) {
        if (documentsList.any()) {
            val application = application as WaproMobileApplication
            val data = EntityData()
            val documentCreateEntity = Entity(
                EntityType.DocumentCreate.value
            )
            val customerEntity = Entity(
                EntityType.Customer.value
            )
            data.setValue(
                documentCreateEntity,
                "DocumentCreate",
                arrayOf<String>(
                    DocumentType.PZ.value.toString(), WaproDictionary.DocTypePZ
                ))

            data.setValue(customerEntity, "CustomerId", customerId)
            data.setValue(documentCreateEntity, "RelatedDocumentsList", documentsList)
            data.setValue(documentCreateEntity, "OnlyHeader", true)


            try {

                val buffer = StringBuffer()
                val createDocument = DocumentAccess.canCreateNewDocument(
                    DocumentType.PZ.value,
                    buffer
                )

                if (createDocument) {
                    application.addContainerData(
                        WindowType.DocumentEdit.value,
                        data
                    )
                    application.startActivity(WindowType.DocumentEdit)
                } else {
                    showToast(buffer.toString())

                }
            } catch (exc: Exception) {
                ExceptionHandler.handleException(exc)
            }
            _isDataChanged = 1
        }
    }

    /**
     * Checks before a trade document is created and stops at the first failure. Mw and PW
     * documents are refused, each with its own message. Status must be KNew unless
     * CanRealizeReplicatedWarehouseDocumentToTrade is on, no trade document may be connected yet,
     * and all customers must match the first. A null type passes the type checks.
     */
    private fun validateWarehouseDocumentsCollection(
        documentsList: List<Document>,
        errorMessage: StringBuffer,
    ): Boolean {
        if (documentsList.any()) {

            val allowReplicatedWarehouseToTrade =
                ParameterManager.getBoolean(
                    ParameterType.CanRealizeReplicatedWarehouseDocumentToTrade, false)

            var result = false
            var customerId: Int? = null
            for (document in documentsList) {

                result = document.type == null || document.type != DocumentType.Mw.value
                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorCannotCreateINvoiceDocument))
                    break
                }
                result = document.type == null || document.type != DocumentType.PW.value
                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorCannotCreateINvoiceDocumentFromPW))
                    break
                }

                result = DocumentStatus.getType(document.status ?: 0) === DocumentStatus.KNew ||
                        allowReplicatedWarehouseToTrade

                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextWrongStatus))
                    break
                }
                result = !document.isConnectedToTradeDocument()
                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextHasTradeDocument))
                    break
                }

                if (customerId == null)
                    customerId = document.customerId
                else
                    result = customerId == document.customerId

                if (!result) {
                    errorMessage.append(resources.getString(R.string.WDLErrorTextDifferentCustomers))
                    break
                }
            }
            return result

        } else {
            errorMessage.append(resources.getString(R.string.WDLErrorTextNoDocuments))
            return false
        }
    }

    /**
     * Unlike the other create methods, no fixed type is chosen here. The whole TradeList type set
     * goes to the ContainerDialog window, with the customer, OnlyHeader true and the related
     * documents. No DocumentAccess check runs at this point.
     */
    private fun createTradeDocument(documentsList: List<Document>, customerId: Int?) {
        if (documentsList.any()) {
            val application = application as WaproMobileApplication
            val data = EntityData()
            val documentTypeEntity = Entity(
                EntityType.DocumentType.value
            )
            val customerEntity = Entity(
                EntityType.Customer.value
            )
            data.setValue(
                documentTypeEntity,
                "DocumentType",
                getDocumentTypeList(DocumentListType.TradeList)
            )
            data.setValue(customerEntity, "CustomerId", customerId)
            data.setValue(documentTypeEntity, "OnlyHeader", true)
            data.setValue(documentTypeEntity, "RelatedDocumentsList", documentsList)

            application.addContainerData(
                WindowType.ContainerDialog.value,
                data
            )
            application.startActivity(WindowType.ContainerDialog)

            _isDataChanged = 1

        }
    }

    /**
     * Opens the first selected document. cardWasOpened stops a second tap from opening another
     * window and is reset if anything throws. An editable document opens in DocumentEdit. A
     * read-only one opens as a review in DocumentCard, started for a result with
     * FakeStepType.DOCUMENT_SUMMARY. A document that cannot be edited shows its message, if it has
     * one.
     */
    override fun showCard() {
        val selectedItems = _listView!!.selectedItems

        try {
            if (!cardWasOpened) {
                if (selectedItems.any()) {

                    val documentId = selectedItems[0].getValueAsInt("DocumentId")

                    // The device check runs before the document is loaded, and only for a non-null
                    // id. A document assigned to a different device is refused with a toast.
                    if (documentId != null && DocumentVerificationAssignmentRepository.isAssignedToDifferentDevice(
                            documentId,
                            this
                        )
                    ) {
                        showToast(resources.getString(R.string.verification_assignment_other_device))
                        return
                    }

                    // A null DocumentId reaches the !! here, throws, and is handled by the catch,
                    // which also resets cardWasOpened.
                    val document = Document.find(documentId!!)

                    if (document != null && document.canDocumentEdit()) {
                        cardWasOpened = true
                        val application = application as WaproMobileApplication
                        val data = EntityData()
                        // Editable documents go straight to DocumentEdit and return. The code
                        // after this block builds the read-only review.
                        if (!document.isReadOnly()) {
                            val documentEditEntity = Entity(
                                EntityType.DocumentEdit.value
                            )
                            data.setValue(documentEditEntity, "DocumentId", documentId)
                            data.setValue(
                                documentEditEntity,
                                "DocumentContext",
                                DocumentContextType.WarehouseDocument.value
                            )
                            val type = document.type ?: 0
                            // Picking is set only while voice picking runs and only for the listed
                            // types. PZ is not among them here, though listenForStart opens PZ
                            // documents for picking.
                            if ((_speechService != null)) {
                                if (type == DocumentType.Wz.value || type == DocumentType.ZamowienieOdb.value
                                    || type == DocumentType.REM.value || type == DocumentType.Mw.value
                                    || type == DocumentType.MP.value || type == DocumentType.RW.value
                                    || type == DocumentType.PW.value
                                ) {
                                    data.setValue(documentEditEntity, "Picking", 1)
                                }
                            }


                            // Replication is blocked before the editor starts, as in
                            // listenForStart.
                            WaproMobileApplication.isReplicationBlocked().postValue(true)
                            application.addContainerData(
                                WindowType.DocumentEdit.value,
                                data
                            )
                            application.startActivity(WindowType.DocumentEdit)

                            _isDataChanged = 1
                            return
                        }

                        val documentEntity = Entity(
                            EntityType.Document.value
                        )

                        // The review receives the document looked up again in the
                        // WarehouseDocument context, not the one found above.
                        data.addEntityElement(
                            documentEntity,
                            Document.find(
                                documentId,
                                DocumentContextType.WarehouseDocument
                            )
                        )
                        // The review data carries IsReview true plus _stepsCount and
                        // _fakeSummaryStepIndex from the base class.
                        data.setValue(documentEntity, "IsReview", true)
                        data.setValue(documentEntity, "StepsCount", _stepsCount)
                        data.setValue(
                            documentEntity,
                            "CurrentStepIndex",
                            _fakeSummaryStepIndex
                        )

                        WaproMobileApplication.isReplicationBlocked().postValue(true)
                        application.addContainerData(
                            WindowType.DocumentCard.value,
                            data
                        )
                        application.startActivityForResult(
                            this,
                            WindowType.DocumentCard,
                            FakeStepType.DOCUMENT_SUMMARY.value
                        )
                    } else if (document?.message != null && document.message.isNotEmpty()) {
                        showToast(document.message)
                    }
                }
            }
        } catch (exc: Exception) {
            cardWasOpened = false
            ExceptionHandler.handleException(exc)
        }
    }

    /**
     * Totals WorthNet and WorthGross per document type over rows.filteredIterator(), treating a
     * null worth as 0. It then builds one section per type with a non-zero total. Example: two Wz
     * rows with WorthNet 10.0 and null give wz 10.0, so the Wz section is shown.
     */
    override fun summarize(): CharSequence? {

        val items = _listView!!.dataSource

        var rows = items?.items?.data?.rows

        var wz = 0.0
        var wzBrutto = 0.0
        var mw = 0.0
        var mwBrutto = 0.0
        var pw = 0.0
        var pwBrutto = 0.0
        var pz = 0.0
        var pzBrutto = 0.0
        var su = 0.0
        var suBrutto = 0.0
        var rw = 0.0
        var rwBrutto = 0.0
        var order = 0.0
        var orderBrutto = 0.0
        var supplierOrder = 0.0
        var supplierOrderBrutto = 0.0
        var offer = 0.0
        var offerBrutto = 0.0
        if (rows != null) {
            for (row in rows.filteredIterator()) {
                    // A null Type throws at the !!. A type outside the nine branches adds nothing.
                    val documentType = DocumentType.getType(row.getValueAsInt("Type")!!)
                    val worthNet = row.getValueAsDouble("WorthNet")
                    val worthGross = row.getValueAsDouble("WorthGross")

                    if (documentType === DocumentType.Wz) {
                        wz += worthNet ?: 0.0
                        wzBrutto += (worthGross ?: 0.0)
                    } else if (documentType === DocumentType.RW) {
                        rw += worthNet ?: 0.0
                        rwBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.PW) {
                        pw += worthNet ?: 0.0
                        pwBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.PZ) {
                        pz += worthNet ?: 0.0
                        pzBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.Su) {
                        su += worthNet ?: 0.0
                        suBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.Mw) {
                        mw += worthNet ?: 0.0
                        mwBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.ZamowienieOdb) {
                        order += worthNet ?: 0.0
                        orderBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.ZamowienieDost) {
                        supplierOrder += worthNet ?: 0.0
                        supplierOrderBrutto += worthGross ?: 0.0
                    } else if (documentType === DocumentType.Offer) {
                        offer += worthNet ?: 0.0
                        offerBrutto += worthGross ?: 0.0
                    }
            }
        }

        // Returns null when every total is zero, except in MobileStorekeeper. There the variant
        // test fails, and an empty builder is returned instead.
        if (wz == 0.0 && wzBrutto == 0.0 && rw == 0.0 && rwBrutto == 0.0 && order == 0.0
            && orderBrutto == 0.0 && supplierOrder == 0.0 && supplierOrderBrutto == 0.0 &&
            offer == 0.0 && offerBrutto == 0.0 && pw == 0.0 && pwBrutto == 0.0 && pz == 0.0
            && pzBrutto == 0.0 && Variant.getVariant() != ApplicationVariant.MobileStorekeeper &&
            su == 0.0 && suBrutto == 0.0 && mw == 0.0 && mwBrutto == 0.0
        ) {
            return null
        }

        val builder = SpannableStringBuilder()


        // Each section is added only when its net or gross total is non-zero. It consists of a
        // bold heading followed by net and gross lines in normal style.
        if (wz != 0.0 || wzBrutto != 0.0) {
            val labelWz = resources.getString(R.string.WydaniezewnętrzneD)
            val spannableIncomeHeader = SpannableString(labelWz)
            spannableIncomeHeader.setSpan(StyleSpan(Typeface.BOLD), 0, spannableIncomeHeader.length, 0)
            builder.append(spannableIncomeHeader)
            // The Wz, Su, Mw, RW, PW and PZ sections use literal netto, brutto and zł labels. The
            // order, supplier order and offer sections take theirs from string resources.
            val labelWydanieZewnętrzne = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                "netto",
                ValueFormatter.getStringValue(
                    wz,
                    "C"
                ),
                "zł",
                "brutto",
                ValueFormatter.getStringValue(
                    wzBrutto,
                    "C"
                ),
                "zł"
            )

            val labelWz2 = "$labelWydanieZewnętrzne\n\n"
            val spannableIncome = SpannableString(labelWz2)
            spannableIncome.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableIncome.length, 0)
            builder.append(spannableIncome)

        }
        // The Su section is left out for MobileStorekeeper even when its totals are non-zero.
        if (Variant.getVariant() !== ApplicationVariant.MobileStorekeeper) {
            if (su != 0.0 || suBrutto != 0.0) {
                val labelSu = resources.getString(R.string.sellUslug)
                val spannableSellServices = SpannableString(labelSu)
                spannableSellServices.setSpan(StyleSpan(Typeface.BOLD), 0, spannableSellServices.length, 0)
                builder.append(spannableSellServices)
                val labelSprzedazUslug = java.lang.String.format(
                    "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                    "netto",
                    ValueFormatter.getStringValue(
                        su,
                        "C"
                    ),
                    "zł",
                    "brutto",
                    ValueFormatter.getStringValue(
                        suBrutto,
                        "C"
                    ),
                    "zł"
                )
                val labelSE = "$labelSprzedazUslug\n\n"
                val spannableSE =
                    SpannableString(labelSE)
                spannableSE.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableSE.length, 0)
                builder.append(spannableSE)
            }
        }

        if (mw != 0.0 || mwBrutto != 0.0) {
            val labelMw = resources.getString(R.string.magWydal)
            val spannableMw = SpannableString(labelMw)
            spannableMw.setSpan(StyleSpan(Typeface.BOLD), 0, spannableMw.length, 0)
            builder.append(spannableMw)
            val labelMw2 = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                "netto",
                ValueFormatter.getStringValue(
                    mw,
                    "C"
                ),
                "zł",
                "brutto",
                ValueFormatter.getStringValue(
                    mwBrutto,
                    "C"
                ),
                "zł"
            )
            val mw2 = "$labelMw2\n\n"
            val spannableMw2 = SpannableString(mw2)
            spannableMw2.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableMw2.length, 0)
            builder.append(spannableMw2)
        }

        if (rw != 0.0 || rwBrutto != 0.0) {
            val labelRw = resources.getString(R.string.rozchodWewn)
            val spannableR = SpannableString(labelRw)
            spannableR.setSpan(StyleSpan(Typeface.BOLD), 0, spannableR.length, 0)
            builder.append(spannableR)
            val labelR2 = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                "netto",
                ValueFormatter.getStringValue(
                    rw,
                    "C"
                ),
                "zł",
                "brutto",
                ValueFormatter.getStringValue(
                    rwBrutto,
                    "C"
                ),
                "zł"
            )
            val labelR3 = "$labelR2\n\n"
            val spannableR3 = SpannableString(labelR3)
            spannableR3.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableR3.length, 0)
            builder.append(spannableR3)
        }
        if (pw != 0.0 || pwBrutto != 0.0) {
            val labelPw = resources.getString(R.string.przychWewn)
            val spannablePw = SpannableString(labelPw)
            spannablePw.setSpan(StyleSpan(Typeface.BOLD), 0, spannablePw.length, 0)
            builder.append(spannablePw)
            val labelPw2 = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                "netto",
                ValueFormatter.getStringValue(
                    pw,
                    "C"
                ),
                "zł",
                "brutto",
                ValueFormatter.getStringValue(
                    pwBrutto,
                    "C"
                ),
                "zł"
            )
            val labelPw3 = "$labelPw2\n\n"
            val spannablePw3 = SpannableString(labelPw3)
            spannablePw3.setSpan(StyleSpan(Typeface.NORMAL), 0, spannablePw3.length, 0)
            builder.append(spannablePw3)
        }

        if (pz != 0.0 || pzBrutto != 0.0) {
            val labelPz = resources.getString(R.string.przyjZewn)
            val spannablePz = SpannableString(labelPz)
            spannablePz.setSpan(StyleSpan(Typeface.BOLD), 0, spannablePz.length, 0)
            builder.append(spannablePz)
            val labelPz2 = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                "netto",
                ValueFormatter.getStringValue(
                    pz,
                    "C"
                ),
                "zł",
                "brutto",
                ValueFormatter.getStringValue(
                    pzBrutto,
                    "C"
                ),
                "zł"
            )
            val labelPz3 = "$labelPz2\n\n"
            val spannablePz3 = SpannableString(labelPz3)
            spannablePz3.setSpan(StyleSpan(Typeface.NORMAL), 0, spannablePz3.length, 0)
            builder.append(spannablePz3)
        }

        if (order != 0.0 || orderBrutto != 0.0) {
            val spannableOrder =
                SpannableString(
                    resources.getString(R.string.fromRecipientsText)
                )
            spannableOrder.setSpan(StyleSpan(Typeface.BOLD), 0, spannableOrder.length, 0)
            builder.append(spannableOrder)
            val nettoOrder = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                resources.getString(R.string.strNetto),
                ValueFormatter.getStringValue(
                    order,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel),
                resources.getString(R.string.strBrutto),
                ValueFormatter.getStringValue(
                    orderBrutto,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel)
            )
            val order2 = "$nettoOrder\n\n"
            val spannableOrderNetto =
                SpannableString(order2)
            spannableOrderNetto.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableOrderNetto.length, 0)
            builder.append(spannableOrderNetto)
        }
        if (supplierOrder != 0.0 || supplierOrderBrutto != 0.0) {
            val spannableSupplierOrder =
                SpannableString(resources.getString(R.string.toDealersText))
            spannableSupplierOrder.setSpan(StyleSpan(Typeface.BOLD), 0, spannableSupplierOrder.length, 0)
            builder.append(spannableSupplierOrder)
            val nettoSupplier = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                resources.getString(R.string.strNetto),
                ValueFormatter.getStringValue(
                    supplierOrder,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel),
                resources.getString(R.string.strBrutto),
                ValueFormatter.getStringValue(
                    supplierOrderBrutto,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel)
            )
            val supplier2 = "$nettoSupplier\n\n"
            val spannableSupplierOrderNetto =
                SpannableString(supplier2)
            spannableSupplierOrderNetto.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableSupplierOrderNetto.length, 0)
            builder.append(spannableSupplierOrderNetto)
        }
        // The offer section comes last and gets no trailing blank lines.
        if (offer != 0.0 || offerBrutto != 0.0) {
            val spannableDocuments =
                SpannableString(resources.getString(R.string.OffersD))
            spannableDocuments.setSpan(StyleSpan(Typeface.BOLD), 0, spannableDocuments.length, 0)
            builder.append(spannableDocuments)
            val nettoOffers = java.lang.String.format(
                "\n\t\t%s: %s %s\n\t\t%s: %s %s",
                resources.getString(R.string.strNetto),
                ValueFormatter.getStringValue(
                    offer,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel),
                resources.getString(R.string.strBrutto),
                ValueFormatter.getStringValue(
                    offerBrutto,
                    "C"
                ),
                resources.getString(R.string.CurrencyLabel)
            )
            val spannableOffers =
                SpannableString(nettoOffers)
            spannableOffers.setSpan(StyleSpan(Typeface.NORMAL), 0, spannableOffers.length, 0)
            builder.append(spannableOffers)
        }
        return builder
    }

    /**
     * Builds a fixed UPDATE that sets RemoteDelFlag to 1 for documents still at 0 whose status is
     * KApproved, KConfirmedInKSeF or KSentToKSeF and whose type is Wz, Su, RW, PW, REM or Mw. Only
     * enum values are concatenated, so the text is the same on every call.
     */
    override fun PrepareSrvDocDelQuery(aMode: SrvDocDelMode): String {
        return "UPDATE dbo_Document SET RemoteDelFlag=1 WHERE Status in (" +
                DocumentStatus.KApproved.value + ", " + DocumentStatus.KConfirmedInKSeF.value +
                ", " + DocumentStatus.KSentToKSeF.value +
                ") AND RemoteDelFlag=0 AND Type IN (" + DocumentType.Wz.value +
                ", " + DocumentType.Su.value + ", " + DocumentType.RW.value +", " + DocumentType.PW.value +
                ", " + DocumentType.REM.value +
                ", " + DocumentType.Mw.value + ")"
    }
}
