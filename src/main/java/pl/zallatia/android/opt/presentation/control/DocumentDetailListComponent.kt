/*
 * Builds the item screen of a document: a top row with a search button and a keyboard reader hint,
 * a hidden code panel, and the list, which fills the rest. Codes arrive three ways: typed into the
 * panel, passed to onBarcodeScannedByApi, or gathered key by key in dispatchKeyEvent and completed
 * on Enter by servicedispatchKeyEvent. Each ends in handleBarcodeScanned, which adds or increments
 * a detail in document and then calls select. Every change to a detail is followed by
 * adapter.refresh, which rebuilds the DocumentModel rows that list positions refer to.
 */
package pl.zallatia.android.opt.presentation.control

import ZallaTia.Common.Entity.EntityIdentity
import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import java.math.BigDecimal
import java.util.Date
import pl.zallatia.android.opt.domain.model.DocumentModel
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.activity.document.DocumentEditActivity
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse
import pl.zallatia.android.wapromobile.repository.product.ProductRepository

/**
 * Pozycje dokumentu w kreatorze: lista, panel wyszukiwania kodu, odczyt kodów (skanery, czytnik klawiaturowy)
 * i okno ilości. picking: okno kompletacji głosowej, któremu dotknięty wiersz ustawia bieżącą pozycję.
 */
class DocumentDetailListComponent(private val context: Context, private val document: Document,
                                  listener: OnActionTextClickListener, private val picking: DocumentEditActivity?) {
    companion object {
        const val DOCUMENT_DETAIL_CARD_CODE = 300
        const val AddProductRequestCode = 301
        const val AddProductRequestCode2 = 302
    }

    /** Czytnik klawiaturowy (ustawienie UseExtendedReader; 0 - brak): znaki kodu kończy Enter. */
    @JvmField
    var UseExtendedReader = context.getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE).getInt("UseExtendedReader", 0)
    val listView = ListView(context)
    /**
     * Creating the adapter already builds the rows from document's current details.
     */
    val adapter = DocumentDetailsListAdapter(context, DocumentModel(document), listener)
    val barcodeFinderPanel = BarcodeFinderPanel()
    private val readerHint = TextView(context).apply { text = "Czytnik klawiaturowy: zeskanuj kod"; visibility = View.GONE }
    val view = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(LinearLayout(context).apply {
            addView(ImageButton(context).apply {
                setImageResource(R.drawable.ico_qrcode_read)
                contentDescription = "Szukaj kodu"
                // Opening the panel also focuses its field and shows the soft keyboard for it. The
                // panel stays open until closeFinder.
                setOnClickListener { barcodeFinderPanel.visibility = View.VISIBLE; barcodeFinderPanel.code.requestFocus(); showKeyboard(true) }
            })
            addView(readerHint)
        })
        addView(barcodeFinderPanel)
        addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }
    /**
     * Characters of a keyboard reader code are collected across key events until Enter.
     */
    private val keys = StringBuilder()
    /**
     * Once set to true, nothing in this class sets it back. From then on dispatchKeyEvent ignores
     * keys.
     */
    private var broadcastReader = false

    init {
        listView.adapter = adapter
        // The row is highlighted and passed to the picking window, if there is one, before the
        // quantity dialog opens.
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.setSelectedPosition(position)
            picking?.setCurrentPosition(position)
            showDialog(position)
        }
    }

    /** Panel wpisania kodu ręcznie. */
    inner class BarcodeFinderPanel : LinearLayout(context) {
        val code = EditText(context).apply {
            hint = "Kod kreskowy"
            isSingleLine = true
            // Any editor action, such as Enter or Done, starts the search and returns true to
            // consume it. The panel stays open for the next code.
            setOnEditorActionListener { _, _, _ -> handleBarcodeScanned(text.toString(), this, false); true }
        }

        init {
            visibility = View.GONE
            addView(code, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(Button(context).apply { text = "Szukaj"; setOnClickListener { handleBarcodeScanned(code.text.toString(), code, false) } })
        }

        /** Towar o kodze w magazynie dokumentu: nowa pozycja z ilością 1 albo +1 na istniejącej; input - pole do wyczyszczenia. */
        fun handleBarcodeScanned(barcode: String?, input: EditText?, closePanel: Boolean) {
            // The field is cleared before any check, so even an empty or unknown code leaves it
            // empty.
            input?.setText("")
            if (closePanel) visibility = View.GONE
            if (barcode.isNullOrEmpty()) return
            // The lookup is limited to the document's warehouse, so a code known only in another
            // warehouse counts as not found.
            val productWarehouse = ProductRepository(null).findByBarcode(barcode, document.warehouseId)
            if (productWarehouse == null) {
                Toast.makeText(context, "Nie znaleziono towaru o kodzie $barcode", Toast.LENGTH_LONG).show()
                return
            }
            // The !! throws if the found warehouse entry has no uniqueId. A missing detail is
            // first added with text "0".
            val detail = document.getDocumentDetail(productWarehouse.uniqueId!!, -1) ?: addDetail(productWarehouse.uniqueId!!, "0")
            // Example: an existing quantity of 2 is written back as "3". toPlainString keeps the
            // text free of exponent notation.
            detail.userQuantityText = (detail.quantity + BigDecimal.ONE).toPlainString()
            select(detail)
        }
    }

    /**
     * A null document type is passed as 0. The !! throws if the factory returns no detail for that
     * type.
     */
    private fun newDetail(uniqueId: Int): DocumentDetail =
        DocumentDetailFactory().createDocumentDetail(document.type ?: 0, uniqueId, null)!!.also { it.initialize(document, Date(), true) }

    /**
     * The quantity text is set before the detail is added to the document.
     */
    private fun addDetail(uniqueId: Int, quantity: String): DocumentDetail =
        newDetail(uniqueId).also { it.userQuantityText = quantity; document.addDetail(it, false) }

    /** Odświeża wiersze, wybiera wiersz pozycji detail i przewija do niego. */
    private fun select(detail: DocumentDetail?) {
        // refresh runs first, because a detail just added has no row until the rows are rebuilt.
        adapter.refresh()
        // The row is found by reference (===), not by equality. If no row holds that detail the
        // position is -1 and no row is highlighted.
        val position = adapter.getmDocumentModel().rows.indexOfFirst { it.documentDetail === detail }
        adapter.setSelectedPosition(position)
        listView.setSelection(position)
    }

    fun onBarcodeScannedByApi(barcode: String?) = barcodeFinderPanel.handleBarcodeScanned(barcode, null, false)

    /** Zamyka panel wyszukiwania; true, gdy był otwarty. */
    fun closeFinder(): Boolean = (barcodeFinderPanel.visibility == View.VISIBLE).also { barcodeFinderPanel.visibility = View.GONE }

    fun showUseExtendedReader() {
        readerHint.visibility = View.VISIBLE
    }

    /** Czytnik klawiaturowy: zbiera znaki kodu (nie wtedy, gdy kody przychodzą rozgłoszeniem albo otwarty jest panel). */
    fun dispatchKeyEvent(event: KeyEvent) {
        // Enter is left to servicedispatchKeyEvent. Keys are ignored while codes come by
        // broadcast, or while the panel is open and its field takes the typing.
        if (event.action != KeyEvent.ACTION_DOWN || event.keyCode == KeyEvent.KEYCODE_ENTER || broadcastReader || barcodeFinderPanel.visibility == View.VISIBLE) return
        // Keys with no character, such as Shift, give unicodeChar 0 and are skipped.
        if (event.unicodeChar != 0) keys.append(event.unicodeChar.toChar())
    }

    /** Enter kończy kod zebrany przez dispatchKeyEvent. */
    fun servicedispatchKeyEvent(event: KeyEvent) {
        if (event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_ENTER || keys.isEmpty()) return
        val code = keys.toString()
        // The buffer is emptied before the code is handled, so the next scan starts clean.
        // Example: 1, 2, 3 then Enter hands "123" to onBarcodeScannedByApi.
        keys.setLength(0)
        onBarcodeScannedByApi(code)
    }

    /**
     * Switches key collection off, so codes are expected only through onBarcodeScannedByApi.
     */
    fun setSunmiReadingOn() {
        broadcastReader = true
    }

    fun setBulbakiReadingOn() {
        broadcastReader = true
    }

    /** Okno ilości wiersza; przy programie lojalnościowym faktura, paragon i zamówienie odbiorcy mogą być płatne punktami. */
    fun showDialog(position: Int) {
        val row = adapter.getItem(position)
        // A null document type becomes the invalid type, which matches none of the three
        // point-paying types.
        val type = DocumentType.getType(document.type ?: DocumentType.InvalidDocType.value)
        val points = ParameterManager.getBoolean(ParameterType.LoyaltyProgramEnabled, true)
                && (type == DocumentType.Faktura || type == DocumentType.Paragon || type == DocumentType.ZamowienieOdb)
        // Numeric input with a decimal point, prefilled with the current text or "0" and fully
        // selected, so typing replaces it.
        val quantity = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(row.documentDetail?.userQuantityText ?: "0")
            selectAll()
        }
        val paidWithPoints = CheckBox(context).apply { text = "Płatne punktami"; isChecked = row.documentDetail?.paidWithPoints == true }
        AlertDialog.Builder(context).setTitle(row.product.name)
            .setView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(quantity); if (points) addView(paidWithPoints) })
            .setNegativeButton("Anuluj", null)
            .setPositiveButton("OK") { _, _ ->
                try {
                    // A row without a detail gets a new detail. It is added to the document only
                    // after its quantity is set, so a NumberFormatException caught below never
                    // leaves a half-filled new detail in the document.
                    val detail = row.documentDetail ?: newDetail(row.product.uniqueId)
                    detail.userQuantityText = quantity.text.toString()
                    // The points flag is written only when the check box was shown. Otherwise the
                    // detail keeps its earlier value.
                    if (points) detail.paidWithPoints = paidWithPoints.isChecked
                    if (row.documentDetail == null) document.addDetail(detail, false)
                    select(detail)
                } catch (ex: NumberFormatException) {
                    Toast.makeText(context, "Nieprawidłowa ilość", Toast.LENGTH_LONG).show()
                }
            }.show()
    }

    fun showKeyboard(show: Boolean) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Showing targets the panel's code field. Hiding uses the component view's window token,
        // so the view must be attached to a window.
        if (show) manager.showSoftInput(barcodeFinderPanel.code, 0) else manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Przenosi ilość wiersza position na pozycję towaru powiązanego targetProductId (dodaje ją, gdy jej nie ma) i przewija do niej;
     * keepSource - ilość zostaje też na wierszu źródłowym.
     */
    fun executeScrollAndTransfer(position: Int, sourceProductId: Int, targetProductId: Int, keepSource: Boolean) {
        // A row without a detail has nothing to move, so the call does nothing.
        val source = adapter.getItem(position).documentDetail ?: return
        // The target product is looked up by ProductId together with the document's warehouse, and
        // the first match is used.
        val target = ProductRepository(null).select(EntityIdentity("ProductId", targetProductId).apply { addValue("WarehouseId", document.warehouseId) })
            .firstOrNull() as ProductWarehouse?
        if (target == null) {
            Toast.makeText(context, "Towaru powiązanego nie ma w magazynie dokumentu.", Toast.LENGTH_LONG).show()
            return
        }
        // A target without a detail is first added with text "0".
        val detail = document.getDocumentDetail(target.uniqueId!!, -1) ?: addDetail(target.uniqueId!!, "0")
        // Example: target 2 and source 3 give target "5". The source becomes "0" unless keepSource
        // is true.
        detail.userQuantityText = (detail.quantity + source.quantity).toPlainString()
        if (!keepSource) source.userQuantityText = "0"
        select(detail)
    }

    fun setDocumentDetailValueZero(position: Int) = setQuantity(position, "0")

    fun setDocumentDetailValueCommand(position: Int, number: Int) = setQuantity(position, number.toString())

    private fun setQuantity(position: Int, quantity: String) {
        // A row without a detail is left as it is. Its quantity then still comes from the
        // adapter's ProductItem list.
        adapter.getItem(position).documentDetail?.userQuantityText = quantity
        adapter.refresh()
    }

    /** Po karcie pozycji: wiersze na nowo (ulubionych towarów urządzenie nie przechowuje). */
    fun refreshFavouriteIds() = adapter.refresh()

    fun locationPickClosed(position: Int, locationName: String) {
        // The new location name appears in the row's info line after the refresh.
        adapter.getItem(position).documentDetail?.locationName = locationName
        adapter.refresh()
    }
}
