/*
 * Collects columns, in call order, into one ColumnsData that a list then receives through
 * getColumnsData.
 */
package ZallaTia.Common;

/**
 * Buduje kolumny listy (ColumnsData). relatedColumn, sortable, filterable i columnType lista przyjmuje,
 * ale nie wykorzystuje: okna sortowania i filtrów oferują kolumny z setRemember...Options.
 */
public class ColumnsCreator {
    private final ColumnsData _columnsData = new ColumnsData();

    public Column addTextColumn(String name, String caption, int row, FieldType fieldType, int width,
                                String relatedColumn, boolean sortable, boolean filterable, Integer textColor,
                                Float textSize, Integer col, boolean bold, boolean multiline, String format) {
        // Short form of the full overload, with ColumnType.Text.
        return addTextColumn(name, caption, row, fieldType, width, relatedColumn, sortable, filterable, textColor,
                textSize, col, bold, multiline, format, ColumnType.Text);
    }

    public Column addTextColumn(String name, String caption, int row, FieldType fieldType, int width,
                                String relatedColumn, boolean sortable, boolean filterable, Integer textColor,
                                Float textSize, Integer col, boolean bold, boolean multiline, String format,
                                ColumnType columnType) {
        // Only the name, caption, row, type, width and text styling reach the Column. The caller
        // can add attributes to the returned column through getColumnAttributes.
        Column column = new Column(name, caption, row, fieldType, width, textColor, textSize, col, bold, multiline, format);
        _columnsData.add(column);
        return column;
    }

    /**
     * Returns the live collection, so columns added after this call also appear in it.
     */
    public ColumnsData getColumnsData() { return _columnsData; }
}
