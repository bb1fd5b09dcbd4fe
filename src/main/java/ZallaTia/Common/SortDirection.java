package ZallaTia.Common;

public enum SortDirection {
    Ascending, Descending;

    /** Kierunek zapisany jako ordinal(). */
    public static SortDirection getType(int value) { return values()[value]; }
}
