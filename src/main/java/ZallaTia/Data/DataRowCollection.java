/*
 * Row list with a replaceable filter; the default filter accepts every row, and a null filter
 * would fail in filteredIterator.
 */
package ZallaTia.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Wszystkie wczytane wiersze; filteredIterator() daje te, które przechodzą bieżący filtr listy.
 */
public class DataRowCollection extends ArrayList<DataRow> {
    private Predicate<DataRow> _filter = row -> true;

    public void setFilter(Predicate<DataRow> filter) { _filter = filter; }

    public Iterator<DataRow> filteredIterator() {
        List<DataRow> rows = new ArrayList<>();
        // The matching rows are copied first, so the collection can change while the returned
        // iterator is in use.
        for (DataRow row : this) if (_filter.test(row)) rows.add(row);
        return rows.iterator();
    }
}
