/*
 * BaseAdapter over DocumentModel rows. The constructor hooks the model's change callback to
 * notifyDataSetChanged, so each model refresh redraws the list. getView fills every field of every
 * row on each call, because ListView reuses row views. A row without a document detail shows the
 * quantity from list, the ProductItem entries set by updateDetailList. Taps on the action text go
 * to the given OnActionTextClickListener with the row position and productId.
 */
package pl.zallatia.android.opt.presentation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/**
 * Wiersze pozycji dokumentu: nazwa, kod i lokalizacja, ilość, tekst akcji (RO: ilość, inne: towary powiązane).
 * Wybrany wiersz ma tło, zaznaczony (bieżący przy kompletacji głosowej) - pogrubioną nazwę.
 */
public class DocumentDetailsListAdapter extends BaseAdapter {
    /** Towar dodany do listy z ilością pokazywaną, dopóki nie ma pozycji. */
    public static class ProductItem {
        public final int productId;
        public final double quantity;

        public ProductItem(int productId, double quantity) {
            this.productId = productId;
            this.quantity = quantity;
        }
    }

    private final Context context;
    private final DocumentModel mDocumentModel;
    private final OnActionTextClickListener actionListener;
    private List<ProductItem> list = new ArrayList<>();
    /**
     * -1 means no row is selected or marked, since no position equals -1.
     */
    private int selectedPosition = -1, markedPosition = -1;

    public DocumentDetailsListAdapter(Context context, DocumentModel documentModel, OnActionTextClickListener actionListener) {
        this.context = context;
        mDocumentModel = documentModel;
        this.actionListener = actionListener;
        // The callback is set before refresh, so the first build of the rows also notifies the
        // list.
        documentModel.setOnChanged(this::notifyDataSetChanged);
        documentModel.refresh();
    }

    public DocumentModel getmDocumentModel() { return mDocumentModel; }

    public List<ProductItem> getList() { return list; }

    public void updateDetailList(List<ProductItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** Wiersze na nowo z pozycji dokumentu. */
    public void refresh() { mDocumentModel.refresh(); }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setMarkedPosition(int position) {
        markedPosition = position;
        notifyDataSetChanged();
    }

    /** Wiersz danych dla pozycji na liście. */
    public int getPosition(int position) { return position; }

    @Override
    public int getCount() { return mDocumentModel.getRows().size(); }

    @Override
    public DocumentDetailModel getItem(int position) { return mDocumentModel.getRows().get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A reused row view is filled again below, including its typeface and background.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.document_detail_row, parent, false);
        DocumentDetailModel row = getItem(position);
        DocumentDetail detail = row.getDocumentDetail();
        TextView name = view.findViewById(R.id.row_name);
        name.setText(row.getProduct().getName());
        // The typeface is always set, so a reused view cannot keep a bold name from another row.
        name.setTypeface(null, position == markedPosition ? Typeface.BOLD : Typeface.NORMAL);
        // Example: barcode "ABC" with location "R1" gives "ABC · R1". A row without a detail shows
        // only its barcode, and a null barcode becomes an empty string.
        String location = detail != null && detail.getLocationName() != null ? " · " + detail.getLocationName() : "";
        ((TextView) view.findViewById(R.id.row_info)).setText((row.getProduct().getBarcode() == null ? "" : row.getProduct().getBarcode()) + location);
        ((TextView) view.findViewById(R.id.row_quantity)).setText(detail != null ? detail.getUserQuantityText() : itemQuantity(row.getProduct().getProductId()));
        // Quantity (set above) comes from the detail's user text, or from itemQuantity when the
        // row has no detail.
        TextView action = view.findViewById(R.id.row_action);
        Integer type = mDocumentModel.getDocument().getType();
        action.setText(type != null && type == DocumentType.RO.getValue() ? "Ilość" : "Powiązane");
        action.setOnClickListener(v -> actionListener.onActionTextClick(position, row.getProduct().getProductId()));
        // The background is 0 unless the row is selected, which clears a colour left on a reused
        // view.
        view.setBackgroundColor(position == selectedPosition ? 0x331565C0 : 0);
        return view;
    }

    /**
     * The first ProductItem with a matching id wins. A trailing ".0" is removed, so 2.0 shows "2"
     * and 2.5 shows "2.5". A null id or no match shows "0".
     */
    private String itemQuantity(Integer productId) {
        for (ProductItem item : list)
            if (productId != null && item.productId == productId) return String.valueOf(item.quantity).replaceAll("\\.0$", "");
        return "0";
    }
}
