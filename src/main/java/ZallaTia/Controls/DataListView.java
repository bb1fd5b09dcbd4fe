/*
 * Shows data rows as a scrolling list under an optional title. initialize stores the repository
 * identity and the columns, orders the columns by row and then col, and calls filter. filter
 * reloads all rows through the loader, applies any pending first-time filter map, and copies the
 * rows yielded by the filtered iterator into the visible list that the adapter reads, then sorts
 * that list again. The sort and filter dialogs change the sort or _filterMap, save the choice to
 * preferences, and call sort or filter. Every reload clears the selection.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Column;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.PreferencesManager;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataSource;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Lista wierszy danych: wiersze z loadera, pola według kolumn (ColumnsData), filtry, sortowanie,
 * zaznaczanie (pojedyncze lub wielokrotne) i pozycje menu okna. Wybory sortowania i filtrów
 * użytkownika zapisuje w PreferencesManager pod nazwą okna.
 */
public class DataListView extends LinearLayout {
    /** Wczytuje wiersze listy, np. DataRow.fromCursor(db.rawQuery(sql, args)). */
    public interface Loader {
        /**
         * Called on every filter with the identity passed to initialize, which is null before
         * initialize.
         */
        List<DataRow> load(RepositoryIdentity identity);
    }

    /**
     * Pattern used when saving date-filter bounds to preferences. It is formatted with
     * Locale.ENGLISH, so month names do not depend on the device language.
     */
    private static final String SAVED_DATE_PATTERN = "MMM dd, yyyy hh:mm:ss";
    private static final String CANCEL_TEXT = "Anuluj";

    /**
     * Stays hidden until setTitle is called.
     */
    private final TextView _title;
    /**
     * Holds two lists: the loaded rows (getItems().getData().getRows()) and the visible rows
     * (getDataRowCollection()) that the adapter shows and that positions refer to.
     */
    private final DataSource _dataSource = new DataSource();
    /**
     * Emptied by every load, so a reload or filter drops the selection.
     */
    private final List<DataRow> _selectedItems = new ArrayList<>();
    /**
     * Parallel to _menuLayouts: index i in both lists is the same item, and i is also the menu id
     * used in createOptionsMenu and onMenuItemSelected.
     */
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private final List<ControlLayoutInfo> _menuLayouts = new ArrayList<>();
    private final MenuItem _sortMenuItem = new MenuItem();
    private final MenuItem _filterMenuItem = new MenuItem();
    private final PreferencesManager _pManager;
    /**
     * Polish collation, used for text sorting and for the order of values in the filter dialog.
     */
    private final Collator _collator = Collator.getInstance(Locale.forLanguageTag("pl-PL"));
    /**
     * Count and items come from the visible list, and the item id is the position.
     */
    private final BaseAdapter _customAdapter = new BaseAdapter() {
        public int getCount() { return _dataSource.getDataRowCollection().size(); }

        public Object getItem(int position) { return _dataSource.getDataRowCollection().get(position); }

        public long getItemId(int position) { return position; }

        // Builds a new row view on every call; convertView is not reused.
        public View getView(int position, View convertView, ViewGroup parent) { return rowView(position); }
    };
    /**
     * Copy of _columnsData in display order (row, then col), rebuilt by initialize.
     */
    private final List<Column> _columns = new ArrayList<>();
    /**
     * Keeps the order given to initialize; used for caption lookup.
     */
    private ColumnsData _columnsData = new ColumnsData();
    private Loader _loader;
    private RepositoryIdentity _identity;
    /**
     * Maps column name to operation to operand. A row must match every entry, and an empty map
     * lets all rows through.
     */
    private HashMap<String, HashMap<FilterOperation, FilterValue>> _filterMap = new HashMap<>();
    /**
     * Pending map that the next filter call moves into _filterMap once, then clears.
     */
    private HashMap<String, HashMap<FilterOperation, FilterValue>> _firstTimeFilterMap;
    /**
     * Null means the visible rows keep the order produced by the filter.
     */
    private String _sortColumn;
    private SortDirection _sortDirection = SortDirection.Ascending;
    private String _sortName;
    private List<String> _sortColumns = new ArrayList<>();
    private String _filterName;
    private List<String> _filterColumns = new ArrayList<>();
    private boolean _multiSelection;
    private OnItemClicked _onRowClicked;
    private OnItemClicked _onRowLongPressed;

    public DataListView(Context context) { this(context, null); }

    public DataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        _pManager = new PreferencesManager(context);
        _title = new TextView(context);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        _title.setVisibility(GONE);
        addView(_title);
        ListView list = new ListView(context);
        list.setAdapter(_customAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> rowClicked(position));
        list.setOnItemLongClickListener((parent, view, position, id) -> rowLongPressed(position));
        // Height 0 with weight 1 lets the list fill all the space below the title.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The predicate reads the field _filterMap each time it runs, so replacing the map takes
        // effect on the next filter without registering it again.
        _dataSource.getItems().getData().getRows().setFilter(this::passesFilters);
        _sortMenuItem.setName("Sortuj");
        _sortMenuItem.setVisible(false);
        _sortMenuItem.setOnClickListener(v -> showSortDialog());
        // The sort and filter items are added first, so their menu ids are 0 and 1. Their order
        // values are 1 and 2. Both stay hidden until the matching setRemember...Options call.
        addControl(_sortMenuItem, new ControlLayoutInfo(1, 0));
        _filterMenuItem.setName("Filtruj");
        _filterMenuItem.setVisible(false);
        _filterMenuItem.setOnClickListener(v -> showFilterDialog());
        addControl(_filterMenuItem, new ControlLayoutInfo(2, 0));
    }

    /** Pozycja menu okna; kolejność według (row, col), zmiana pozycji odświeża menu okna. */
    public void addControl(MenuItem item, ControlLayoutInfo layoutInfo) {
        _menuItems.add(item);
        _menuLayouts.add(layoutInfo);
        // The view must be created with an Activity context; otherwise the cast fails when an item
        // reports a change.
        item.setOnChangedListener(() -> ((Activity) getContext()).invalidateOptionsMenu());
    }

    /** Wywoływane z onCreateOptionsMenu okna. */
    public void createOptionsMenu(Menu menu) {
        for (int i = 0; i < _menuItems.size(); i++) {
            MenuItem item = _menuItems.get(i);
            ControlLayoutInfo layout = _menuLayouts.get(i);
            // The order value is row*100+col. Row 0 col 2 gives 2 and row 1 col 0 gives 100, so
            // every item of a lower row comes first while col stays below 100.
            menu.add(Menu.NONE, i, layout.getRow() * 100 + layout.getCol(), item.getName()).setIcon(item.getImage())
                    .setVisible(item.isVisible()).setEnabled(item.isEnabled());
        }
    }

    /** Wywoływane z onOptionsItemSelected okna; true, gdy pozycja należy do listy. */
    public boolean onMenuItemSelected(android.view.MenuItem menuItem) {
        int i = menuItem.getItemId();
        // Ids outside the list's range, and items without a click listener, return false so the
        // window can handle them itself.
        if (i < 0 || i >= _menuItems.size() || _menuItems.get(i).getOnClickListener() == null) return false;
        _menuItems.get(i).getOnClickListener().onClick(this);
        return true;
    }

    public void setTitle(String title) {
        _title.setText(title);
        // The first call also reveals the title, which starts hidden.
        _title.setVisibility(VISIBLE);
    }

    public void setLoader(Loader loader) { _loader = loader; }

    public void setOnRowClicked(OnItemClicked onRowClicked) { _onRowClicked = onRowClicked; }

    /** Wywoływane po zaznaczeniu wiersza przytrzymanego dłużej (np. menu kontekstowe). */
    public void setOnRowLongPressed(OnItemClicked onRowLongPressed) { _onRowLongPressed = onRowLongPressed; }

    public void initialize(RepositoryIdentity identity, ColumnsData columns, EntityData data) {
        _identity = identity;
        // A null argument leaves the list with no columns, so row views are empty.
        _columnsData = columns == null ? new ColumnsData() : columns;
        _columns.clear();
        _columns.addAll(_columnsData);
        // List.sort is stable, so columns with equal row and col keep the order they had in
        // ColumnsData.
        _columns.sort(Comparator.comparingInt(Column::getRow)
                .thenComparing(Column::getCol, Comparator.nullsLast(Comparator.naturalOrder())));
        // Loads and shows rows at once, so the loader and any first-time filter map must be set
        // before initialize.
        filter();
    }

    public void refresh(EntityData data) {
        // Reloads from the loader and applies the current filters and sort.
        filter();
    }

    public void applyFilters() {
        // Same reload as filter, for callers that changed the filter map.
        filter();
    }

    /** Wczytuje wiersze ponownie i stosuje filterMap (albo ustawioną właśnie firstTimeFilterMap) i bieżące sortowanie. */
    public void filter() {
        load();
        // Runs after load and before the rows are filtered, so a map set through
        // setFirstTimeFilterMap already applies to this pass.
        if (_firstTimeFilterMap != null) {
            _filterMap = _firstTimeFilterMap;
            _firstTimeFilterMap = null;
        }
        // Clears the same list object the adapter reads, rather than replacing it.
        List<DataRow> visible = _dataSource.getDataRowCollection();
        visible.clear();
        // The loaded rows' filter is passesFilters, set in the constructor.
        _dataSource.getItems().getData().getRows().filteredIterator().forEachRemaining(visible::add);
        // Re-sorts with the last column and direction. Even with no sort column this notifies the
        // adapter, which redraws the list.
        sort(_sortColumn, _sortDirection);
    }

    public void clearFilters() {
        // Does not reload. Callers must call filter afterwards for the visible rows to change.
        _filterMap = new HashMap<>();
        _firstTimeFilterMap = null;
    }

    public void sort(String column, SortDirection direction) {
        _sortColumn = column;
        _sortDirection = direction;
        // With a null column the order from filtering stays as it is, but the choice of no sorting
        // is still stored.
        if (column != null) {
            Comparator<DataRow> comparator = (a, b) -> compare(a, b, column);
            // Reversing the whole comparator also moves null values. Values [null, 3, 1] give
            // null, 1, 3 ascending and 3, 1, null descending.
            _dataSource.getDataRowCollection().sort(direction == SortDirection.Descending ? comparator.reversed() : comparator);
        }
        _customAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live map. The dialogs change this same map.
     */
    public HashMap<String, HashMap<FilterOperation, FilterValue>> getFilterMap() { return _filterMap; }

    public void setFilterMap(HashMap<String, HashMap<FilterOperation, FilterValue>> filterMap) { _filterMap = filterMap; }

    public HashMap<String, HashMap<FilterOperation, FilterValue>> getFirstTimeFilterMap() { return _firstTimeFilterMap; }

    public void setFirstTimeFilterMap(HashMap<String, HashMap<FilterOperation, FilterValue>> filterMap) { _firstTimeFilterMap = filterMap; }

    /** Kolumny okna sortowania; wybór zapisywany jako name+"sortedByColumn" i name+"sortedDirection". */
    public void setRememberChoicesOptions(String name, List<String> columns) {
        _sortName = name;
        _sortColumns = columns;
        // Only makes the Sortuj item visible. Its dialog offers exactly the listed columns.
        _sortMenuItem.setVisible(true);
    }

    /** Kolumny okna filtrów; wybór zapisywany jako name+"chosenFilter"+kolumna (JSON). */
    public void setRememberFilterChoicesOptions(String name, List<String> columns) {
        _filterName = name;
        _filterColumns = columns;
        _filterMenuItem.setVisible(true);
    }

    public BaseAdapter getCustomAdapter() { return _customAdapter; }

    public DataSource getDataSource() { return _dataSource; }

    /** Wiersz wskazany ostatnio albo, w trybie wielokrotnego wyboru, wiersze zaznaczone. */
    public List<DataRow> getSelectedItems() { return _selectedItems; }

    public boolean isMultiSelection() { return _multiSelection; }

    public void setMultiSelection(boolean multiSelection) {
        _multiSelection = multiSelection;
        // Changing the mode drops the selection and redraws, so check boxes appear or disappear.
        _selectedItems.clear();
        _customAdapter.notifyDataSetChanged();
    }

    private void load() {
        DataRowCollection rows = _dataSource.getItems().getData().getRows();
        // Also clears the selection, because the selected rows belong to the previous load.
        rows.clear();
        _selectedItems.clear();
        // Without a loader the list stays empty.
        if (_loader != null) rows.addAll(_loader.load(_identity));
    }

    private boolean passesFilters(DataRow row) {
        // Every operation of every column must match, so filters on different columns combine with
        // AND. setFilter keeps one operation per column.
        for (Map.Entry<String, HashMap<FilterOperation, FilterValue>> column : _filterMap.entrySet())
            for (Map.Entry<FilterOperation, FilterValue> filter : column.getValue().entrySet())
                if (!filter.getValue().matches(filter.getKey(), row, column.getKey())) return false;
        return true;
    }

    private int compare(DataRow a, DataRow b, String column) {
        Object x = a.getValue(column), y = b.getValue(column);
        // A null sorts before any value, and two nulls are equal.
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        // Numbers compare by value, so 2 comes before 10 even though the text "10" sorts before
        // "2".
        if (x instanceof Number && y instanceof Number)
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        // When both values read as dates, they compare by time. Otherwise, including a mix of a
        // number and text, the Polish collator compares the text forms.
        Date dx = a.getValueAsDate(column), dy = b.getValueAsDate(column);
        if (dx != null && dy != null) return dx.compareTo(dy);
        return _collator.compare(x.toString(), y.toString());
    }

    private void rowClicked(int position) {
        DataRow row = _dataSource.getDataRowCollection().get(position);
        if (_multiSelection) {
            // In multi-selection a click toggles the row, and the redraw updates its check box. No
            // click callback fires in this mode.
            if (!_selectedItems.remove(row)) _selectedItems.add(row);
            _customAdapter.notifyDataSetChanged();
        } else {
            // In single selection the clicked row replaces the selection before the callback
            // receives the position in the visible list.
            _selectedItems.clear();
            _selectedItems.add(row);
            if (_onRowClicked != null) _onRowClicked.itemClicked(position);
        }
    }

    private boolean rowLongPressed(int position) {
        DataRow row = _dataSource.getDataRowCollection().get(position);
        // In single mode the long-pressed row replaces the selection. In multi-selection it is
        // added but never removed.
        if (!_multiSelection) _selectedItems.clear();
        if (!_selectedItems.contains(row)) _selectedItems.add(row);
        _customAdapter.notifyDataSetChanged();
        // The selection is already updated when the callback runs, so a context menu can read
        // getSelectedItems.
        if (_onRowLongPressed != null) _onRowLongPressed.itemClicked(position);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    private View rowView(int position) {
        Context context = getContext();
        DataRow row = _dataSource.getDataRowCollection().get(position);
        LinearLayout item = new LinearLayout(context);
        item.setPadding(8, 8, 8, 8);
        if (_multiSelection) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setChecked(_selectedItems.contains(row));
            // A non-clickable, non-focusable check box lets taps reach the list row and go to
            // rowClicked.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            item.addView(checkBox);
        }
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the column lines all the width left beside the check box.
        item.addView(lines, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // One horizontal line per distinct row number. Because _columns is sorted by row, lines
        // are added top to bottom in ascending row order.
        TreeMap<Integer, LinearLayout> lineByRow = new TreeMap<>();
        for (Column column : _columns) {
            LinearLayout line = lineByRow.computeIfAbsent(column.getRow(), r -> {
                LinearLayout l = new LinearLayout(context);
                lines.addView(l);
                return l;
            });
            TextView text = new TextView(context);
            text.setText(displayValue(row, column));
            if (column.getTextSize() != null) text.setTextSize(column.getTextSize());
            if (column.getTextColor() != null) text.setTextColor(column.getTextColor());
            if (column.isBold()) text.setTypeface(Typeface.DEFAULT_BOLD);
            // Columns that are not multiline show a single line cut with an ellipsis at the end.
            if (!column.isMultiline()) {
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The width comes from the column (a size, MATCH_PARENT or WRAP_CONTENT), and the
            // height fits the text.
            LayoutParams params = new LayoutParams(column.getWidth(), LayoutParams.WRAP_CONTENT);
            // Attributes are applied in list order, so a later Weight overrides an earlier one.
            // Unknown types are skipped, and a value that does not parse as a number throws.
            for (ColumnAttribute attribute : column.getColumnAttributes()) {
                if (attribute.getType() == ColumnAttributeType.Weight.getValue())
                    params.weight = Float.parseFloat(attribute.getValue());
                else if (attribute.getType() == ColumnAttributeType.HorizontalGravity.getValue())
                    text.setGravity(Integer.parseInt(attribute.getValue()));
                else if (attribute.getType() == ColumnAttributeType.HideIfEmpty.getValue()
                        && "1".equals(attribute.getValue()) && text.length() == 0)
                    text.setVisibility(GONE);
            }
            line.addView(text, params);
        }
        return item;
    }

    private String displayValue(DataRow row, Column column) {
        String name = column.getName();
        // Null values show as empty text.
        if (row.getValue(name) == null) return "";
        // The "C" format wins over the field type and always shows the value as an amount.
        if ("C".equals(column.getFormat())) return ValueFormatter.getStringValue(row.getValueAsDouble(name), "C");
        // A Date column whose value does not read as a date falls back to the value's text form.
        Date date = column.getFieldType() == FieldType.Date ? row.getValueAsDate(name) : null;
        return date != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) : row.getValueAsString(name);
    }

    private String caption(String name) {
        // Falls back to the raw name when the column is unknown or has no caption.
        Column column = _columnsData.find(name);
        return column != null && column.getCaption() != null ? column.getCaption() : name;
    }

    private void showSortDialog() {
        // Two entries per column. Columns [a, b] give a-asc, a-desc, b-asc, b-desc, so which=3
        // maps to column 3/2=1 (b) and direction 3%2=1 (Descending).
        String[] items = new String[_sortColumns.size() * 2];
        for (int i = 0; i < items.length; i++)
            items[i] = caption(_sortColumns.get(i / 2)) + (i % 2 == 0 ? " - rosnąco" : " - malejąco");
        new AlertDialog.Builder(getContext()).setTitle("Sortuj według").setItems(items, (dialog, which) -> {
            String column = _sortColumns.get(which / 2);
            // Depends on the enum order Ascending, Descending matching the even and odd entries.
            SortDirection direction = SortDirection.values()[which % 2];
            sort(column, direction);
            // Sorting only reorders the visible rows. The choice is saved under the _sortName
            // prefix, with the direction stored as its ordinal.
            _pManager.putString(_sortName + "sortedByColumn", column);
            _pManager.putInt(_sortName + "sortedDirection", direction.ordinal());
        }).setNegativeButton(CANCEL_TEXT, null).show();
    }

    private void showFilterDialog() {
        String[] items = new String[_filterColumns.size()];
        for (int i = 0; i < items.length; i++) items[i] = caption(_filterColumns.get(i));
        new AlertDialog.Builder(getContext()).setTitle("Filtruj według").setItems(items, (dialog, which) -> {
            String column = _filterColumns.get(which);
            // A column chooses its dialog from its data: dates get a range picker, and anything
            // else gets a value list.
            if (isDateColumn(column)) chooseDates(column); else chooseValues(column);
        }).setNeutralButton("Wyczyść filtry", (dialog, which) -> {
            // Clearing the map and then calling filter shows all loaded rows again.
            clearFilters();
            filter();
            // Empty strings overwrite the saved choice of every filter column, including those
            // that had no filter.
            for (String column : _filterColumns) saveFilter(column, "", "");
        }).setNegativeButton(CANCEL_TEXT, null).show();
    }

    private boolean isDateColumn(String column) {
        // Decided by the first loaded row with a non-null value. A column with no values at all
        // gets the value list.
        for (DataRow row : _dataSource.getItems().getData().getRows())
            if (row.getValue(column) != null) return row.getValueAsDate(column) != null;
        return false;
    }

    /** Wybór wartości kolumny (IsContainedIn); bez zaznaczonych wartości filtr kolumny znika. */
    private void chooseValues(String column) {
        // Distinct values come from all loaded rows, not only the visible ones, so values hidden
        // by other filters can still be chosen. They are sorted by the collator.
        TreeSet<String> distinct = new TreeSet<>(_collator);
        for (DataRow row : _dataSource.getItems().getData().getRows())
            if (row.getValue(column) != null) distinct.add(row.getValueAsString(column));
        String[] values = distinct.toArray(new String[0]);
        FilterValue current = currentFilter(column, FilterOperation.IsContainedIn);
        boolean[] checked = new boolean[values.length];
        // Values already in this column's IsContainedIn filter start checked. The listener writes
        // into this array, and OK reads it.
        for (int i = 0; i < values.length; i++) checked[i] = current != null && current.getValues().contains(values[i]);
        new AlertDialog.Builder(getContext()).setTitle(caption(column))
                .setMultiChoiceItems(values, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (dialog, which) -> {
                    ArrayList<String> chosen = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) if (checked[i]) chosen.add(values[i]);
                    // Confirming with nothing checked removes the column's filter instead of
                    // storing an empty one that no row could match.
                    if (chosen.isEmpty()) {
                        _filterMap.remove(column);
                        saveFilter(column, "", "");
                    } else {
                        // Replaces any earlier filter on this column, including a date range.
                        setFilter(column, FilterOperation.IsContainedIn, new FilterValue(chosen));
                        // Saved as a JSON array of the chosen strings. The date marker is cleared.
                        saveFilter(column, new Gson().toJson(chosen), "");
                    }
                    // Reloads so the new filter applies to fresh rows.
                    filter();
                }).setNegativeButton(CANCEL_TEXT, null).show();
    }

    /** Wybór dat od i do (Between, całe dni). */
    private void chooseDates(String column) {
        // Both bounds start at the current date and time unless the column already has a range.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        FilterValue current = currentFilter(column, FilterOperation.Between);
        // An existing range pre-fills the pickers with its bounds.
        if (current != null) {
            from.setTime((Date) current.getValues().get(0));
            to.setTime((Date) current.getValues().get(1));
        }
        // Two chained pickers, "od" and then "do". The filter is stored only after the second date
        // is set, so cancelling either picker leaves the filter unchanged.
        pickDate(caption(column) + " od", from, () -> pickDate(caption(column) + " do", to, () -> {
            FilterValue value = new FilterValue(new Object[]{from.getTime(), to.getTime()});
            // Whole-day comparison makes the time of day kept in the Calendars irrelevant. If the
            // first date is after the second, no row can match.
            value.setTimeDateFormat(TimeDateFormat.Date);
            setFilter(column, FilterOperation.Between, value);
            SimpleDateFormat format = new SimpleDateFormat(SAVED_DATE_PATTERN, Locale.ENGLISH);
            Calendar now = Calendar.getInstance();
            // "actualDate" marks an upper bound on today's date, judged by year and day of year.
            boolean today = to.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && to.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            // Both bounds are saved as a JSON array of two strings in SAVED_DATE_PATTERN.
            saveFilter(column, new Gson().toJson(new String[]{format.format(from.getTime()), format.format(to.getTime())}),
                    today ? "actualDate" : "");
            filter();
        }));
    }

    private void pickDate(String title, Calendar date, Runnable then) {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            // Only the date fields change; the Calendar keeps its time of day. The month is
            // 0-based in both Calendar and the picker.
            date.set(year, month, day);
            // Runs only when a date is set, not when the picker is cancelled.
            then.run();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    private FilterValue currentFilter(String column, FilterOperation operation) {
        // Null when the column has no filter or has one with a different operation.
        HashMap<FilterOperation, FilterValue> filters = _filterMap.get(column);
        return filters == null ? null : filters.get(operation);
    }

    private void setFilter(String column, FilterOperation operation, FilterValue value) {
        // A new inner map drops any other operation the column had.
        HashMap<FilterOperation, FilterValue> filters = new HashMap<>();
        filters.put(operation, value);
        _filterMap.put(column, filters);
    }

    private void saveFilter(String column, String json, String dateTo) {
        // Each column has two keys under the _filterName prefix: the chosen-filter JSON, or "" for
        // none, and the "actualDate" marker or "".
        _pManager.putString(_filterName + "chosenFilter" + column, json);
        _pManager.putString(_filterName + "chosenFilterDateTo" + column, dateTo);
    }
}
