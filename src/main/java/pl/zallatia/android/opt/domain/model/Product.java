/*
 * Pairs a catalog product entity with the uniqueId of its warehouse entry, so the same catalog
 * product in two warehouse entries gives two distinct Products. Name, barcode, location path and
 * productId are read from the wrapped entity each time.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;

/**
 * Towar wiersza listy pozycji: towar z kartoteki w magazynie uniqueId.
 */
public class Product {
    private final Integer uniqueId;
    private final pl.zallatia.android.wapromobile.entity.product.Product product;

    private Product(Integer uniqueId, pl.zallatia.android.wapromobile.entity.product.Product product) {
        this.uniqueId = uniqueId;
        this.product = product;
    }

    public static Product Build(pl.zallatia.android.wapromobile.entity.product.Product product, ProductWarehouse productWarehouse) {
        // The id comes from productWarehouse, not from product, and it is this id that
        // DocumentModel uses as its map key.
        return new Product(productWarehouse.getUniqueId(), product);
    }

    public Integer getUniqueId() { return uniqueId; }

    public Integer getProductId() { return product.getProductId(); }

    public String getName() { return product.getName(); }

    public String getBarcode() { return product.getBarcode(); }

    public String getLocationTreePathIds() { return product.getLocationTreePathIds(); }
}
