/*
 * Nests a DataView inside DataSource and a DataTable inside DataView; only the DataTable holds the
 * rows.
 */
package ZallaTia.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Dane listy: getItems().getData().getRows() - wszystkie wczytane wiersze,
 * getDataRowCollection() - wiersze pokazane (po filtrze, w kolejności sortowania).
 */
public class DataSource {
    private final DataView _items = new DataView();

    public DataView getItems() { return _items; }

    /**
     * Returns the same list instance each time, so whatever a caller puts into it is what later
     * calls see.
     */
    public List<DataRow> getDataRowCollection() { return _items._visibleRows; }

    public static class DataView {
        private final DataTable _data = new DataTable();
        private final List<DataRow> _visibleRows = new ArrayList<>();

        public DataTable getData() { return _data; }
    }

    public static class DataTable {
        private final DataRowCollection _rows = new DataRowCollection();

        public DataRowCollection getRows() { return _rows; }
    }
}
