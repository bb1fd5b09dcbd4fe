/*
 * Builds the wizard pages for editing a document and keeps the header controls in step with the
 * Document object. The constructor creates the position list component, the worth button, the
 * header column and the header step; subclasses then call addSteps with their own choice step.
 * Changes flow into the document from the customer combos and the remarks field, and showDocument
 * copies document values back into the controls when the header is attached, when the customer
 * changes and when lists are refreshed. The worth button text is recomputed whenever the position
 * adapter reports a data change.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.app.Activity;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.BaseRepositoryKt;

/**
 * Kroki kreatora dokumentu: krok wyboru (magazynu lub kontrahenta, z podklasy), pozycje i nagłówek (kontrahent,
 * adres dostawy, uwagi); przy OnlyHeader tylko nagłówek. Pola nagłówka zapisują się w dokumencie od razu.
 */
public abstract class BaseDocumentEditWizard {
    /** 0: uwagi tylko do odczytu (parametr AllowedWriteToRemarks). */
    public static int AllowedWriteToRemarks;
    /** Po tym separatorze okno podsumowania dopisuje do uwag tekst walidacji. */
    public static String SeparatorInRemarks = "---";

    protected final Activity activity;
    protected final Wizard wizard;
    protected final Document document;
    public DocumentDetailListComponent mDetailListComponent;
    public Step stepBaseHeader;
    protected final LinearLayout header;
    private final Button documentHeaderPanelButton;
    /**
     * Every combo made by customerCombo is kept here, so selection and reloading reach all of them
     * at once.
     */
    private final List<ComboBox> customerCombos = new ArrayList<>();
    /**
     * Delivery addresses of the current customer; its callback does nothing, and the choice is
     * only read back through getSelectedId when the list reloads.
     */
    private final ComboBox deliveryCombo;
    /**
     * Shows the receiving contact's name and is filled only by refreshSignature.
     */
    private final TextView signature;
    private final EditText remarks;

    /**
     * picking and actionListener are handed only to the position list component.
     */
    protected BaseDocumentEditWizard(Activity activity, Wizard wizard, Document document, MenuItem deleteMenuItem, MenuItem errorsMenuItem,
                                     DocumentEditActivity picking, OnActionTextClickListener actionListener) {
        this.activity = activity;
        this.wizard = wizard;
        this.document = document;
        // Stored in a static field, so the value read by the latest wizard applies to every
        // reader; 1 (writable) is the default.
        AllowedWriteToRemarks = ParameterManager.getInteger(ParameterType.AllowedWriteToRemarks, 1);
        mDetailListComponent = new DocumentDetailListComponent(activity, document, actionListener, picking);
        documentHeaderPanelButton = new Button(activity);
        documentHeaderPanelButton.setAllCaps(false);
        // Whenever the position adapter notifies a data change, the net and gross totals on the
        // button are recomputed.
        mDetailListComponent.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { showWorth(); }
        });
        // Called once directly, because the observer only reacts to later changes.
        showWorth();

        deliveryCombo = new ComboBox(activity, "brak", id -> { });
        signature = new TextView(activity);
        remarks = new EditText(activity);
        // Remarks stay editable unless the parameter is 0.
        remarks.setEnabled(AllowedWriteToRemarks != 0);
        remarks.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            // Fires on every keystroke and also on setText from showDocument, writing the full
            // remarks text into the document each time.
            public void afterTextChanged(Editable s) { saveAttrs(); }
        });
        // customerCombo() runs here and registers the header combo in customerCombos; the views
        // appear on screen in this order.
        header = column(label(activity.getString(R.string.DocFieldCustomerLabel)), customerCombo(), label("Adres dostawy"), deliveryCombo,
                signature, label("Uwagi"), remarks);
        // Re-reading the document each time the header view is attached picks up changes made on
        // other steps.
        header.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) { showDocument(); }

            public void onViewDetachedFromWindow(View v) { }
        });
        ScrollView headerView = new ScrollView(activity);
        headerView.addView(header);
        stepBaseHeader = new Step(activity.getString(R.string.DocumentHeader), headerView) {
            @Override
            public boolean validate() {
                // The header step passes only when the document reports its header fields as
                // valid; otherwise the document's message is shown as a toast and false is
                // returned.
                if (document.validateHeaderFields()) return true;
                toast(document.getMessage());
                return false;
            }
        };
        // Both menu items are optional; null adds no entry.
        if (deleteMenuItem != null) wizard.addMenuItem(deleteMenuItem);
        if (errorsMenuItem != null) wizard.addMenuItem(errorsMenuItem);
        // Fills the controls from the document before any step is shown; customerCombos already
        // holds the header combo at this point.
        showDocument();
    }

    /** Kroki: choiceStep (null: bez), pozycje i nagłówek; przy onlyHeader tylko nagłówek. */
    protected void addSteps(Step choiceStep, boolean onlyHeader) {
        // Example: onlyHeader true gives one step, the header; false with a choice step gives
        // choice, positions and header, in that order.
        if (!onlyHeader) {
            if (choiceStep != null) wizard.addStep(choiceStep);
            wizard.addStep(new Step("Pozycje dokumentu", mDetailListComponent.getView()));
        }
        wizard.addStep(stepBaseHeader);
    }

    /** Krok z jedną listą wyboru; dalej tylko, gdy value coś zwraca. */
    protected Step choiceStep(String title, View combo, Supplier<Integer> value, String message) {
        return new Step(title, column(combo)) {
            @Override
            public boolean validate() {
                // A null from value shows the message and blocks moving on; any non-null id
                // passes, 0 included.
                if (value.get() == null) toast(message);
                return value.get() != null;
            }
        };
    }

    protected ComboBox customerCombo() {
        // Choosing a customer stores its id and refreshes the header, which reselects every
        // customer combo and reloads the delivery addresses for that customer.
        ComboBox combo = new ComboBox(activity, "brak", id -> {
            document.setCustomerId(id);
            showDocument();
        });
        customerCombos.add(combo);
        // Reloads all registered combos, earlier ones included, each preselecting the document's
        // customer.
        refreshCustomerCombo();
        return combo;
    }

    protected LinearLayout column(View... views) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        for (View view : views) layout.addView(view);
        return layout;
    }

    protected TextView label(String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setPadding(0, 24, 0, 0);
        return label;
    }

    protected void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /** Pola nagłówka według dokumentu. */
    protected void showDocument() {
        // Selecting on every combo keeps several customer pickers showing the same customer.
        for (ComboBox combo : customerCombos) combo.select(document.getCustomerId());
        refreshDeliveryAddressComboBox();
        String text = document.getRemarks() == null ? "" : document.getRemarks();
        // Text is set only when it differs, which avoids a needless write back through
        // afterTextChanged and keeps the cursor where it is while typing.
        if (!text.equals(remarks.getText().toString())) remarks.setText(text);
    }

    private void showWorth() {
        // Index 0 holds the net worth and index 1 the gross worth; both are formatted with the "C"
        // format.
        BigDecimal[] worth = document.computeWorth();
        String currency = activity.getString(R.string.CurrencyLabel);
        documentHeaderPanelButton.setText(activity.getString(R.string.strNetto) + " " + ValueFormatter.getStringValue(worth[0].doubleValue(), "C") + " " + currency
                + "\n" + activity.getString(R.string.strBrutto) + " " + ValueFormatter.getStringValue(worth[1].doubleValue(), "C") + " " + currency);
    }

    public Button getDocumentHeaderPanelButton() { return documentHeaderPanelButton; }

    public DocumentDetailListComponent getmDetailListComponent() { return mDetailListComponent; }

    public void invalidateListViews() {
        // Redraws the visible rows without reloading data, then refreshes the header fields.
        mDetailListComponent.getListView().invalidateViews();
        showDocument();
    }

    public boolean closeFiltersDialog() { return mDetailListComponent.closeFinder(); }

    public void saveAttrs() {
        document.setRemarks(remarks.getText().toString());
    }

    /** Osoba odbierająca dokument: osoba kontaktowa contactId. */
    public void refreshSignature(int contactId) {
        // A null name clears the line instead of showing the label alone.
        String name = BaseRepositoryKt.firstString(BaseRepositoryKt.database(null), "SELECT Name FROM dbo_Contact WHERE ContactId=?", contactId);
        signature.setText(name == null ? "" : "Odbierający: " + name);
    }

    public void refreshCustomerCombo() {
        // Lists every customer by name, with the document's customer preselected.
        for (ComboBox combo : customerCombos)
            combo.load("SELECT CustomerId, Name FROM dbo_Customer ORDER BY Name", new String[0], document.getCustomerId());
    }

    public void refreshDeliveryAddressComboBox() {
        // Filters by the document's customer id passed as a text argument, and passes the current
        // selection id as the one to preselect.
        deliveryCombo.load("SELECT AddressId, Address FROM dbo_DeliveryAddress WHERE CustomerId=?", new String[]{String.valueOf(document.getCustomerId())},
                deliveryCombo.getSelectedId());
    }

    public void detailInfoWindowClosed() {
        // Closing the detail info window brings the reader back only when the extended reader
        // setting is positive.
        if (mDetailListComponent.UseExtendedReader > 0) mDetailListComponent.showUseExtendedReader();
    }

    public void refreshDetailsList(int position) {
        // Reloads without scrolling, then highlights the given row; a negative position leaves the
        // selection alone.
        loadData(false);
        if (position >= 0) mDetailListComponent.getAdapter().setSelectedPosition(position);
    }

    public void addDocumentDetail(DocumentDetail detail, int position) {
        List<DocumentDetail> details = document.getDocumentDetailsList();
        // The index is capped at the list size, so a position past the end appends: 7 on a list of
        // 5 inserts at index 5.
        details.add(Math.min(position, details.size()), detail);
        document.modified();
        refreshDetailsList(position);
    }

    public void duplicatePosition(DocumentDetail detail) {
        // Adds a copy of the position, then reloads and scrolls to the last row.
        document.addDetail(detail.copy(), false);
        loadData(true);
    }

    public void barcodeScannerClosed(int requestCode, int resultCode, android.content.Intent data) {
        // Only an OK result with data is handled; the Barcode extra goes to the finder panel as a
        // scanned code.
        if (resultCode == Activity.RESULT_OK && data != null)
            mDetailListComponent.getBarcodeFinderPanel().handleBarcodeScanned(data.getStringExtra("Barcode"), null, true);
    }

    /** Wiersze pozycji na nowo; toEnd - przewija do ostatniego. */
    public void loadData(boolean toEnd) {
        mDetailListComponent.getAdapter().refresh();
        // Scrolls to the last row, at index count minus one.
        if (toEnd) mDetailListComponent.getListView().setSelection(mDetailListComponent.getAdapter().getCount() - 1);
    }
}
