package ZallaTia.Common;

/**
 * Atrybut wyglądu kolumny listy: typ z ColumnAttributeType i wartość jako tekst.
 */
public class ColumnAttribute {
    private final int _type;
    private final String _value;

    public ColumnAttribute(int type, String value) {
        _type = type;
        _value = value;
    }

    public int getType() { return _type; }

    public String getValue() { return _value; }
}
