package pl.zallatia.android.wapromobile.entity.document;

import android.app.Activity;

import java.util.Date;
import java.util.List;

/**
 * Zamówienie (od odbiorcy, do dostawcy) lub oferta.
 */
public class DocumentOrderBL extends Document {
    private boolean isOfferContinue;

    public DocumentOrderBL(Date currentDate) {
        super(currentDate);
    }

    /** Oferta kontynuowana pozostaje otwarta: zamówienie nie zamyka jej powiązaniem. */
    public void setIsOfferContinue(boolean value) {
        isOfferContinue = value;
    }

    public void connectOfferDocuments(List<?> offers, Activity activity) {
        if (!isOfferContinue) link(offers);
    }

    /** Pozycje zamówienia produkcyjnego documentId. */
    public boolean copyFromOrderProducer(int documentId) {
        Document source = find(documentId);
        if (source == null) return refuse("Nie znaleziono zamówienia do skopiowania.");
        copyDetails(source, false);
        return true;
    }
}
