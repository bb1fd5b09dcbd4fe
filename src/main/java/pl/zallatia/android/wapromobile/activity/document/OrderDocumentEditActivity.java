/*
 * Builds the order and offer wizard on the shared document wizard base, adding a customer choice
 * step in front of the steps the base creates.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.app.Activity;

import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.document.Document;

/**
 * Kreator zamówienia i oferty: wybór kontrahenta (w wersji Magazynier kontrahent tylko w nagłówku), pozycje, nagłówek.
 */
public class OrderDocumentEditActivity extends BaseDocumentEditWizard {
    public OrderDocumentEditActivity(Activity activity, Wizard wizard, Document document, boolean onlyHeader, MenuItem deleteMenuItem,
                                     MenuItem errorsMenuItem, DocumentEditActivity picking, OnActionTextClickListener actionListener) {
        super(activity, wizard, document, deleteMenuItem, errorsMenuItem, picking, actionListener);
        // In the Storekeeper variant no customer step is passed, so the customer is set only in
        // the header. Otherwise the step gets a title, the customer dropdown, a getter for the
        // current customer and a prompt text.
        addSteps(Variant.getVariant() == ApplicationVariant.MobileStorekeeper ? null
                : choiceStep("Wybór kontrahenta", customerCombo(), document::getCustomerId, "Wybierz kontrahenta dokumentu."), onlyHeader);
    }
}
