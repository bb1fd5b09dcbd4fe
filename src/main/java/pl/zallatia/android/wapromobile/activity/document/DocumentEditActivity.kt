/*
 * Creates or edits a single trade, warehouse or order document in a step wizard. Its start-up
 * parameters come from the application's container data under the DocumentEdit window key.
 * onCreate picks the business-logic document class by type, then hands the wizard and document to
 * a TradeDocumentEditActivity, WarehouseDocumentEditActivity or OrderDocumentEditActivity helper,
 * which owns the steps and the position list that this class forwards scans, key events and window
 * results to. Barcodes arrive from a Honeywell reader, two broadcast receivers or other windows,
 * and optional voice picking pairs a Vosk recognizer with Android text-to-speech. Saving validates
 * the header, saves and persists, queues a background loyalty-points write and may chain a
 * follow-up document editor; replication is held blocked while the window is in the foreground.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.ApplicationInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.IActivity
import ZallaTia.Common.Logger
import ZallaTia.Controls.Dialog.MessageDialog
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.Menu.MenuItem
import ZallaTia.Controls.Wizard.OnEndClicked
import ZallaTia.Controls.Wizard.OnSaveClicked
import ZallaTia.Controls.Wizard.OnSwitchStep
import ZallaTia.Controls.Wizard.Wizard
import ZallaTia.Replication.DBExecutor
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.ScannerUnavailableException
import com.honeywell.aidc.UnsupportedPropertyException
import java.io.IOException
import java.math.BigDecimal
import java.math.MathContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.vosk.Model
import org.vosk.Recognizer
import org.vosk.android.RecognitionListener
import org.vosk.android.SpeechService
import org.vosk.android.StorageService
import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.ApplicationVariant
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.SysUtils
import pl.zallatia.android.wapromobile.Variant
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseEditActivity
import pl.zallatia.android.wapromobile.activity.FakeStepType
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration
import pl.zallatia.android.wapromobile.barcodescanner.OnBarcodeScannedListener
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.Customer
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL
import pl.zallatia.android.wapromobile.entity.location.Location
import pl.zallatia.android.wapromobile.entity.loyalty.LoyaltyRedemption
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse
import pl.zallatia.android.wapromobile.entity.user.User
import pl.zallatia.android.wapromobile.repository.DocumentContextType
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository
import pl.zallatia.android.wapromobile.repository.location.LocationRepository
import pl.zallatia.android.wapromobile.repository.loyalty.LoyaltyRedemptionRepository
import pl.zallatia.android.wapromobile.repository.product.ProductRepository
import pl.zallatia.android.wapromobile.utils.Cloner
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref
import pl.zallatia.android.wapromobile.voice.CommandChecker

/**
 * Callbacks reach this window from several sources: the wizard through the listener fields below,
 * Honeywell reader events (re-posted to the UI thread in onBarcodeEvent), Vosk recognition results
 * and clicks on a position's action text. All of them expect _docWizard to have been built in
 * onCreate.
 */
class DocumentEditActivity : BaseEditActivity(), IActivity, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener, RecognitionListener, OnActionTextClickListener {

    /**
     * The step container created in initializeWizard; every step index this class reads, including
     * CurrentStepIndex and the index checks in the voice SAVE command and the back button, comes
     * from it.
     */
    private var _wizard: Wizard? = null

    /**
     * Typed as the base Document but assigned a DocumentTradeBL, DocumentWarehouseBL or
     * DocumentOrderBL in onCreate, or loaded with Document.find for an existing document; it stays
     * null when the requested type matches none of the creation cases.
     */
    private var _documentEntity: Document? = null

    /**
     * documentDetail, duplicatePosition and newProductUniqueId form a handoff: onActivityResult
     * fills them when a detail card or the product list returns, and onPostResume consumes them
     * once the window is back in front, then resets them to null, false and 0 in its finally
     * block.
     */
    var documentDetail: DocumentDetail? = null
    var duplicatePosition = false
    var newProductUniqueId: Int? = 0

    /**
     * Voice-picking state. _speechService is non-null only after setupSpeechService succeeded,
     * which happens only when the container data carries Picking = 1; onCreate and
     * finalizeActivity use its presence to decide whether to pass this activity as the speech
     * listener or to speak a confirmation.
     */
    private var _speechService: SpeechService? = null
    private var _recognizer: Recognizer? = null
    private var _model: Model? = null
    private var _textToSpeech: android.speech.tts.TextToSpeech? = null
    /**
     * Moment the last accepted voice command was handled; listenForStart ignores any phrase
     * arriving within 3000 ms of it, so one utterance reported by the partial, intermediate and
     * final callbacks acts only once.
     */
    private var _commandTime: Date? = null
    /**
     * Set by the CLEAR command so that a following YES or NO has something to answer; every other
     * handled command resets it to false, except CLEAR_SINGLE and COMMAND, which leave it
     * unchanged.
     */
    private var _waitForAnswer = false
    /**
     * Caches the last spoken position description so REPEAT can say it again; CONTINUE and
     * PREVIOUS overwrite it, and REPEAT rebuilds it only when it is null or empty.
     */
    private var _lastText: String? = null
    /**
     * Adapter index the voice commands act on; it starts at 0, wraps in both directions and can be
     * set from the list through setCurrentPosition.
     */
    private var _currentPosition = 0

    /**
     * Set only for new documents in setNewDocumentTitle; changeToolBarTitle restores it on steps
     * that do not show the active toolbar.
     */
    private var _windowMainTitle: String? = null

    /**
     * Dialog kasowania dokumentu magazynowego.
     */
    private var _dialogDeleteWarehouseDocument: MessageDialog? = null


    /**
     * Kreator edycji dokumentu.
     */
    private var _docWizard: BaseDocumentEditWizard? = null

    /**
     * Konfiguracja czytnika.
     */
    private var _barcodeScannerConf: BarcodeScannerConfiguration? = null

    /**
     * Read lazily in onResume from the application configuration; onStop dereferences it and so
     * depends on onResume having run first.
     */
    private var mAppConfigurationPref: AppConfigurationPref? = null

    private var ctx: Activity? = null


    /**
     * Nowy widok zawartości.
     */
    private var contentView: LinearLayout? = null


    /**
     * Informacje o cenach
     */
    private var priceView: LinearLayout? = null

    /**
     * Przyciskach nawigacji w naszym widoku:
     * "back" - cofa do poprzedniego kroku wizarda,
     * "next" - przechodzi do kolejnego kroku wizarda.
     */
    private var btnBack: AppCompatImageButton? = null

    private var btnNext: AppCompatImageButton? = null

    /**
     * Indeks bieżącego kroku kreatora.
     */
    private var CurrentStepIndex = 0

    /**
     * Indeks kroku, na którym aktywny jest górny pasek narzędzi.
     */
    private var _topToolBarActiveIndex = 1

    /**
     * Position of the source line waiting for the related-product choice; -1 means nothing is
     * pending, and onActivityResult sets it back to -1 after handling an AssignmentChooseCode
     * result that carries data.
     */
    private var mPendingSourcePosition = -1

    /**
     * Runs createNextDocument on a new thread; the finally block calls finish() whether starting
     * the follow-up editor worked or failed, so this editor closes behind the new one in both
     * cases.
     */
    private fun startNextDocumentWizardThread(documentTypeTab: Array<String?>, priceForm: Int?) {
        val thread: Thread = object : Thread() {
            override fun run() {
                synchronized(this) {
                    try {
                        createNextDocument(documentTypeTab, priceForm)
                    } catch (ex: Exception) {
                        val strError: String = "Błąd w trakcie uruchamiania następnego kreatora dokumentu ${ex.message}"
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/startNextDocumentWizardThread $strError")
                        ExceptionHandler.handleException(ex)
                        finish()
                    } finally {
                        finish()
                    }
                }
            }
        }
        thread.start()
    }

    /**
     * Packs the start parameters for a fresh DocumentEdit window in the layout onCreate reads: the
     * two-element type array under DocumentCreate, the current document as the only related
     * document, the price form, OnlyHeader true, CreateVisit false and the customer id. Example: a
     * saved warehouse document with docType_docWh 5 leads to DocumentCreate ["5", ""], so the new
     * editor gets type 5 and a title ending in an empty type name.
     */
    private fun createNextDocument(documentTypeTab: Array<String?>, priceForm: Int?) {
        val containerData: EntityData = EntityData()

        val entity = Entity(EntityType.DocumentCreate.value)
        val entityCustomer = Entity(EntityType.Customer.value)

        containerData.setValue(entity, "DocumentCreate", documentTypeTab)
        val documentsList = ArrayList<Any>()
        // With no current document the related list stays empty, which onCreate treats as no
        // documents to connect.
        if (_documentEntity != null)
            documentsList.add(_documentEntity!!)

        containerData.setValue(entity, "RelatedDocumentsList", documentsList)
        containerData.setValue(entity, "PriceForm", priceForm)
        containerData.setValue(entity, "OnlyHeader", true)
        containerData.setValue(entity, "CreateVisit", false)
        // The customer id is stored under the Customer entity rather than DocumentCreate, matching
        // where onCreate looks it up; nothing is stored when there is no document.
        _documentEntity?.let { containerData.setValue(entityCustomer, "CustomerId", it.customerId) }

        val application = application as WaproMobileApplication
        // The data is registered under the DocumentEdit key before the window starts, because
        // onCreate of the new instance fetches it by that key.
        application.addContainerData(WindowType.DocumentEdit.value, containerData)
        application.startActivity(WindowType.DocumentEdit)
    }

    /**
     * Obsługa przełączania kroków kreatora.
     */
    private val _switchStep: OnSwitchStep = object : OnSwitchStep {
        // Called after the wizard has moved back; the index is re-read from the wizard instead of
        // being decremented, so CurrentStepIndex mirrors whichever step the wizard now shows.
        override fun previousStep() {
            CurrentStepIndex = _wizard!!.currentStepIndex
            changeToolBarTitle(CurrentStepIndex)
            showOrHideToolBarContent(CurrentStepIndex)
            // Returning to the position step (index 1) re-shows the extended reader panel when the
            // detail list has UseExtendedReader above 0; a failure there is reported without
            // undoing the step change.
            if (CurrentStepIndex == 1 && _docWizard != null && _docWizard!!.mDetailListComponent!!.UseExtendedReader > 0) {
                try {
                    _docWizard!!.mDetailListComponent!!.showUseExtendedReader()
                } catch (ex: Exception) {
                    ExceptionHandler.handleException(ex)
                }
            }
        }

        // Reaching step 1 re-shows the extended reader as in previousStep, and on steps 1 and 2 a
        // toast warns when the document holds duplicated positions; other indexes only update the
        // toolbar.
        override fun nextStep() {
            CurrentStepIndex = _wizard!!.currentStepIndex
            changeToolBarTitle(CurrentStepIndex)
            showOrHideToolBarContent(CurrentStepIndex)
            when (CurrentStepIndex) {
                1 -> {
                    if (_docWizard != null && _docWizard!!.mDetailListComponent!!.UseExtendedReader > 0) {
                        try {
                            _docWizard!!.mDetailListComponent!!.showUseExtendedReader()
                        } catch (ex: Exception) {
                            ExceptionHandler.handleException(ex)
                        }
                    }

                    if (_documentEntity != null) {
                        if (_documentEntity!!.hasDuplicatedDetails())
                            showToast(resources.getString(R.string.doublePosCom))
                    }
                }
                2 -> {
                    if (_documentEntity != null) {
                        if (_documentEntity!!.hasDuplicatedDetails())
                            showToast(this@DocumentEditActivity.resources.getString(R.string.doublePosCom))
                    }
                }
            }
        }

        // The navigation buttons and price panel are shown only on the step whose index equals
        // _topToolBarActiveIndex, which is 1 by default and 0 for orders and offers in the
        // MobileStorekeeper variant.
        private fun showOrHideToolBarContent(currentStepIndex: Int) {
            initToolbar(currentStepIndex == _topToolBarActiveIndex)
        }

        // On the toolbar-active step the title is cleared and the subtitle shows the number of
        // positions, e.g. "7" for seven details; on any other step the main title and the wizard's
        // step title are shown.
        private fun changeToolBarTitle(currentStepIndex: Int) {
            if (currentStepIndex == _topToolBarActiveIndex) {
                title = ""
                if (_documentEntity != null) {
                    setSubtitle("" + _documentEntity!!.documentDetailsListCount)
                }
            } else {
                title = _windowMainTitle
                setSubtitle(_wizard!!.currentStepTitle)
            }
        }
    }

    /**
     * Odblokowuje replikację i zamyka kreator.
     */
    private val _endClicked = OnEndClicked {
        // Replication is unblocked only when the LiveData currently holds true; a null value is
        // left alone. cancelWizard then clears the wizard and finishes without saving.
        if (WaproMobileApplication.isReplicationBlocked().value != null)
            if (WaproMobileApplication.isReplicationBlocked().value!!)
                WaproMobileApplication.isReplicationBlocked().postValue(false)

        cancelWizard()
    }

    /**
     * The wizard's save button takes the same onSaveClick path as the voice SAVE command and an OK
     * from the summary window.
     */
    private val _saveClicked = OnSaveClicked { onSaveClick() }

    /**
     * Zamyka okno po zablokowaniu edycji dokumentu.
     */
    private val _blockEditListener: OnClickListener = object : OnClickListener {
        // Button listener for warnings shown when creating, copying or opening a document fails,
        // so acknowledging the message closes the editor.
        override fun onClick(v: View): Boolean {
            finish()
            return true
        }
    }

    /**
     * Definiuje obsługę zdarzenia kliknięcia na kontroli błędów.
     */
    private val _showErrorsClick: View.OnClickListener = View.OnClickListener {
        // Counts stored errors for this document's id and type first; only a non-zero count opens
        // the DocumentError window with DocumentId and Type in its container data, otherwise a
        // toast says none were found. A missing type is mapped to InvalidDocType before the
        // lookup.
        try {
            val repositoryError = DocumentErrorRepository(null)
            if (_documentEntity != null) {
                val documentId: Int = _documentEntity!!.documentId!!
                val docType = _documentEntity!!.type
                val lErrorsCount = repositoryError.getDocumentListError(documentId, DocumentType.getType(docType ?: DocumentType.InvalidDocType.value)).size

                if (lErrorsCount > 0) {
                    val containerData = EntityData()

                    val entityDocument = Entity(EntityType.Document.value)
                    containerData.setValue(entityDocument, "DocumentId", _documentEntity!!.documentId)
                    containerData.setValue(entityDocument, "Type", _documentEntity!!.type)

                    val application = application as WaproMobileApplication
                    application.addContainerData(WindowType.DocumentError.value, containerData)
                    application.startActivity(WindowType.DocumentError)
                } else
                    showToast("Nie znaleziono informacji o błędach na tym dokumencie.")
            }
        } catch (ex: LibraryException) {
            val strError: String = "Błąd w trakcie sprawdzania dokumentu ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Library $strError")
            ExceptionHandler.handleException(ex)
        } catch (ex: Exception) {
            val strError: String = "Błąd w trakcie sprawdzania dokumentu ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Catch $strError")
            ExceptionHandler.handleException(ex)
        }
    }

    /**
     * Definiuje obsługę zdarzenia kliknięcia w pozycję menu usuwania dokumentu.
     */
    private val _deleteClick: View.OnClickListener = View.OnClickListener {
        try {
            askForDelete()
        } catch (ex: Exception) {
            val strError: String = "Błąd w trakcie usuwania ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick $strError")
            ExceptionHandler.handleException(ex)
        }
    }

    /**
     * Saves through finalizeActivity; used as the OK button of the warning left by
     * askExtraQuestion and as the negative answer of the cash payment question.
     */
    private val _finalizeListener: OnClickListener = object : OnClickListener {
        override fun onClick(v: View): Boolean {
            finalizeActivity()
            return true
        }
    }

    /**
     * Clears the wizard before finishing; used for cancel, after deletion and when the summary
     * window asks to cancel.
     */
    private fun cancelWizard() {
        _wizard!!.clear()
        finish()
    }

    /**
     * Only asks; the checks and the deletion happen in _deleteDocumentYesClick once the user
     * confirms.
     */
    private fun askForDelete() {
        val dialog = QuestionDialog(WaproDictionary.YesDeleteButtonText, resources.getString(R.string.NIE))
        dialog.showDialog(this, "Potwierdzenie usunięcia", "Czy na pewno chcesz usunąć ten dokument?", _deleteDocumentYesClick, null)
    }

    /**
     * Rejestruje rozchody punktów lojalnościowych na podstawie pozycji dokumentu.
     */
    private fun recordLoyaltyRedemptions(document: Document, pointsDetails: List<DocumentDetail>) {
        // Runs on the database write executor after the document was saved. Exceptions are caught
        // for the whole call, for each position and for each insert, so one bad position does not
        // stop the others.
        try {
            // A document without an id has nothing to key redemptions on, so the method returns
            // before touching the repository.
            val documentId = document.documentId ?: return
            val repository = LoyaltyRedemptionRepository()

            // Existing redemptions for the document are deleted first, so saving the same document
            // again replaces its entries instead of adding to them; with an empty list this delete
            // is the only effect.
            repository.deleteByDocumentId(documentId)
            if (pointsDetails.isEmpty()) {
                return
            }

            // Redemptions need a customer; without one the method stops right after the delete.
            val customerId = document.customerId ?: return
            // The user id falls back to a fresh ApplicationInfo's userId when the application
            // context has none.
            val userId = (ApplicationContext.getInstance().applicationInfo ?: ApplicationInfo()).userId
            // The user name is looked up in the cached dictionary first and in UserRepository
            // second; if both miss, the description carries an empty name.
            val userName = (CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.User, userId) as? User
                ?: UserRepository(null).find(EntityIdentity("UserId", userId)) as? User)
                ?.name
                .orEmpty()

            pointsDetails.forEach { detail ->
                try {
                    // Positions without a product or product id are skipped; a missing
                    // loyalPointsCost counts as 0 points per unit.
                    val product = detail.productWarehouse?.product ?: return@forEach
                    val productId = product.productId ?: return@forEach
                    val pointsPerUnit = product.loyalPointsCost ?: 0
                    val quantity = try {
                        // The quantity is taken from the text the user typed, with a decimal comma
                        // accepted: "2,5" becomes 2.5. Text that does not parse, and quantities of
                        // zero or below, skip the position.
                        detail.userQuantityText.orEmpty().replace(',', '.').toBigDecimal()
                    } catch (_: Exception) {
                        return@forEach
                    }
                    if (quantity <= BigDecimal.ZERO) {
                        return@forEach
                    }

                    // Points are stored as a negative delta: a product costing 40 points taken in
                    // quantity 2.5 gives 40 × 2.5 = 100, recorded as -100. The description prints
                    // the quantity without trailing zeros, so 2.50 appears as 2.5.
                    val pointsDelta = BigDecimal(pointsPerUnit).multiply(quantity).negate()
                    val description = "Wydanie ${quantity.stripTrailingZeros().toPlainString()} x ${product.name} w ramach programu, Pracownik - $userName"
                    val sourceDocumentId = detail.sourceLoyaltyRedemptionDocumentId
                    val sourceDetailId = detail.sourceLoyaltyRedemptionDetailId

                    // When the position carries the ids of a redemption from a source document and
                    // reassignDocument reports success, that entry is moved to this document, the
                    // position's source info is cleared and no second entry is added.
                    if (sourceDocumentId != null && sourceDetailId != null &&
                        repository.reassignDocument(sourceDocumentId, sourceDetailId, documentId, detail.documentDetailId, document.number)
                    ) {
                        detail.setSourceLoyaltyRedemptionInfo(null, null)
                        return@forEach
                    }

                    try {
                        // Otherwise a new entry is inserted with this document's customer, id,
                        // position, product, user, issue date and number and the negative points
                        // delta.
                        repository.add(LoyaltyRedemption(
                            0,
                            customerId,
                            documentId,
                            detail.documentDetailId,
                            productId,
                            userId,
                            document.issueDate,
                            document.number,
                            pointsDelta,
                            BigDecimal.ZERO,
                            description
                        ))
                    } catch (ex: Exception) {
                        ExceptionHandler.handleException(ex)
                    }
                } catch (ex: Exception) {
                    ExceptionHandler.handleException(ex)
                }
            }
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
    }

    /**
     * Definiuje obsługę zdarzenia potwierdzenia usuwania..
     */
    private val _deleteDocumentYesClick: OnClickListener = object : OnClickListener {
        // Deletion needs checkIfCanBeDeleted; otherwise the document's message is shown with a
        // back button. A trade document whose linked warehouse documents can be removed hands the
        // choice to the warehouse-document dialog and deletes nothing here; any other document is
        // disconnected from its warehouse documents and then deleted.
        override fun onClick(v: View): Boolean {
            try {
                if (_documentEntity != null) {
                    if (_documentEntity!!.checkIfCanBeDeleted()) {
                        if (_documentEntity is DocumentTradeBL)
                            if ((_documentEntity as DocumentTradeBL).isWarehouseDocumentsPossibleToRemove) {
                                showDeleteWarehouseDocumentDialog()
                                return true
                            }
                        _documentEntity!!.disconnectWarehouseDocuments()
                        deleteDocument()
                    } else {
                        showWarning(null, resources.getString(R.string.BackText))
                    }
                }
            } catch (ex: Exception) {
                val strError: String = "Błąd w trakcie pytania o usuwanie ${ex.message}"

                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete $strError")
                ExceptionHandler.handleException(ex)
            }
            return true
        }
    }

    /**
     * Definiuje obsługę zdarzenia kliknięcia w przycisk potwierdzenia usuwania dokumentu magazynowego.
     */
    private val _confirmDeleteWarehouseDocumentButtonListener: OnClickListener = object : OnClickListener {
        // Yes in the warehouse-document dialog deletes without disconnecting the linked warehouse
        // documents first, unlike the No branch below.
        override fun onClick(v: View): Boolean {
            try {
                _dialogDeleteWarehouseDocument!!.closeDialog()
                deleteDocument()
            } catch (ex: Exception) {
                val strError: String = "Błąd w trakcie potwierdzenia usuwania dokumentu magazynowego ${ex.message}"

                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener $strError")
                ExceptionHandler.handleException(ex)
            }
            return true
        }
    }

    /**
     * Definiuje obsługę zdarzenia kliknięcia w przycisk zaprzeczenia usuwania dokumentu magazynowego.
     */
    private val _dontDeleteWarehouseDocumentButtonListener: OnClickListener = object : OnClickListener {
        // No disconnects the warehouse documents before deleting, in the same order the direct
        // path in _deleteDocumentYesClick uses.
        override fun onClick(v: View): Boolean {
            try {
                _dialogDeleteWarehouseDocument!!.closeDialog()
                _documentEntity?.disconnectWarehouseDocuments()
                deleteDocument()
            } catch (ex: Exception) {
                val strError: String = "Błąd w trakcie anulowania usuwania dokumentu magazynowego ${ex.message}"

                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener $strError")
                ExceptionHandler.handleException(ex)
            }
            return true
        }
    }


    /**
     * Definiuje obsługę zdarzenia kliknięcia w przycisk "Tak" przy tworzeniu KP dla faktury.
     */
    private val _createKpYesClick: OnClickListener = object : OnClickListener {
        // Yes to the cash payment question sets the automatic KP flag before saving; the cast
        // requires the document to be a DocumentTradeBL.
        override fun onClick(v: View): Boolean {
            (_documentEntity as (DocumentTradeBL))._automaticCreateNewKP = true
            finalizeActivity()
            return true
        }
    }


    /**
     * For RO documents the action text opens the list component's dialog for that position and
     * hides the keyboard. For other types the keyboard is hidden and the related-product count
     * decides the path: exactly one relation transfers straight to the first related product,
     * while zero or several open the assignment list in choose mode, finished in onActivityResult
     * under AssignmentChooseCode.
     */
    override fun onActionTextClick(sourcePosition: Int, sourceProductId: Int) {
        val docType = _documentEntity!!.type
        if (docType == DocumentType.RO.value) {
            if (_docWizard != null)
                if (_docWizard!!.mDetailListComponent != null) _docWizard!!.mDetailListComponent!!.showDialog(
                        sourcePosition)
            if (_docWizard != null)
                if (_docWizard!!.mDetailListComponent != null) _docWizard!!.mDetailListComponent!!.showKeyboard(false)
        } else {
            if (_docWizard != null)
                if (_docWizard!!.mDetailListComponent != null) _docWizard!!.mDetailListComponent!!.showKeyboard(false)
            // Sprawdz ilość powiązań i w zależności od ilości otwórz odpowiednie ekrany transferu
            val repositoryProduct = ProductRepository(null)
            val relationCount = repositoryProduct.getRelationCountType(sourceProductId)
            if (relationCount != 1) {
                // Liczba powiązań różna od jednego - otwórz okno Powiązane Produkty
                mPendingSourcePosition = sourcePosition
                val containerData = EntityData()
                val assignmentEntity = Entity(EntityType.ProductAssignment.value)
                containerData.setValue(assignmentEntity, "ChooseAssignmentMode", true)
                containerData.setValue(assignmentEntity, "PrId", sourceProductId)
                val app = application as WaproMobileApplication
                app.addContainerData(WindowType.AssignmentList.value, containerData)
                app.startActivityForResult(this, WindowType.AssignmentList, AssignmentChooseCode)
            } else {
                // Jeden PrId - bezposredni transfer
                if (_docWizard != null)
                    if (_docWizard!!.mDetailListComponent != null) _docWizard!!.mDetailListComponent!!.executeScrollAndTransfer(sourcePosition, sourceProductId, repositoryProduct.getFirstRelationProductIdForProduct(sourceProductId), false)
            }
        }
    }

    private var managerAidc: AidcManager? = null

    // The reader this window made; the shared barcodeReader may meanwhile belong to a follow-up editor.
    private var ownBarcodeReader: BarcodeReader? = null

    /**
     * AidcManager.create delivers the manager asynchronously; inside the callback the reader is
     * created, registered for barcode and trigger events, switched to automatic trigger control,
     * given the configured properties and claimed. Creation failures are ignored, and setup and
     * claim run only when the shared barcodeReader is non-null. onResume and onPause claim and
     * release the reader later.
     */
    override fun activeHoneywellReader() {
        // create the AidcManager providing a Context and a
        // CreatedCallback implementation.
        AidcManager.create(this) { aidcManager ->
            managerAidc = aidcManager
            try {
                // The new reader goes into the shared companion field and into ownBarcodeReader,
                // so onDestroy can tell whether the shared field still holds this window's reader.
                barcodeReader = managerAidc!!.createBarcodeReader()
                ownBarcodeReader = barcodeReader
            } catch (e: Exception) {
                //ignore
            }
            if (null != barcodeReader) {
                // register bar code event listener
                barcodeReader!!.addBarcodeListener(this@DocumentEditActivity)

                // set the trigger mode to auto control
                try {
                    barcodeReader!!.setProperty("TRIG_CONTROL_MODE", "autoControl")
                } catch (e: UnsupportedPropertyException) {
                    //ignore
                }
                // register trigger state change listener
                barcodeReader!!.addTriggerListener(this@DocumentEditActivity)
                barcodeReader!!.setProperties(getHoneywellScannerProperties())
            }
            if (null != barcodeReader)
                try {
                    barcodeReader!!.claim()
                } catch (e: ScannerUnavailableException) {
                    e.printStackTrace()
                }
        }
    }

    /**
     * This method is called automatically when partial recognition result is available
     *
     * @param hypothesis Partial recognition result in JSON format
     */
    override fun onPartialResult(hypothesis: String) {
        // Vosk reports results as JSON text, and the command is the first quoted value: for
        // {"text" : "next"} the index of ':' plus 3 skips the colon, the space and the opening
        // quote, and the text up to the next quote is next. Only commands of 1 to 14 characters
        // are passed on, which drops empty results and long phrases.
        val indexEndOfHypothesis = hypothesis.indexOf(":")
        var command = hypothesis.substring(indexEndOfHypothesis + 3)
        command = command.substring(0, command.indexOf("\""))
        if (command.length < 15 && command.isNotEmpty())
            listenForStart(command)
    }

    /**
     * Final and intermediate results are parsed the same way as partial ones; the 3-second gap in
     * listenForStart keeps one utterance reported by several of these callbacks from acting more
     * than once.
     */
    override fun onResult(hypothesis: String) {
        val indexEndOfHypothesis = hypothesis.indexOf(":")
        var command = hypothesis.substring(indexEndOfHypothesis + 3)
        command = command.substring(0, command.indexOf("\""))
        if (command.length < 15 && command.isNotEmpty())
            listenForStart(command)
    }

    override fun onFinalResult(hypothesis: String) {
        val indexEndOfHypothesis = hypothesis.indexOf(":")
        var command = hypothesis.substring(indexEndOfHypothesis + 3)
        command = command.substring(0, command.indexOf("\""))
        if (command.length < 15 && command.isNotEmpty())
            listenForStart(command)
    }

    fun stopService() {
        _speechService!!.stop()
    }

    /**
     * Dispatches one recognised phrase. CommandChecker maps it to a command, and each branch acts
     * on the row at _currentPosition in the helper's detail list, speaks feedback, stamps
     * _commandTime and returns. REM documents use their own wording and accept spoken numbers,
     * while other types work with picking quantities.
     */
    private fun listenForStart(command: String) {
        val detailList = _docWizard!!.getmDetailListComponent()!!.listView
        val currentTime: java.util.Date = Calendar.getInstance().time
        var correctCommandTime = true
        if (_commandTime != null)
            // With no earlier command the time check passes; otherwise the gap must exceed 3000
            // ms, so a phrase exactly 3 s after the previous one is still ignored.
            correctCommandTime = currentTime.time - _commandTime!!.time > 3000

        val adapter = detailList.adapter as DocumentDetailsListAdapter

        // PICKED on a non-REM document sets the current row's quantity to its base quantity
        // divided by the conversion rate: base 24 with rate 12 gives 2. At position 0 the row is
        // selected and marked first, and a row without a base quantity gets a spoken notice
        // instead. On REM documents this branch is skipped and the phrase goes on to the remaining
        // checks.
        if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_PICKED && correctCommandTime) {
            if (_documentEntity!!.type != DocumentType.REM.value) {
                if (_currentPosition == 0) {
                    adapter.setSelectedPosition(_currentPosition)
                    adapter.setMarkedPosition(_currentPosition)
                }
                val detail = adapter.getItem(_currentPosition)
                val documentDetail = detail.documentDetail!!
                if (documentDetail.baseQuantity != null) {
                    val value = documentDetail.baseQuantity!!.divide(documentDetail.conversionRate, MathContext.DECIMAL128)
                    documentDetail.quantity = value
                    try {
                        documentDetail.userQuantityText = value.toString()
                    } catch (ex: Exception) {
                        ExceptionHandler.handleException(ex)
                    }
                    _textToSpeech!!.speak(resources.getString(R.string.ApprovedPicked), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                    adapter.notifyDataSetChanged()
                } else {
                    _textToSpeech!!.speak(resources.getString(R.string.ApprovedQuantityNull), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                }
                _commandTime = Calendar.getInstance().time
                _waitForAnswer = false
                return
            }
        }
        // CONTINUE moves to the next row and wraps from the last row to 0: with 5 rows, index 4
        // goes to 0. The row is selected, marked and scrolled to, and its description is spoken
        // and kept in _lastText.
        if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_CONTINUE && correctCommandTime) {
            if (_currentPosition + 1 < adapter.count) {
                _currentPosition += 1
            } else {
                _currentPosition = 0
            }

            adapter.setSelectedPosition(_currentPosition)
            adapter.setMarkedPosition(_currentPosition)
            detailList.setSelection(_currentPosition)
            val stringToSpeech = if (_documentEntity!!.type != DocumentType.REM.value) {
                buildTextToSpeech(adapter.getItem(_currentPosition))
            } else {
                buildTextToSpeechREM(adapter.getItem(_currentPosition))
            }
            _lastText = stringToSpeech
            _textToSpeech!!.speak(stringToSpeech, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            _commandTime = Calendar.getInstance().time
            _waitForAnswer = false
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_PREVIOUS && correctCommandTime) {
            // PREVIOUS moves back and wraps from 0 to the last index (count - 1), then selects,
            // speaks and stores the description like CONTINUE.
            if (_currentPosition - 1 >= 0) {
                _currentPosition -= 1
            } else {
                _currentPosition = adapter.count - 1
            }

            adapter.setSelectedPosition(_currentPosition)
            adapter.setMarkedPosition(_currentPosition)
            detailList.setSelection(_currentPosition)

            val stringToSpeech = if (_documentEntity!!.type != DocumentType.REM.value) {
                buildTextToSpeech(adapter.getItem(_currentPosition))
            } else {
                buildTextToSpeechREM(adapter.getItem(_currentPosition))
            }
            _lastText = stringToSpeech
            _textToSpeech!!.speak(stringToSpeech, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            _commandTime = Calendar.getInstance().time
            _waitForAnswer = false
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_REPEAT && correctCommandTime) {
            // REPEAT on non-REM documents says _lastText again, building it first when it is null
            // or empty; on REM documents it says only the location path of the current row.
            if (_documentEntity!!.type != DocumentType.REM.value) {
                if (_lastText != null) {
                    if (_lastText!!.isEmpty())
                        _lastText = buildTextToSpeech(adapter.getItem(_currentPosition))
                } else {
                    _lastText = buildTextToSpeech(adapter.getItem(_currentPosition))
                }
                _textToSpeech!!.speak(_lastText, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            } else {
                val location = buildLocationText(adapter.getItem(_currentPosition))
                _textToSpeech!!.speak(location, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            }
            _commandTime = Calendar.getInstance().time
            _waitForAnswer = false
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_REPEAT_DETAIL && correctCommandTime) {
            // REPEAT_DETAIL is handled only for REM documents; on other types the phrase falls
            // through to the numeric check at the end.
            if (_documentEntity!!.type == DocumentType.REM.value) {
                if (_lastText != null) {
                    if (_lastText!!.isEmpty())
                        _lastText = buildTextToSpeechREM(adapter.getItem(_currentPosition))
                } else {
                    _lastText = buildTextToSpeechREM(adapter.getItem(_currentPosition))
                }
                _textToSpeech!!.speak(_lastText, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                _commandTime = Calendar.getInstance().time
                _waitForAnswer = false
                return
            }
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_SAVE && correctCommandTime) {
            try {
                // Before step 1, if the first step's title is one of the two selection titles, the
                // wizard advances and, except for ZamowienieOdb, the first row's picking text is
                // spoken; any other first step announces the header and advances. On step 1,
                // ZamowienieOdb saves when the OrderDocumentEditActivity header validates and the
                // listed warehouse types advance to the header. On step 2 the
                // WarehouseDocumentEditActivity header must validate before saving.
                if (_wizard!!.currentStepIndex < 1) {
                    if (_wizard!!.steps[0]?.title == "Wybór magazynu" || _wizard!!.steps[0]?.title == "Wybór kontrahenta") {
                        _wizard!!.handleNextClicked()
                        if (_documentEntity!!.type != DocumentType.ZamowienieOdb.value) {
                            _textToSpeech!!.speak(buildTextToSpeech(null), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                        }
                    } else {
                        _textToSpeech!!.speak(resources.getString(R.string.DocumentHeader), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                        _wizard!!.handleNextClicked()
                    }
                } else if (_wizard!!.currentStepIndex == 1) {
                    when (_documentEntity!!.type) {
                        DocumentType.ZamowienieOdb.value -> {
                            if ((_docWizard as OrderDocumentEditActivity).stepBaseHeader!!.validate()) {
                                onSaveClick()
                            } else {
                                _textToSpeech!!.speak(resources.getString(R.string.FillRequired), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                            }
                        }
                        DocumentType.REM.value,
                        DocumentType.Wz.value,
                        DocumentType.Mw.value,
                        DocumentType.MP.value,
                        DocumentType.RW.value,
                        DocumentType.PW.value,
                        DocumentType.PZ.value -> {
                            _textToSpeech!!.speak(resources.getString(R.string.DocumentHeader), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                            _wizard!!.handleNextClicked()
                        }
                    }
                } else if (_wizard!!.currentStepIndex == 2) {
                    if ((_docWizard as WarehouseDocumentEditActivity).stepBaseHeader!!.validate()) {
                        onSaveClick()
                    } else {
                        _textToSpeech!!.speak(resources.getString(R.string.FillRequired), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                    }
                }
            } catch (ex: Exception) {
                ExceptionHandler.handleException(ex)
            }
            _commandTime = Calendar.getInstance().time
            _waitForAnswer = false
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_CLEAR && correctCommandTime) {
            // CLEAR only asks the question and sets _waitForAnswer; the quantities are zeroed by a
            // later YES.
            _textToSpeech!!.speak(resources.getString(R.string.ClearQuantitiesQuestion), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            _waitForAnswer = true
            _commandTime = Calendar.getInstance().time
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_CLEAR_SINGLE && correctCommandTime) {
            // CLEAR_SINGLE zeroes only the current row: non-REM documents get "0" as the typed
            // quantity, while REM documents go through the list component's
            // setDocumentDetailValueZero.
            val documentDetail = adapter.getItem(_currentPosition).documentDetail!!
            documentDetail.quantity = BigDecimal.ZERO
            try {
                if (_documentEntity!!.type != DocumentType.REM.value) {
                    documentDetail.userQuantityText = "0"
                } else {
                    _docWizard!!.mDetailListComponent!!.setDocumentDetailValueZero(_currentPosition)
                }
                _textToSpeech!!.speak(resources.getString(R.string.ZeroSet), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            }catch (ex:Exception){
                ExceptionHandler.handleException(ex)
            }
            _commandTime = Calendar.getInstance().time
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_YES && correctCommandTime) {
            // YES acts only while a CLEAR question is pending: it sets quantity 0 and typed text
            // "0" on every detail of the adapter's document model, refreshes the list and confirms
            // aloud. Without a pending question it is ignored and _commandTime is not stamped.
            if (_waitForAnswer) {
                for (documentDetailModel in adapter.getmDocumentModel().document.documentDetailsList) {
                    documentDetailModel.quantity = BigDecimal.ZERO
                    try {
                        documentDetailModel.userQuantityText = "0"
                    }catch (ex:Exception){
                        ExceptionHandler.handleException(ex)
                    }
                }
                adapter.notifyDataSetChanged()

                _textToSpeech!!.speak(resources.getString(R.string.ClearQuantities), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)

                _commandTime = Calendar.getInstance().time
                _waitForAnswer = false
            }
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_NO && correctCommandTime) {
            // NO cancels a pending CLEAR question; it never stamps _commandTime, so it starts no
            // new 3-second gap.
            if (_waitForAnswer) {
                _textToSpeech!!.speak(resources.getString(R.string.ClearCanceled), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                _waitForAnswer = false
            }
            return
        } else if (CommandChecker.getCommand(command) == CommandChecker.COMMAND_COMMAND && correctCommandTime) {
            // COMMAND speaks the list of available commands, with a separate text for REM
            // documents.
            if (_documentEntity!!.type != DocumentType.REM.value) {
                _textToSpeech!!.speak(resources.getString(R.string.CommandAdvice), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            } else {
                _textToSpeech!!.speak(resources.getString(R.string.CommandAdviceREM), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            }
            _commandTime = Calendar.getInstance().time
            return
        }
        // A numeric phrase that no branch above handled sets the current row's quantity on REM
        // documents only; on other types it has no effect.
        if (CommandChecker.isNumeric(command) && correctCommandTime) {
            if (_documentEntity!!.type == DocumentType.REM.value) {
                handleNumericVoiceCommand(command)
                _textToSpeech!!.speak(resources.getString(R.string.NumberEntered), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
            }
        }
    }

    /**
     * Sets the current row's quantity to the spoken number as a whole value and mirrors it in the
     * list component through setDocumentDetailValueCommand; at position 0 the row is selected and
     * marked first, as in the PICKED branch. Example: a recognised 7 becomes quantity 7.
     */
    private fun handleNumericVoiceCommand(command: String) {
        val number = CommandChecker.getNumber(command)
        val detailList = _docWizard!!.getmDetailListComponent()!!.listView
        val adapter = detailList.adapter as DocumentDetailsListAdapter

        if (_currentPosition == 0) {
            adapter.setSelectedPosition(_currentPosition)
            adapter.setMarkedPosition(_currentPosition)
        }

        val detail = adapter.getItem(_currentPosition)
        val documentDetail = detail.documentDetail!!
        val value = BigDecimal.valueOf(number.toLong())
        documentDetail.quantity = value
        try {
            _docWizard!!.mDetailListComponent!!.setDocumentDetailValueCommand(_currentPosition, number)
        }catch (ex:Exception){
            ExceptionHandler.handleException(ex)
        }
        adapter.notifyDataSetChanged()

        _commandTime = Calendar.getInstance().time
        _waitForAnswer = false
    }

    /**
     * Stores the adapter's getPosition result for the given value as the row later voice commands
     * act on.
     */
    fun setCurrentPosition(currentPosition: Int) {
        val detailList = _docWizard!!.getmDetailListComponent()!!.listView
        val adapter = detailList.adapter as DocumentDetailsListAdapter
        _currentPosition = adapter.getPosition(currentPosition)

    }

    fun startListening() {
        _speechService!!.startListening(this)
    }

    fun stopSpeechService() {
        _speechService!!.stop()
    }

    /**
     * Recognition errors and timeouts are ignored; the service is not restarted here.
     */
    override fun onError(exception: Exception) {}

    override fun onTimeout() {}

    /**
     * On the toolbar-active step, with UseExtendedReader above 0, each key event is also fed to
     * the list component's two dispatch methods; the event always continues to the default
     * handling, so nothing is consumed here.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex) {
            if (_docWizard!!.mDetailListComponent!!.UseExtendedReader > 0) {
                _docWizard!!.mDetailListComponent!!.dispatchKeyEvent(event)
                _docWizard!!.mDetailListComponent!!.servicedispatchKeyEvent(event)
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Obsługa sunmi
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Reads the scan from the "data" extra and, when that is empty, from "extra_decode_data",
        // switches the list component into both broadcast reading modes and passes the code on,
        // whatever the wizard step.
        override fun onReceive(context: Context, intent: Intent) {
            var data = intent.getStringExtra(DATA_SUNMI)
            if (data.isNullOrEmpty())
                data = intent.getStringExtra(DATA_BULBAKI)
            _docWizard!!.mDetailListComponent!!.setSunmiReadingOn()
            _docWizard!!.mDetailListComponent!!.setBulbakiReadingOn()
            _docWizard!!.mDetailListComponent!!.onBarcodeScannedByApi(data)
        }
    }

    /**
     * Registered on every onResume for both scanner actions; onStop unregisters inside a try, so a
     * missing registration is tolerated.
     */
    private fun registerSunmiReceiver() {
        val filter = IntentFilter()
        filter.addAction(ACTION_DATA_CODE_RECEIVED)
        filter.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA")
        registerReceiver(receiver, filter)
    }

    companion object {
        @JvmField
        var barcodeReader: BarcodeReader? = null

        /**
         * CustomerRequestCode routes a new-customer result, and AssignmentChooseCode routes the
         * related-product choice started in onActionTextClick.
         */
        val CustomerRequestCode = 110
        val AssignmentChooseCode = 100002
        private val ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"

        private val DATA_SUNMI = "data"
        private val DATA_BULBAKI = "extra_decode_data"
    }

    override fun onBarcodeEvent(event: BarcodeReadEvent) {
        // Honeywell events are re-posted to the UI thread before the code reaches the list
        // component.
        runOnUiThread(Runnable {
            val scannedBarcode: String = event.barcodeData
            _docWizard!!.mDetailListComponent!!.onBarcodeScannedByApi(scannedBarcode)
        })
    }

    /**
     * This configurable receiver forwards codes only while the toolbar-active step is shown,
     * unlike the scanner receiver above, which forwards on any step.
     */
    private val barcodeBroadcastReceiver = BarcodeBroadcastReceiver(object : OnBarcodeScannedListener {
        override fun onBarcodeScanned(barcode: String) {
            if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex) {
                _docWizard!!.mDetailListComponent!!.onBarcodeScannedByApi(barcode)
            }
        }
    })

    /**
     * The extras name tells the receiver which intent extra holds the code, while the action
     * filters the broadcasts it receives.
     */
    fun registerBarcodeBroadcastReceiver(action: String, extras: String) {
        barcodeBroadcastReceiver.setExtraString(extras)
        registerReceiver(barcodeBroadcastReceiver, IntentFilter(action))
    }

    /**
     * On every resume replication is marked blocked, the Honeywell reader is re-claimed when it
     * exists and the reader setting is -6, the scanner receiver is registered, the configurable
     * receiver is registered when ReaderUsesBroadcastReceiverAPI is on, and the helper's lists are
     * redrawn.
     */
    override fun onResume() {
        super.onResume()
        WaproMobileApplication.isReplicationBlocked().postValue(true)
        if (barcodeReader != null && _barcodeScannerConf!!.getUseReader() == -6)
            try {
                barcodeReader!!.claim()
            } catch (e: ScannerUnavailableException) {
                e.printStackTrace()
            }
        registerSunmiReceiver()      //sunmi
        if (mAppConfigurationPref == null) {
            mAppConfigurationPref = Application.getInstance().application.appConfigurationPrefs
        }
        if (mAppConfigurationPref!!.getValue("ReaderUsesBroadcastReceiverAPI", false)) {
            registerBarcodeBroadcastReceiver(mAppConfigurationPref!!.getValue("ReaderBroadcastAction", "") ?: "", mAppConfigurationPref!!.getValue("ReaderBroadcastExtras", "") ?: "")
        }

        _docWizard?.invalidateListViews()
    }

    /**
     * Sets up the reader configuration and calls AIRemarksRepository.deleteRubbishEntity, ignoring
     * its failures, then reads the container data and builds the document, the wizard and the
     * helper. ret tracks success: each failing step calls showWarning, which returns false and
     * shows a message whose button closes the window, and the wizard is built only while ret is
     * true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ctx = this

        _barcodeScannerConf = BarcodeScannerConfiguration(Application.getInstance().application.applicationContext)

        try {
            AIRemarksRepository(null).deleteRubbishEntity()
        } catch (_: Exception) { }

        try {
            var ret = true

            var docType = DocumentType.InvalidDocType.value
            var isOnlyHeader = false
            var isReceiptWithoutCustomer = false
            val application = application as WaproMobileApplication

            val containerData = application.getContainerData(WindowType.DocumentEdit.value) as EntityData?

            if (containerData != null) {
                val entityDocumentCreate: Entity = Entity(EntityType.DocumentCreate.value)
                val entityDocument: Entity = Entity(EntityType.DocumentEdit.value)
                val entityCustomer: Entity = Entity(EntityType.Customer.value)

                // CustomerId, HasCustomerContext and RouteId are read before the branch; missing
                // values become null, false and null.
                val customerId = containerData.getValue(entityCustomer, "CustomerId") as Int?
                val hasCustomerContext = if (containerData.getValue(entityDocumentCreate, "HasCustomerContext") != null) containerData.getValue(entityDocumentCreate, "HasCustomerContext") as Boolean else false
                val routeId = if (containerData.getValue(entityDocumentCreate, "RouteId") != null) containerData.getValue(entityDocumentCreate, "RouteId") as Int? else null
                // A DocumentCreate entry means a new document: element 0 is the numeric type and
                // element 1 the type name for the title, so ["5", "X"] gives type 5 and a title
                // ending in " - X".
                if (containerData.isEntityValueFromDataCollection("DocumentCreate", entityDocumentCreate)) {
                    val documentTypes = containerData.getValue(entityDocumentCreate, "DocumentCreate") as Array<String>
                    docType = documentTypes[0].toInt()
                    setNewDocumentTitle(documentTypes[1])

                    // Each optional key is read only when isEntityValueFromDataCollection reports
                    // it present; the defaults are no price form, an empty related list, no
                    // header-only mode, no copy sources, no offer continuation, CreateVisit true
                    // and no picking.
                    val priceForm: Int? = if (containerData.isEntityValueFromDataCollection("PriceForm", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "PriceForm") as Int?
                    else
                        null

                    var relatedDocumentsList: List<Any>? = if (containerData.isEntityValueFromDataCollection("RelatedDocumentsList", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "RelatedDocumentsList") as MutableList<Any>? else null

                    if (relatedDocumentsList == null)
                        relatedDocumentsList = ArrayList()

                    isOnlyHeader = if (containerData.isEntityValueFromDataCollection("OnlyHeader", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "OnlyHeader") as Boolean
                    else
                        false

                    val copyFromId: Int? = if (containerData.isEntityValueFromDataCollection("OrderProdDocumentId", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "OrderProdDocumentId") as Int?
                    else
                        null

                    val copyDocumentId: Int? = if (containerData.isEntityValueFromDataCollection("CopyFrom", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "CopyFrom") as Int?
                    else
                        null

                    val isOfferContinue = if (containerData.isEntityValueFromDataCollection("IsOfferContinue", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "IsOfferContinue") as Boolean
                    else
                        false

                    val createVisit: Boolean? = if (containerData.isEntityValueFromDataCollection("CreateVisit", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "CreateVisit") as Boolean?
                    else
                        true

                    val automaticallyPicking: Int? = if (containerData.isEntityValueFromDataCollection("Picking", entityDocumentCreate))
                        containerData.getValue(entityDocumentCreate, "Picking") as Int?
                    else
                        null

                    // Picking = 1 starts voice picking before the document exists, so the speech
                    // service is ready when the helper is created and can take this activity as
                    // its listener.
                    if (automaticallyPicking != null && automaticallyPicking == 1) {
                        setupSpeechService()
                    }

                    val currentDate = application.currentDateTime
                    // Faktura and Paragon become DocumentTradeBL, the warehouse types
                    // DocumentWarehouseBL, and orders and offers DocumentOrderBL; any other type
                    // leaves _documentEntity null, so no wizard helper is created later.
                    when (DocumentType.getType(docType)) {
                        DocumentType.Faktura -> {
                            _documentEntity = DocumentTradeBL(currentDate)
                        }
                        // A receipt started without a customer is flagged so that, once the wizard
                        // is built, the SkipToPostionStep parameter can assign a customer found by
                        // name.
                        DocumentType.Paragon -> {
                            _documentEntity = DocumentTradeBL(currentDate)
                            // Paragon bez kontrahenta - możliwe ustawienie kontrahenta detalicznego
                            isReceiptWithoutCustomer = customerId == null
                        }
                        DocumentType.Su,
                        DocumentType.Wz,
                        DocumentType.RW, DocumentType.PW, DocumentType.PZ, DocumentType.Mw, DocumentType.MP, DocumentType.RO, DocumentType.REM -> {
                            _documentEntity = DocumentWarehouseBL(currentDate)
                        }
                        DocumentType.ZamowienieOdb, DocumentType.ZamowienieDost, DocumentType.Offer -> {
                            _documentEntity = DocumentOrderBL(currentDate)
                        }
                        else -> {}
                    }

                    if (_documentEntity != null) {
                        // A null CreateVisit counts as true.
                        _documentEntity!!.setIsCreateVisit(if (createVisit == null) true else createVisit)
                        // createNewDocument gets the document itself as its last argument; a false
                        // result shows the document's message and stops further set-up.
                        if (!(_documentEntity!!.createNewDocument(docType, customerId, hasCustomerContext, routeId, relatedDocumentsList, _documentEntity))) {
                            ret = showWarning(_blockEditListener, WaproDictionary.CloseText)
                        }
                        else {
                            when (_documentEntity) {
                                is DocumentTradeBL -> {
                                    if (priceForm != null) {
                                        (_documentEntity as DocumentTradeBL).priceForm = priceForm
                                    }

                                    // For trade documents the given price form is applied, and the
                                    // first related document decides the link: warehouse documents
                                    // are connected as warehouse documents, trade documents
                                    // through connectOrderDocuments, and the first related
                                    // document records this document's number as its child.
                                    if (relatedDocumentsList.size > 0) {
                                        if (relatedDocumentsList[0] is DocumentWarehouseBL) {
                                            (_documentEntity as DocumentTradeBL).connectWarehouseDocuments(relatedDocumentsList)
                                        } else if (relatedDocumentsList[0] is DocumentTradeBL) {
                                            _documentEntity!!.connectOrderDocuments(relatedDocumentsList, this)
                                        }
                                        (relatedDocumentsList[0] as Document).childDocNumber = _documentEntity!!.number
                                    }
                                    ret = true
                                }
                                is DocumentOrderBL -> {
                                    (_documentEntity as DocumentOrderBL).setIsOfferContinue(isOfferContinue)

                                    // A producer order id copies that order's content; a failed
                                    // copy ends set-up through showWarning. Related offers are
                                    // connected afterwards whatever ret became.
                                    ret = if (copyFromId != null) {
                                        if (!(_documentEntity as DocumentOrderBL).copyFromOrderProducer(copyFromId)) {
                                            showWarning(_blockEditListener, WaproDictionary.CloseText)
                                        } else
                                            true
                                    } else
                                        true

                                    if (relatedDocumentsList.size > 0) {
                                        if (relatedDocumentsList[0] is DocumentOrderBL) {
                                            (_documentEntity as DocumentOrderBL).connectOfferDocuments(relatedDocumentsList, this)
                                        }
                                    }
                                }
                                else -> {
                                    // A warehouse document made from exactly one order is added to
                                    // that order, connected to it and flagged
                                    // wzWithoutTradeDocument; a Wz also takes the order's number
                                    // as its source number, and the order stores the new
                                    // document's number and id as its child.
                                    if (_documentEntity is DocumentWarehouseBL && relatedDocumentsList.size == 1 && relatedDocumentsList[0] is DocumentOrderBL) {
                                        (relatedDocumentsList[0] as Document).initAndAddWarehouseDocument(_documentEntity!!, (relatedDocumentsList[0] as Document).warehouseId, false)
                                        _documentEntity!!.connectOrderDocuments(relatedDocumentsList, this)

                                        //Wyjatek dla przepływu Zamowienie Odbiorcy -> Wz z ominieciem faktury
                                        _documentEntity!!.wzWithoutTradeDocument = true
                                        if (docType == DocumentType.Wz.value) {
                                            _documentEntity!!.sourceDocNumber = (relatedDocumentsList[0] as Document).number
                                        }

                                        //Przy Wz, które zostało utworzone z Zamówienia Odbiorcy należy połączyć Wz z Zamówieniem.
                                        (relatedDocumentsList[0] as Document).childDocNumber = _documentEntity!!.number
                                        (relatedDocumentsList[0] as Document).childDocId = _documentEntity!!.documentId
                                    }
                                    ret = true
                                }
                            }

                            // CopyFrom is applied last and only when everything above succeeded;
                            // the document is flagged as a copy before copying, and a failed copy
                            // ends set-up.
                            if (ret) {
                                if (copyDocumentId != null) {
                                    if (_documentEntity != null) {
                                        _documentEntity!!.setCopyDocument(true)
                                        if(!_documentEntity!!.copyFrom(copyDocumentId)) {
                                            ret = showWarning(_blockEditListener, WaproDictionary.CloseText)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (containerData.isEntityValueFromDataCollection("DocumentId", entityDocument)) { //to wiec mamy juz istniejacy dokument
                    // An existing document is found with the given DocumentContext, which defaults
                    // to 0 when absent; voice picking is turned on the same way as for new
                    // documents.
                    val documentId = containerData.getValue(entityDocument, "DocumentId") as Int?
                    val documentContext = DocumentContextType.getDocumentContext(containerData.getValue(entityDocument, "DocumentContext") as Int? ?: 0)

                    val automaticallyPicking = containerData.getValue(entityDocument, "Picking") as Int?
                    if (automaticallyPicking != null && automaticallyPicking == 1) {
                        setupSpeechService()
                    }

                    setWindowTitle(resources.getString(R.string.TitleEditDocument))

                    _documentEntity = Document.find(documentId!!, documentContext)

                    // editDocument decides whether the document may be opened for editing; a
                    // refusal shows the document's message and ends set-up.
                    if (!_documentEntity!!.editDocument()) {
                        ret = showWarning(_blockEditListener, WaproDictionary.CloseText)
                        // When editing is refused, docType falls back to InvalidDocType, the same
                        // default used in this class for a missing type. No wizard case matches it below.
                        docType = DocumentType.InvalidDocType.value
                    } else {
                        docType = _documentEntity!!.type ?: DocumentType.InvalidDocType.value
                    }
                }
            }

            if (ret) {
                // The wizard, the menu entries and the helper are built only when set-up
                // succeeded.
                initializeWizard()

                if (_documentEntity != null) {
                    var deleteMenuItem: MenuItem? = null
                    var errorsMenuItem: MenuItem? = null
                    // A new document gets no menu entries; a saved one gets delete, plus an errors
                    // entry when its status is KIncorrect, and loses delete again when its status
                    // is KReceivedForEdit.
                    if (_documentEntity!!.state != EntityState.New) {
                        deleteMenuItem = MenuItem()
                        deleteMenuItem.setName(resources.getString(R.string.MenuDocumentDeleteLabel))
                        deleteMenuItem.setImage(ResourcesCompat.getDrawable(resources, R.drawable.ico_file_delete, null))
                        deleteMenuItem.setOnClickListener(_deleteClick)

                        if (_documentEntity!!.status == DocumentStatus.KIncorrect.value) {
                            errorsMenuItem = MenuItem()
                            errorsMenuItem.setName(resources.getString(R.string.MenuDocumentErrorsLabel))
                            errorsMenuItem.setImage(ResourcesCompat.getDrawable(resources, R.drawable.ico_file_warning, null))
                            errorsMenuItem.setOnClickListener(_showErrorsClick)
                        }

                        if (_documentEntity!!.status == DocumentStatus.KReceivedForEdit.value) {
                            deleteMenuItem = null
                        }
                    }

                    val document = _documentEntity!!
                    // Trade documents get TradeDocumentEditActivity, warehouse types
                    // WarehouseDocumentEditActivity, and orders and offers
                    // OrderDocumentEditActivity. This activity is passed as the speech listener
                    // only when voice picking is on and the type is Wz, RW, PW, Mw, REM, MP or
                    // ZamowienieOdb.
                    when (DocumentType.getType(docType)) {
                        DocumentType.Faktura, DocumentType.Paragon -> {
                            _docWizard = TradeDocumentEditActivity(this, _wizard!!, document, isOnlyHeader, deleteMenuItem, errorsMenuItem, this)
                        }
                        DocumentType.Su, DocumentType.PZ, DocumentType.RO -> {
                            _docWizard = WarehouseDocumentEditActivity(this, _wizard!!, document, isOnlyHeader, deleteMenuItem, errorsMenuItem, null, this)
                        }
                        DocumentType.Wz, DocumentType.RW, DocumentType.PW, DocumentType.Mw, DocumentType.REM, DocumentType.MP -> {
                            _docWizard = WarehouseDocumentEditActivity(this, _wizard!!, document, isOnlyHeader, deleteMenuItem, errorsMenuItem,
                                if (_speechService != null) this else null, this)
                        }
                        DocumentType.ZamowienieOdb, DocumentType.ZamowienieDost -> {
                            _docWizard = OrderDocumentEditActivity(this, _wizard!!, document, isOnlyHeader, deleteMenuItem, errorsMenuItem,
                                if (DocumentType.getType(docType) == DocumentType.ZamowienieOdb && _speechService != null) this else null, this)
                            // In the MobileStorekeeper variant the toolbar content belongs to step
                            // 0 for orders and offers and is shown at once.
                            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                                initToolbar(true)
                                _topToolBarActiveIndex = 0
                            }
                        }
                        DocumentType.Offer -> {
                            _docWizard = OrderDocumentEditActivity(this, _wizard!!, document, isOnlyHeader, deleteMenuItem, errorsMenuItem, null, this)
                            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                                initToolbar(true)
                                _topToolBarActiveIndex = 0
                            }
                        }
                        else -> {}
                    }
                }

                // Called once the helper holds the wizard, before the subtitle reads the current
                // step title.
                _wizard!!.afterInitialize()

                if (_documentEntity != null) {
                    // REM documents get customer id 0, except in the two stocktaking variants.
                    if (DocumentType.getType(_documentEntity!!.type ?: DocumentType.InvalidDocType.value) == DocumentType.REM
                        && Variant.getVariant() != ApplicationVariant.MobileStocktakingBest
                        && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                        _documentEntity!!.customerId = 0
                    }
                }

                setSubtitle(_wizard!!.currentStepTitle)

                // For a receipt without a customer, a positive SkipToPostionStep parameter (a
                // failing lookup counts as 0) assigns the customer named "Sprzedaż detaliczna", if
                // one is found.
                if (isReceiptWithoutCustomer) {
                    val skipToPositionStep = try {
                        ParameterManager.getInteger(ParameterType.SkipToPostionStep) ?: 0
                    } catch (ex: Exception) {
                        val strError: String = "Błąd w trakcie dodawania dokumentu ${ex.message}"
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/SkipPositionStep $strError")
                        ex.printStackTrace()
                        0
                    }
                    if (skipToPositionStep > 0) {
                        val customer = Customer.findByName("Sprzedaż detaliczna")
                        if (customer != null) {
                            _documentEntity?.customerId = customer.customerId
                        }
                    }
                }
            }

            // In MobileStocktakingBest a REM document moves past the first step at once; the back
            // button cancels the wizard on step 1 for the same case.
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest && _documentEntity!!.type == DocumentType.REM.value) {
                _wizard!!.handleNextClicked()
            }

            // Only the reader setting -6 starts the asynchronous Honeywell reader set-up.
            if (_barcodeScannerConf!!.getUseReader() == -6) {
                activeHoneywellReader()
            }
        } catch (ex: Exception) {
            // Any exception during set-up is logged, shown as a long toast and reported, and the
            // window stays open in whatever state it reached.
            val strError: String = "Błąd w trakcie dodawania dokumentu ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity $strError")
            Toast.makeText(Application.getInstance().application.applicationContext, strError, Toast.LENGTH_LONG).show()

            ExceptionHandler.handleException(ex)
        }
    }

    /**
     * Loads the Vosk model once per activity and reuses _model on later calls; StorageService.sync
     * copies the vosk-model-small-pl assets into the model folder and returns its path. A model
     * that fails to load aborts set-up and leaves _speechService null, so voice features stay off.
     * The recognizer and the service both run at 16000 Hz and listening starts at once.
     * Text-to-speech is set to Polish at normal rate and then announces the first warehouse name
     * or, for ZamowienieOdb, the first row's picking text.
     */
    private fun setupSpeechService() {
        try {
            if (_model == null) {
                val application = application as WaproMobileApplication
                val modelPath = StorageService.sync(application.applicationContext, "vosk-model-small-pl", "model")
                try {
                    _model = Model(modelPath)
                } catch (ex: Exception) {
                    ExceptionHandler.handleException(ex)
                    return
                }
            }

            _recognizer = Recognizer(_model, 16000.0f)

            _speechService = SpeechService(_recognizer, 16000.0f)

            _speechService!!.startListening(this)

            _textToSpeech = android.speech.tts.TextToSpeech(this) { status ->
                if (status == android.speech.tts.TextToSpeech.SUCCESS) {
                    _textToSpeech!!.setLanguage(Locale("pl", "PL"))
                    _textToSpeech!!.setSpeechRate(1.0f)
                    try {
                        val strWarehouseName = if (_documentEntity!!.type != DocumentType.ZamowienieOdb.value) "Magazyn ${WarehouseRepository(null).getFirstWarehouseName()}" else buildTextToSpeech(null)
                        _textToSpeech!!.speak(strWarehouseName, android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)
                    }
                    catch (ex:Exception){
                        ExceptionHandler.handleException(ex)
                    }
                }
            }
        } catch (e: IOException) {
            ExceptionHandler.handleException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop() ends listening and shutdown() releases the recognizer when the activity goes
        // away; the speech engine, the model and this window's scanner connection are released too.
        if (_speechService != null) {
            _speechService!!.stop()
            _speechService!!.shutdown()
        }
        _textToSpeech?.shutdown()
        _model?.close()
        ownBarcodeReader?.close()
        // The shared field is compared by identity, so a reader created by a later editor stays in
        // place.
        if (barcodeReader === ownBarcodeReader) barcodeReader = null
        managerAidc?.close()
    }

    /**
     * Speaks the product name followed by the request to add a quantity; a null detail yields an
     * empty string.
     */
    private fun buildTextToSpeechREM(detail: DocumentDetailModel?): String {
        val text = StringBuilder()
        if (detail != null) {
            text.append(detail.product!!.name).append(". Dodaj ilość.")
        }
        return text.toString()
    }

    /**
     * Builds the picking instruction for a row, defaulting to the list's first row when none is
     * given. Missing detail data or base quantity returns the quantity-missing notice. Otherwise
     * each location on the product's path is named with a word chosen by its locationTypeId (type
     * 1 has no leading comma), followed by the product and quantity; a product without a path
     * yields "Brak lokalizacji".
     */
    private fun buildTextToSpeech(detail: DocumentDetailModel?): String {
        var detail: DocumentDetailModel? = detail
        val text = StringBuilder()
        if (detail == null) {
            if (_docWizard != null) {
                val adapter = _docWizard!!.getmDetailListComponent()!!.listView.adapter as DocumentDetailsListAdapter?
                if (adapter != null) {
                    detail = adapter.getItem(0)
                }
            }
        }
        if (detail != null) {
            if (detail.documentDetail == null) {
                return resources.getString(R.string.ApprovedQuantityNull)
            } else if (detail.documentDetail?.baseQuantity == null) {
                return resources.getString(R.string.ApprovedQuantityNull)
            }
        }
        if (detail != null) {
            val product = detail.product!!
            if (product.locationTreePathIds != null) {
                text.append("Udaj się do ")
                // The pattern matches a single backslash, so a path 0\3\17 gives the ids 0, 3 and
                // 17, and 0 is skipped.
                val locationIds = product.locationTreePathIds!!.split("\\\\".toRegex()).toTypedArray()
                for (locationId in locationIds) {
                    if (locationId != "0") {
                        val identity = EntityIdentity("LocationId", locationId.toInt())
                        try {
                            val location = LocationRepository(null).find(identity) as Location?

                            if (location!!.locationTypeId == 1) text.append("przejścia ") else if (location.locationTypeId == 2) text.append(", zatoki ") else if (location.locationTypeId == 3) text.append(", lokalizacji ") else if (location.locationTypeId == 4) text.append(", regału ") else text.append(", półki ")
                            text.append(location.name).append(", ")
                        } catch (ex: Exception) {
                            ExceptionHandler.handleException(ex)
                        }
                    }
                }
                val barcode = product.barcode ?: ""
                // The product is spoken as its last four barcode characters spaced apart:
                // 5901234567890 ends in 7890, replace("", " ") gives " 7 8 9 0 " and trim leaves
                // "7 8 9 0". Barcodes shorter than four characters fall back to the product name.
                val productName = if (barcode.length >= 4) barcode.substring(barcode.length - 4).replace("", " ").trim() else product.name ?: ""
                // Base quantity over conversion rate, truncated by toInt when spoken: base 10 with
                // rate 4 gives 2.5, spoken as 2.
                val quantityToSpeech = detail.documentDetail!!.baseQuantity!!.divide(detail.documentDetail!!.conversionRate, MathContext.DECIMAL128)
                text.append("Zbierz towar ").append(productName).append(" w ilości \"").append(quantityToSpeech.toInt()).append("\"")
            } else {
                text.append("Brak lokalizacji")
            }
        }
        return text.toString()
    }

    /**
     * Walks the same location path as buildTextToSpeech but returns only the location names with
     * capitalised type words, used by REPEAT on REM documents; a product without a path gives an
     * empty string.
     */
    private fun buildLocationText(detail: DocumentDetailModel?): String {
        var detail: DocumentDetailModel? = detail
        val text = StringBuilder()
        if (detail == null) {
            if (_docWizard != null) {
                val adapter = _docWizard!!.getmDetailListComponent()!!.listView.adapter as DocumentDetailsListAdapter?
                if (adapter != null) {
                    detail = adapter.getItem(0)
                }
            }
        }
        if (detail != null) {
            val product = detail.product!!
            if (product.locationTreePathIds != null) {
                val locationIds = product.locationTreePathIds!!.split("\\\\".toRegex()).toTypedArray()
                for (locationId in locationIds) {
                    if (locationId != "0") {
                        val identity = EntityIdentity("LocationId", locationId.toInt())
                        try {
                            val location = LocationRepository(null).find(identity) as Location?

                            if (location!!.locationTypeId == 1) text.append("Przejście ") else if (location.locationTypeId == 2) text.append(", zatoka ") else if (location.locationTypeId == 3) text.append(", lokalizacja ") else if (location.locationTypeId == 4) text.append(", regał ") else text.append(", półka ")
                            text.append(location.name).append(", ")
                        } catch (ex: Exception) {
                            ExceptionHandler.handleException(ex)
                        }
                    }
                }
            }
        }
        return text.toString()
    }

    /**
     * Shows the document's message only when it is non-empty and always returns false, so callers
     * write ret = showWarning(...) to mark a failure. With an empty message nothing is shown and
     * the button listener never runs.
     */
    private fun showWarning(buttonListener: OnClickListener?, buttonText: String): Boolean {
        if (_documentEntity != null) {
            if (_documentEntity!!.message.isNotEmpty()) {
                showMessageDialog(WaproDictionary.WarningDialogTitle, _documentEntity!!.message, buttonListener, buttonText, R.drawable.toast_warning_ico)
            }
        }
        return false
    }

    /**
     * Ustawia tytuł okna w oparciu o wybrany rodzaj dokumentu.
     */
    private fun setNewDocumentTitle(docTypeName: String?) {
        _windowMainTitle = "${resources.getString(R.string.TitleNewDocument)} - $docTypeName"
        setWindowTitle(_windowMainTitle)
    }

    /**
     * W zależności od konkretnych parametrów uruchamia okno edycji danych dokumentu handlowego na bazie "Wizard-a".
     * Integralną częścią "wizard" jest edycja pozycji dokumentu handlowego.
     */
    private fun initializeWizard() {
        // Creates the wizard and wires its callbacks before it enters the layout; the filters
        // callback reports whether a filter dialog was closed and returns false on error. The
        // toolbar content starts hidden until a step switch or the MobileStorekeeper case shows
        // it.
        _wizard = Wizard(this)

        _wizard!!.setOnCloseFiltersWindow {
            try {
                closeFiltersWindow(_wizard!!.currentStepIndex)
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
                false
            }
        }
        _wizard!!.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel))
        _wizard!!.setOnSaveClicked(_saveClicked)
        _wizard!!.setOnEndClicked(_endClicked)
        _wizard!!.setOnSwitchStep(_switchStep)

        val wizardLayout = layoutInflater.inflate(R.layout.wizard, null) as LinearLayout
        wizardLayout.addView(_wizard)
        setContentView(wizardLayout)

        val toolbar = findViewById<Toolbar>(R.id.wizard_toolbar)
        setSupportActionBar(toolbar)

        initToolbar(false)
    }

    /**
     * Finds the content view once, then shows it with the navigation buttons and, unless hidden,
     * the price panel, or hides it completely.
     */
    private fun initToolbar(showItems: Boolean) {
        if (contentView == null) {
            contentView = findViewById(R.id.contentView)
        }

        val isPriceViewHiddenByParameter = try {
            // The price panel is hidden when ShowPriceViewOnDocumentDetail equals 4, which is also
            // the default when the parameter is unset; a failing lookup shows the panel.
            // MobileStocktakingBest hides it in any case.
            ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4) == 4
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val isMobileStocktakingBest = Variant.getVariant() == ApplicationVariant.MobileStocktakingBest

        val hidePriceView = isMobileStocktakingBest || isPriceViewHiddenByParameter

        if (showItems) {
            contentView!!.visibility = View.VISIBLE

            initToolbarNavigateButtons()
            if (!hidePriceView) {
                initToolbarPriceInformation()
            }//jezeli isMobileStocktakingBest = true toolbarPriceInformation bedzie niewidoczna
        } else {
            contentView!!.visibility = View.GONE
        }
    }

    /**
     * Only step 1 has filters; returns true when a filter dialog was open and has been closed, so
     * the back button stops there instead of leaving the step.
     */
    private fun closeFiltersWindow(currentStepId: Int): Boolean {
        if (currentStepId == 1 && _docWizard!!.closeFiltersDialog()) {
            return true
        }
        return false
    }

    private fun initToolbarNavigateButtons() {
        if (btnBack == null) {
            btnBack = findViewById(R.id.btn_back)
        }

        // initToolbar runs on every step switch, and the hasOnClickListeners checks keep both
        // buttons from being wired again.
        if (!btnBack!!.hasOnClickListeners()) {
            btnBack!!.setOnClickListener {
                try {
                    val currentStepId = _wizard!!.currentStepIndex
                    if (closeFiltersWindow(currentStepId)) {
                        return@setOnClickListener
                    }

                    // REM on step 1 in MobileStocktakingBest cancels the wizard, since onCreate
                    // already moved past the first step for that case; everywhere else the wizard
                    // goes back one step.
                    if (DocumentType.getType(_documentEntity!!.type ?: DocumentType.InvalidDocType.value) == DocumentType.REM && currentStepId == 1 && Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                        _wizard!!.cancelWizard()
                    } else {
                        _wizard!!.handlePrevClicked()
                    }
                } catch (e: Exception) {
                    ExceptionHandler.handleException(e)
                }
            }
        }

        if (btnNext == null) {
            btnNext = findViewById(R.id.btn_next)
        }

        if (!btnNext!!.hasOnClickListeners()) {
            btnNext!!.setOnClickListener {
                try {
                    _wizard!!.handleNextClicked()
                } catch (ex: java.lang.Exception) {
                    val strError = "Błąd w trakcie ustawiania ToolbarNavigateButtons ${ex.message}"
                    Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/initToolbarNavigateButtons $strError")
                    ExceptionHandler.handleException(ex)
                }
            }
        }
    }

    /**
     * The panel shows the helper's header button, so nothing happens without a helper; the button
     * is added only to an empty panel, so repeated calls do not add it twice.
     */
    private fun initToolbarPriceInformation() {
        if (_docWizard == null) return

        if (priceView == null) {
            priceView = findViewById(R.id.priceView)
        }

        if (priceView!!.childCount == 0)
            priceView!!.addView(_docWizard!!.documentHeaderPanelButton)
    }

    /**
     * Czynności wykonywane w momencie akceptacji zapisu dokumentu handlowego.
     */
    private fun finalizeActivity()
    {
        // Names the save step in progress, so a failure message tells whether saving, persisting
        // or queueing the loyalty write broke.
        var stepName = ""

        try {
            // Attribute saving failures are only printed, and the document save goes ahead.
            _docWizard!!.saveAttrs()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (_documentEntity != null)
            {
                if ((_speechService != null) && (_textToSpeech != null))
                    _textToSpeech!!.speak(resources.getString(R.string.DocumentSaved), android.speech.tts.TextToSpeech.QUEUE_ADD, null, null)

                val type = _documentEntity!!.type
                // Positions paid with points are collected before saving, only for invoices,
                // receipts and customer orders and only when the loyalty program is enabled.
                val pointsDetails = if (isLoyaltyProgramEnabled() && (type == DocumentType.Faktura.value || type == DocumentType.Paragon.value || type == DocumentType.ZamowienieOdb.value)) {
                    _documentEntity!!.documentDetailsList.filter { it.paidWithPoints }
                } else {
                    emptyList()
                }

                stepName = "Zapis dokumentu"
                // saveDocument runs before persist; only after both succeed is the loyalty write
                // queued and the window finished, and an exception returns without finish, leaving
                // the editor open.
                _documentEntity!!.saveDocument()
                stepName = "persist"
                _documentEntity!!.persist()

                stepName = "zapis punktów lojalnościowych"
                val document = _documentEntity!!
                // The document is captured in a local, so the queued write does not read
                // _documentEntity later.
                DBExecutor.getDatabaseWriteExecutor().execute {
                    recordLoyaltyRedemptions(document, pointsDetails)
                }
            }
        }
        catch (ex: Exception) {
            val strError: String = "Błąd w trakcie zamykania okna dokumentu ($stepName) ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/finalizeActivity $strError")
            ExceptionHandler.handleException(ex)
            return
        }

        finish()
    }

    /**
     * A missing parameter defaults to enabled, and a failing lookup also counts as enabled.
     */
    private fun isLoyaltyProgramEnabled(): Boolean {
        return try {
            ParameterManager.getBoolean(ParameterType.LoyaltyProgramEnabled, true)
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Entry point for the wizard's save button, the voice SAVE command and an OK from the summary
     * window.
     */
    private fun onSaveClick() {
        val application = application as WaproMobileApplication

        if (application.isDemoVersion) {
            val intDocCount: Int = DocumentRepository(null).countDocuments()
            // Demo installs stop at 150 documents for MobileTrader and 100 otherwise; with 100
            // documents already saved in another variant the limit is reached and nothing is
            // saved.
            val demoLimit: Int = if (Variant.getVariant() == ApplicationVariant.MobileTrader) 150 else 100
            if (intDocCount >= demoLimit) {
                showWarningDialog("Ograniczenie wystawiania dokumentów do " + demoLimit + " w trybie demonstracyjnym.\n" +
                        "Aktualnie zapisano w bazie - " + intDocCount + ".")
                return
            }
        }

        if (_documentEntity == null)
            return

        // A header that fails validation shows the document's message with a back button; a valid
        // header either leads to an extra question or is saved at once.
        if (_documentEntity!!.validateDocHeader())
        {
            // When askExtraQuestion is true, a non-empty message is shown and its OK button saves;
            // with no message the user is asked about registering a cash payment, where yes sets
            // the automatic KP flag before saving and no saves directly.
            if (_documentEntity!!.askExtraQuestion())
            {
                if (_documentEntity!!.message.isNotEmpty()) {
                    showWarning(_finalizeListener, this@DocumentEditActivity.resources.getString(R.string.OKButtonText))
                }
                else {
                    val dialog = QuestionDialog()
                    dialog.showDialog(this, "", "Czy chcesz automatycznie zarejestrować wpłatę gotówkową za ten dokument?", _createKpYesClick, _finalizeListener)
                }
            }
            else
            {
                // finalizeActivity calls finish() once the document is saved; a failed save keeps
                // the window open and starts no follow-up document. It is started from a separate thread.
                finalizeActivity()
                if (!isFinishing) return
                // A warehouse document with docType_docWh other than -1 starts a follow-up editor
                // of that type with an empty type name and a clone of its price form. An order
                // document starts one for createAdditionalDocumentsAfterVerification when that is
                // not InvalidDocType, named with the text of DocumentType.getType.
                if (_documentEntity is DocumentWarehouseBL && (_documentEntity as DocumentWarehouseBL).docType_docWh != -1) {
                    startNextDocumentWizardThread(arrayOf<String?>((_documentEntity as DocumentWarehouseBL).docType_docWh.toString(),  ""), Cloner.clone(_documentEntity!!.priceForm_docWh))
                    return
                }
                if (_documentEntity is DocumentOrderBL)
                    if (_documentEntity!!.createAdditionalDocumentsAfterVerification != DocumentType.InvalidDocType.value)
                        startNextDocumentWizardThread(arrayOf<String?>((_documentEntity!!.createAdditionalDocumentsAfterVerification ?: 0 ).toString(),  DocumentType.getType((_documentEntity!!.createAdditionalDocumentsAfterVerification ?: 0)).toString()), _documentEntity!!.priceForm)
            }
        }
        else
            showWarning(null, this@DocumentEditActivity.resources.getString(R.string.BackText))
    }

    /**
     * Przetwarzanie wyników wywołań innych okon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are routed by request code inside one try, so a failing branch is logged and
        // reported without closing the window.
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == AssignmentChooseCode && resultCode == RESULT_OK) {
                // Uses the row remembered in onActionTextClick with the product chosen in the
                // assignment list; a selected id of -1 skips the transfer, and the pending row is
                // cleared either way.
                if (data != null && mPendingSourcePosition != -1) {
                    val selectedProductId = data.getIntExtra("SelectedProductId", -1)
                    val sourceProductId = data.getIntExtra("SourceProductId", -1)
                    if (selectedProductId != -1 && _docWizard != null && _docWizard!!.mDetailListComponent != null) {
                        _docWizard!!.mDetailListComponent!!.executeScrollAndTransfer(mPendingSourcePosition, sourceProductId, selectedProductId, false)
                    }
                    mPendingSourcePosition = -1
                }
            } else if (requestCode == 100001) {
                if (resultCode == RESULT_OK) {
                    // A returned barcode goes to the list component's barcode finder panel; no
                    // data gives an empty string, which is skipped.
                    val strScannedBarcode = if (data != null) data.getStringExtra("Barcode") else ""
                    if (strScannedBarcode != "")
                        _docWizard!!.mDetailListComponent!!.barcodeFinderPanel.handleBarcodeScanned(strScannedBarcode, null, true)
                }
            } else if (requestCode == 10001) {
                if (resultCode == RESULT_OK) {
                    // A positive customer id is set on the document. With
                    // ApplyCustomerRemarksToDocument = 1 the customer's remarks are appended
                    // unless already contained: remarks "A" and customer remarks "B" give
                    // "A\n-\nB", and empty remarks give "-\nB". If checkCustomerBlockade then
                    // fails for today's date, the customer is removed again and the blockade text
                    // is shown, reworded for a customer choice.
                    val customerId = if (data != null) data.getIntExtra("CustomerId", -1) else 0
                    if (customerId > 0 && _documentEntity != null) {
                        _documentEntity!!.customerId = customerId
                        if (ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0) == 1) {
                            val customer = _documentEntity!!.customer
                            val customerRemarks = customer?.remarks
                            val documentRemarks = _documentEntity!!.remarks ?: ""
                            if (customer != null && !customerRemarks.isNullOrEmpty() && !documentRemarks.contains(customerRemarks)) {
                                _documentEntity!!.remarks = (if (documentRemarks.isNotEmpty()) documentRemarks + "\n" else documentRemarks) + "-\n" + customerRemarks
                            }
                        }
                        val app = Application.getInstance().application
                        val buffer = StringBuffer()
                        if (!_documentEntity!!.checkCustomerBlockade(SysUtils.getDateWithoutTime(app.currentDateTime), buffer)) {
                            _documentEntity!!.customerId = null
                            showWarningDialog(buffer.toString().replace("Tego dokumentu nie można wystawić", "Nie można wybrać tego kontrahenta"))
                        }
                    }
                }
            } else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.value) {
                // An OK from the summary cancels the wizard when cancelWizard is set, and saves
                // otherwise. Any other result, with AllowedWriteToRemarks set, runs the remarks
                // through removeFromDescriptionValidationText with SeparatorInRemarks and writes
                // them back only when they changed.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getBooleanExtra("cancelWizard", false)) {
                        cancelWizard()
                    } else {
                        onSaveClick()
                    }
                } else if (BaseDocumentEditWizard.AllowedWriteToRemarks != 0 && _documentEntity != null) {
                    val remarks = _documentEntity!!.remarks ?: ""
                    val cleanedRemarks = _documentEntity!!.removeFromDescriptionValidationText(remarks, BaseDocumentEditWizard.SeparatorInRemarks) ?: ""
                    if (remarks != cleanedRemarks) {
                        _documentEntity!!.remarks = cleanedRemarks
                    }
                }
            } else if (requestCode == FakeStepType.CUSTOMER_CONTACT.value) {
                if (resultCode == RESULT_OK && data != null) {
                    // A chosen contact refreshes the signature, and on trade documents also the
                    // contact combo; -1 is passed on when the extra is missing.
                    val contactId: Int = data.getIntExtra("contactId", -1)
                    if (_docWizard is TradeDocumentEditActivity)
                        (_docWizard as TradeDocumentEditActivity).refreshComboBoxContact(contactId)
                    _docWizard!!.refreshSignature(contactId)
                }
            } else if (requestCode == FakeStepType.ROUTE_CONTACT.value) {
                // brak dodatkowej obsługi
            } else if (requestCode == CustomerRequestCode) {
                // A newly created customer reloads the customer combo and, when NewCustomerId is
                // positive, becomes the document's customer.
                if (resultCode == RESULT_OK) {
                    _docWizard!!.refreshCustomerCombo()
                    var customerId = 0
                    if (data != null) {
                        customerId = data.getIntExtra("NewCustomerId", -1)
                    }
                    if (customerId > 0) {
                        _documentEntity?.customerId = customerId
                    }
                }
            } else if (requestCode == DocumentDetailListComponent.DOCUMENT_DETAIL_CARD_CODE) {
                // Closing a detail card notifies the helper and refreshes favourites whatever the
                // result.
                _docWizard?.detailInfoWindowClosed()
                _docWizard?.mDetailListComponent?.refreshFavouriteIds()

                if (resultCode == RESULT_OK && data != null) {
                    val selectedPosition = data.getIntExtra("Position", -1)
                    val addDocumentDetailBool = data.getBooleanExtra("AddDocumentDetail", false)
                    // A duplicate request only stores the detail taken from the container data,
                    // and onPostResume performs the duplication. Otherwise a returned location
                    // name finishes a location pick, a card that added nothing refreshes its row,
                    // and a card that added a detail inserts the container's first DocumentDetail
                    // at the returned position.
                    duplicatePosition = data.getBooleanExtra("DuplicatePosition", false)
                    if (duplicatePosition) {
                        val containerData = (application as WaproMobileApplication).getContainerData(WindowType.DocumentEdit.value) as EntityData?
                        if (containerData != null) {
                            documentDetail = containerData.getFirstElement(Entity(EntityType.DocumentDetail.value)) as DocumentDetail?
                        }
                    } else {
                        val strLocationName = data.getStringExtra("SelectedLocationName")
                        if (strLocationName != null && selectedPosition != -1) {
                            _docWizard?.mDetailListComponent?.locationPickClosed(selectedPosition, strLocationName)
                        } else if (!addDocumentDetailBool) {
                            _docWizard!!.refreshDetailsList(selectedPosition)
                        } else if (selectedPosition != -1) {
                            val containerData = (application as WaproMobileApplication).getContainerData(WindowType.DocumentEdit.value) as EntityData?
                            if (containerData != null) {
                                val newDocumentDetail = containerData.getFirstElement(Entity(EntityType.DocumentDetail.value)) as DocumentDetail?
                                _docWizard!!.addDocumentDetail(newDocumentDetail!!, selectedPosition)
                            }
                        }
                    }
                }
            } else if (requestCode == 666) {
                // The scanner result is tagged with whether voice picking is active (Picking 1 or
                // 0) before the helper handles it.
                data?.putExtra("Picking", if (_textToSpeech != null) 1 else 0)
                _docWizard!!.barcodeScannerClosed(requestCode, resultCode, data)
            } else if (requestCode == DocumentDetailListComponent.AddProductRequestCode2) {
                if (resultCode == RESULT_OK && data != null) {
                    handleAddProduct(data)
                }
            } else if (requestCode == DocumentDetailListComponent.AddProductRequestCode) {
                if (resultCode == RESULT_OK) {
                    val containerData = (application as WaproMobileApplication).getContainerData(WindowType.ProductsList.value) as EntityData?
                    if (containerData != null) {
                        // The product list's choice is only recorded here; onPostResume adds it as
                        // a new position.
                        newProductUniqueId = containerData.getValue(Entity(EntityType.ProductWarehouse.value), "ProductUniqueId") as Int?
                    }
                }
            } else if (requestCode == 99) {
                _docWizard!!.refreshDeliveryAddressComboBox()
            }
        } catch (ex: Exception) {
            val strError = "Błąd w trakcie odczytu danych po powrocie z innego okna ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onActivityResult $strError")
            ExceptionHandler.handleException(ex)
        }
    }

    /**
     * Dodaje wybrany produkt do listy pozycji dokumentu.
     */
    private fun handleAddProduct(data: Intent) {
        // Adds a product chosen in the product window to the adapter's model: the model product is
        // appended to the products list and registered in the product array under its uniqueId
        // when the array exists, and a marked item with quantity 0.0 joins the adapter's list. The
        // title then shows the row count, and the list scrolls to the last product.
        val productUniqueId = data.getIntExtra("ProductUniqueId", 0)
        val pw: ProductWarehouse? = ProductWarehouse.find(productUniqueId)
        val product = pw!!.product!!
        val productId = pw.productId!!
        val wizard = _docWizard!!
        val detailList = wizard.getmDetailListComponent()!!.listView
        val adapter = detailList.adapter as DocumentDetailsListAdapter
        val productItems = adapter.getList()
        val productMarkedItem = DocumentDetailsListAdapter.ProductItem(productId, 0.0)
        val products = adapter.getmDocumentModel().products!!.toMutableList()
        val productArray = adapter.getmDocumentModel().getmProductArray()
        val documentDetails = adapter.getmDocumentModel().getmDetails()
        val modelProduct: Product? = Product.Build(product, pw)
        products.add(modelProduct!!)
        if (productArray != null) {
            productArray[modelProduct.uniqueId] = modelProduct
        }
        adapter.notifyDataSetChanged()
        adapter.getmDocumentModel().refresh()
        adapter.refresh()
        productItems.add(productMarkedItem)
        adapter.updateDetailList(productItems)
        adapter.getmDocumentModel().setLists(products, documentDetails!!)
        title = "" + adapter.count
        detailList.setSelection(products.size - 1)
    }

    override fun onPause() {
        // The Honeywell reader is released and replication is unblocked if it was blocked;
        // onResume reverses both.
        if (barcodeReader != null && _barcodeScannerConf!!.getUseReader() == -6)
            barcodeReader!!.release()
        if (WaproMobileApplication.isReplicationBlocked().value != null)
            if (WaproMobileApplication.isReplicationBlocked().value!!)
                WaproMobileApplication.isReplicationBlocked().postValue(false)
        super.onPause()
    }

    /**
     * Applies what onActivityResult left for this window. A pending duplicate goes to the helper;
     * otherwise a product id above 0 adds a new position with typed quantity "1" and reloads the
     * helper's data, unless getDocumentDetail finds the product already on the document, in which
     * case only a toast is shown.
     */
    override fun onPostResume() {
        super.onPostResume()
        try {
            val duplicatedItem = documentDetail
            if (duplicatePosition && duplicatedItem != null) {
                _docWizard!!.duplicatePosition(duplicatedItem)
            } else if (newProductUniqueId != null && newProductUniqueId!! > 0) {
                val document = _documentEntity
                if (document != null) {
                    val documentDetailEntity = document.getDocumentDetail(newProductUniqueId!!, -1)
                    if (documentDetailEntity == null) {
                        val factory = DocumentDetailFactory()
                        val newDocumentDetail = factory.createDocumentDetail(document.type ?: 0, newProductUniqueId!!, null)
                        newDocumentDetail!!.initialize(document, Date(), false)
                        document.addDetail(newDocumentDetail, false)
                        newDocumentDetail.userQuantityText = "1"
                        _docWizard!!.loadData(true)
                    } else {
                        showToast("Produkt " + documentDetailEntity.productOpt?.name + " dodano już wcześniej do tego dokumentu.")
                    }
                }
            }
        } catch (ex: Exception) {
            val strError = "Błąd w trakcie wybudzania na oknie edycji dokumentu ${ex.message}"
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onPostResume $strError")
            ExceptionHandler.handleException(ex)
        } finally {
            // The reset runs in finally, so a pending action runs at most once, even when it
            // failed.
            duplicatePosition = false
            documentDetail = null
            newProductUniqueId = 0
        }
    }

    /**
     * Deletes and persists the document, unblocks replication and closes the wizard; with no
     * document it only closes.
     */
    private fun deleteDocument() {
        if (_documentEntity != null)
        {
            _documentEntity!!.deleteDocument()
            _documentEntity!!.persist()
            if (WaproMobileApplication.isReplicationBlocked().value != null)
                if (WaproMobileApplication.isReplicationBlocked().value!!)
                    WaproMobileApplication.isReplicationBlocked().postValue(false)
        }
        cancelWizard()
    }

    /**
     * Wyświetla okno dialogowe kasowania dokumentu magazynowego.
     */
    private fun showDeleteWarehouseDocumentDialog() {
        // The dialog object is created once and its dialog is built again on each call;
        // replication is unblocked while the question is open.
        if (_dialogDeleteWarehouseDocument == null)
            _dialogDeleteWarehouseDocument = MessageDialog()

        _dialogDeleteWarehouseDocument!!.createDialog(this, WaproDictionary.WarningDialogTitle, "Czy usunąć powiązane dokumenty magazynowe?")

        _dialogDeleteWarehouseDocument!!.setCancelButtonText(resources.getString(R.string.NIE))
        _dialogDeleteWarehouseDocument!!.setActionButtonText(WaproDictionary.YesButtonText)
        _dialogDeleteWarehouseDocument!!.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener)
        _dialogDeleteWarehouseDocument!!.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener)

        _dialogDeleteWarehouseDocument!!.showDialog()

        if (WaproMobileApplication.isReplicationBlocked().value != null)
            if (WaproMobileApplication.isReplicationBlocked().value!!)
                WaproMobileApplication.isReplicationBlocked().postValue(false)
    }


    override fun onStop() {
        // Unregisters in the reverse of onResume: the configurable receiver only when the same
        // preference is on, the scanner receiver in any case, with failures ignored.
        if (mAppConfigurationPref!!.getValue("ReaderUsesBroadcastReceiverAPI", false)) {
            unregisterReceiver(barcodeBroadcastReceiver)
        }
        try {
            unregisterReceiver(receiver)
        } catch (ex: Exception) {
            // ignore
        }
        super.onStop()
    }

}
