/*
 * Immutable description of one list column: which row field it shows, the caption used in sort and
 * filter dialogs, the line of the list item it goes on and its order there, the value type, the
 * layout width and text styling. DataListView orders columns by row and then col, formats each
 * value by field type and format, and applies the attribute list every time it renders a row.
 */
package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Kolumna listy: pole wiersza danych pokazane w wierszu row, w kolejności col, o szerokości width
 * (wartość LayoutParams, np. -1 MATCH_PARENT, -2 WRAP_CONTENT).
 */
public class Column {
    private final String _name;
    private final String _caption;
    private final int _row;
    private final FieldType _fieldType;
    private final int _width;
    private final Integer _textColor;
    private final Float _textSize;
    private final Integer _col;
    private final boolean _bold;
    private final boolean _multiline;
    private final String _format;
    /**
     * The only mutable part of a column: it starts empty and is filled through
     * getColumnAttributes. It is read on each row render, so changes show at the next redraw.
     */
    private final List<ColumnAttribute> _columnAttributes = new ArrayList<>();

    public Column(String name, String caption, int row, FieldType fieldType, int width, Integer textColor,
                  Float textSize, Integer col, boolean bold, boolean multiline, String format) {
        _name = name;
        _caption = caption;
        _row = row;
        _fieldType = fieldType;
        _width = width;
        _textColor = textColor;
        _textSize = textSize;
        _col = col;
        _bold = bold;
        _multiline = multiline;
        _format = format;
    }

    public String getName() { return _name; }

    public String getCaption() { return _caption; }

    public int getRow() { return _row; }

    public FieldType getFieldType() { return _fieldType; }

    public int getWidth() { return _width; }

    public Integer getTextColor() { return _textColor; }

    public Float getTextSize() { return _textSize; }

    /** Kolejność w wierszu; null - na końcu. */
    public Integer getCol() { return _col; }

    public boolean isBold() { return _bold; }

    public boolean isMultiline() { return _multiline; }

    /** "C" - kwota (ValueFormatter). */
    public String getFormat() { return _format; }

    public List<ColumnAttribute> getColumnAttributes() { return _columnAttributes; }
}
