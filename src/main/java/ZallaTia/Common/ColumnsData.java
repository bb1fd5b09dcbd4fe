/*
 * List of columns that can also find the first column with a given name, or null.
 */
package ZallaTia.Common;

import java.util.ArrayList;

public class ColumnsData extends ArrayList<Column> {
    public Column find(String name) {
        for (Column column : this) if (column.getName().equals(name)) return column;
        return null;
    }
}
