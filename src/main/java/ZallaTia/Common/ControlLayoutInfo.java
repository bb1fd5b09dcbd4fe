package ZallaTia.Common;

/**
 * Położenie kontrolki (kolumna, wiersz); dla pozycji menu wyznacza ich kolejność.
 */
public class ControlLayoutInfo {
    private final int _col;
    private final int _row;

    public ControlLayoutInfo(int col, int row) {
        _col = col;
        _row = row;
    }

    public int getCol() { return _col; }

    public int getRow() { return _row; }
}
