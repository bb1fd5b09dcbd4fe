/*
 * Builds the rows of the document item list. Each document detail becomes a row with its Product,
 * and then each listed Product that has no detail in the document becomes a row with a null
 * detail. mProductArray maps a warehouse uniqueId to a Product so that details of the same item
 * share one Product. Every refresh rebuilds rows from scratch and then runs onChanged, which the
 * list adapter uses to redraw.
 */
package pl.zallatia.android.opt.domain.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

/**
 * Dane listy pozycji: pozycje dokumentu i towary listy (mProductArray: towar według uniqueId).
 * Wiersze to pozycje, a po nich towary listy, które nie mają pozycji.
 */
public class DocumentModel {
    private final Document document;
    private final Map<Integer, Product> mProductArray = new HashMap<>();
    private final List<DocumentDetailModel> rows = new ArrayList<>();
    private List<Product> products = new ArrayList<>();
    private List<DocumentDetail> mDetails;
    private Runnable onChanged;

    public DocumentModel(Document document) {
        this.document = document;
        mDetails = document.getDocumentDetailsList();
    }

    public Document getDocument() { return document; }

    public List<Product> getProducts() { return products; }

    public Map<Integer, Product> getmProductArray() { return mProductArray; }

    public List<DocumentDetail> getmDetails() { return mDetails; }

    public List<DocumentDetailModel> getRows() { return rows; }

    public void setOnChanged(Runnable onChanged) { this.onChanged = onChanged; }

    public void setLists(List<Product> products, List<DocumentDetail> details) {
        this.products = products;
        mDetails = details;
        refresh();
    }

    /**
     * Example: details for uniqueIds 5 and 7, and products holding only one for 9. The rows become
     * (detail 5, P5), (detail 7, P7), (null, P9), and P5 and P7 are added to products.
     */
    public void refresh() {
        rows.clear();
        for (DocumentDetail detail : mDetails) {
            Product product = mProductArray.get(detail.getProductWarehouse().getUniqueId());
            if (product == null) {
                // A product missing from the map is built from the detail and added both to the
                // map and to the products list. The list passed to setLists is therefore extended
                // in place.
                product = Product.Build(detail.getProductOpt(), detail.getProductWarehouse());
                mProductArray.put(product.getUniqueId(), product);
                products.add(product);
            }
            rows.add(new DocumentDetailModel(detail, product));
        }
        for (Product product : products)
            if (document.getDocumentDetail(product.getUniqueId(), -1) == null) rows.add(new DocumentDetailModel(null, product));
        if (onChanged != null) onChanged.run();
    }
}
