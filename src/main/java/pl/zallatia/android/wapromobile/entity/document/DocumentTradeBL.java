package pl.zallatia.android.wapromobile.entity.document;

import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;

/**
 * Dokument handlowy (faktura, paragon) z dokumentami magazynowymi, z których powstał.
 */
public class DocumentTradeBL extends Document {
    /** Zapis dokumentu płatnego gotówką rejestruje też wpłatę KP. */
    public boolean _automaticCreateNewKP;

    public DocumentTradeBL(Date currentDate) {
        super(currentDate);
    }

    public void connectWarehouseDocuments(List<?> warehouseDocuments) {
        link(warehouseDocuments);
    }

    /** Dokument ma podrzędne dokumenty magazynowe i wszystkie można usunąć razem z nim. */
    public boolean isWarehouseDocumentsPossibleToRemove() {
        List<Document> documents = new DocumentRepository(null).getWarehouseDocuments(getDocumentId());
        for (Document document : documents)
            if (!document.checkIfCanBeDeleted()) return false;
        return !documents.isEmpty();
    }
}
