/*
 * Stores the operands of one column filter and tests a row against them, either as text membership
 * or as an inclusive date range.
 */
package ZallaTia.Common;

import ZallaTia.Data.DataRow;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wartości filtru kolumny: lista dopuszczalnych wartości (IsContainedIn) albo daty od-do (Between).
 */
public class FilterValue {
    private final List<Object> _values;
    private TimeDateFormat _timeDateFormat = TimeDateFormat.DateTime;

    public FilterValue(List<?> values) { _values = new ArrayList<>(values); }

    public FilterValue(Object[] values) { _values = Arrays.asList(values); }

    public List<Object> getValues() { return _values; }

    public void setTimeDateFormat(TimeDateFormat timeDateFormat) { _timeDateFormat = timeDateFormat; }

    public boolean matches(FilterOperation operation, DataRow row, String column) {
        // Compares the string form of the row value with the stored values, so a stored value must
        // be a string to match.
        if (operation == FilterOperation.IsContainedIn) return _values.contains(row.getValueAsString(column));
        Date date = row.getValueAsDate(column);
        // A row without a date never matches. The bounds are elements 0 and 1, and both are
        // inclusive.
        return date != null && key(date) >= key((Date) _values.get(0)) && key(date) <= key((Date) _values.get(1));
    }

    /** Przy TimeDateFormat.Date porównywane są całe dni (granice włącznie). */
    private long key(Date date) {
        // The day key is year*10000+month*100+day as a number. Two times on the same day therefore
        // compare equal, and numeric order follows calendar order.
        if (_timeDateFormat == TimeDateFormat.Date)
            return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
        return date.getTime();
    }
}
