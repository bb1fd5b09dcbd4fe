/*
 * Builds the warehouse document wizard, with a warehouse choice step ahead of the base steps.
 */
package pl.zallatia.android.wapromobile.activity.document;

import android.app.Activity;

import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.entity.document.Document;

/**
 * Kreator dokumentu magazynowego: wybór magazynu, pozycje, nagłówek.
 */
public class WarehouseDocumentEditActivity extends BaseDocumentEditWizard {
    public WarehouseDocumentEditActivity(Activity activity, Wizard wizard, Document document, boolean onlyHeader, MenuItem deleteMenuItem,
                                         MenuItem errorsMenuItem, DocumentEditActivity picking, OnActionTextClickListener actionListener) {
        super(activity, wizard, document, deleteMenuItem, errorsMenuItem, picking, actionListener);
        // The user's choice is written straight into the document; the empty entry sets null.
        ComboBox warehouses = new ComboBox(activity, "brak", document::setWarehouseId);
        // Loading selects the document's current warehouse without calling setWarehouseId, because
        // ComboBox raises no callback for its own selection.
        warehouses.load("SELECT WarehouseId, Name FROM dbo_Warehouse ORDER BY Name", new String[0], document.getWarehouseId());
        addSteps(choiceStep("Wybór magazynu", warehouses, document::getWarehouseId, "Wybierz magazyn dokumentu."), onlyHeader);
    }
}
