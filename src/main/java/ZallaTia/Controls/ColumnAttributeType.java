package ZallaTia.Controls;

/**
 * Weight - waga szerokości w wierszu, HorizontalGravity - wyrównanie (wartość Gravity),
 * HideIfEmpty - "1" ukrywa pustą wartość.
 */
public enum ColumnAttributeType {
    Weight, HorizontalGravity, HideIfEmpty;

    public int getValue() { return ordinal(); }
}
