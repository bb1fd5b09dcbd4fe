/*
 * Builds the invoice and receipt wizard: a customer choice step plus a contact person dropdown
 * placed in the header. The contact list depends on the document's customer, so it is loaded at
 * start and again each time the document is shown. The chosen contact is kept when it is still
 * listed.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.app.Activity;

import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.entity.document.Document;

/**
 * Kreator faktury i paragonu: wybór kontrahenta, pozycje, nagłówek z osobą kontaktową.
 */
public class TradeDocumentEditActivity extends BaseDocumentEditWizard {
    private final ComboBox contactCombo;

    public TradeDocumentEditActivity(Activity activity, Wizard wizard, Document document, boolean onlyHeader, MenuItem deleteMenuItem,
                                     MenuItem errorsMenuItem, OnActionTextClickListener actionListener) {
        super(activity, wizard, document, deleteMenuItem, errorsMenuItem, null, actionListener);
        // Choosing the empty entry passes -1 to refreshSignature; choosing a contact passes its
        // id.
        contactCombo = new ComboBox(activity, "brak", id -> refreshSignature(id == null ? -1 : id));
        // The label and dropdown go in at header positions 4 and 5, so the header must already
        // hold at least four views.
        header.addView(label("Osoba kontaktowa"), 4);
        header.addView(contactCombo, 5);
        // -1 matches no contact, so the empty entry starts selected.
        refreshComboBoxContact(-1);
        addSteps(choiceStep("Wybór kontrahenta", customerCombo(), document::getCustomerId, "Wybierz kontrahenta dokumentu."), onlyHeader);
    }

    /** Osoby kontaktowe kontrahenta dokumentu; zaznacza contactId. */
    public void refreshComboBoxContact(int contactId) {
        contactCombo.load("SELECT ContactId, Name FROM dbo_Contact WHERE CustomerId=?", new String[]{String.valueOf(document.getCustomerId())}, contactId);
    }

    @Override
    protected void showDocument() {
        super.showDocument();
        // contactCombo is still null while the base constructor runs, so any call made then skips
        // the reload.
        if (contactCombo != null) refreshComboBoxContact(contactCombo.getSelectedId() == null ? -1 : contactCombo.getSelectedId());
    }
}
