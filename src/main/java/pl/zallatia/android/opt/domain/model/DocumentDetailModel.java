package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

/**
 * Wiersz listy pozycji: towar i jego pozycja dokumentu (null: towar dodany do listy bez pozycji).
 */
public class DocumentDetailModel {
    private final DocumentDetail documentDetail;
    private final Product product;

    public DocumentDetailModel(DocumentDetail documentDetail, Product product) {
        this.documentDetail = documentDetail;
        this.product = product;
    }

    public DocumentDetail getDocumentDetail() { return documentDetail; }

    public Product getProduct() { return product; }
}
