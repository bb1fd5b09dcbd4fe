/*
 * Keeps one query result row as values keyed by column name, with typed getters that convert what
 * is stored. fromCursor reads every row of a cursor into a list and closes the cursor even when
 * reading fails. Integer columns are stored as Long, float columns as Double, and other types as
 * String. This is why the getters accept either a Number or text.
 */
package ZallaTia.Data;

import android.database.Cursor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Wiersz danych listy: wartości wyniku zapytania według nazw kolumn.
 */
public class DataRow {
    private final HashMap<String, Object> _values = new HashMap<>();

    public Object getValue(String column) { return _values.get(column); }

    public void setValue(String column, Object value) { _values.put(column, value); }

    public String getValueAsString(String column) {
        Object value = _values.get(column);
        return value == null ? null : value.toString();
    }

    public Integer getValueAsInt(String column) {
        Object value = _values.get(column);
        // A Number is narrowed with intValue; for example, a stored Double of 3.7 gives 3. Text
        // goes through Integer.valueOf, so "12" gives 12 and non-numeric text throws
        // NumberFormatException.
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    public Double getValueAsDouble(String column) {
        Object value = _values.get(column);
        return value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
    }

    /** Data zapisana w SQLite jako tekst "yyyy-MM-dd HH:mm:ss"; null, gdy wartość nie jest datą. */
    public Date getValueAsDate(String column) {
        String value = getValueAsString(column);
        if (value == null) return null;
        try {
            // Locale.US keeps parsing independent of the device locale. Text with only a date part
            // and no time fails to parse and returns null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Wczytuje wszystkie wiersze kursora i zamyka go. */
    public static List<DataRow> fromCursor(Cursor cursor) {
        List<DataRow> rows = new ArrayList<>();
        try {
            // moveToNext starts from the cursor's current position, so rows before that position
            // are not read.
            while (cursor.moveToNext()) {
                DataRow row = new DataRow();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Object value;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL: value = null; break;
                        // Values are read according to each cell's own type, so one column can
                        // hold a Long in one row and a String in another.
                        case Cursor.FIELD_TYPE_INTEGER: value = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: value = cursor.getDouble(i); break;
                        default: value = cursor.getString(i);
                    }
                    // If two columns share a name, the later one overwrites the earlier one in the
                    // row's map.
                    row.setValue(cursor.getColumnName(i), value);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
