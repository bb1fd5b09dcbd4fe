/*
 * Shows a dropdown whose first entry is emptyText, standing for no id, followed by the id and name
 * rows of a query. load fills the id list and the adapter together, so position n in both refers
 * to the same row, and select moves the selection to an id. The listener passes an id to
 * onSelected only when the position differs from the last one recorded, so selections made by load
 * and select raise no callback.
 */
package pl.zallatia.android.wapromobile.activity.document

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import java.util.function.Consumer
import pl.zallatia.android.wapromobile.repository.database

/**
 * Lista wyboru wierszy (id, nazwa) z zapytania, na początku emptyText (null); onSelected dostaje wybór użytkownika.
 */
class ComboBox(context: Context, private val emptyText: String, private val onSelected: Consumer<Int?>) : Spinner(context) {
    /**
     * Position 0 always holds null for the emptyText entry.
     */
    private var ids = listOf<Int?>(null)
    private var shown = 0

    init {
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != shown) onSelected.accept(ids[position])
                shown = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun load(sql: String, args: Array<String>, selectedId: Int?) {
        // Column 0 is read as the id and column 1 as the name; use closes the cursor once the rows
        // are collected.
        val rows = database(null).rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toList() }
        ids = listOf<Int?>(null) + rows.map { it.first }
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, listOf(emptyText) + rows.map { it.second })
        select(selectedId)
    }

    val selectedId: Int? get() = ids.getOrNull(selectedItemPosition)

    fun select(id: Int?) {
        // An id not in the list, such as -1, gives index -1, which is raised to 0, the empty
        // entry. For example, with ids [null, 7, 9], select(9) records 2 before setSelection, so
        // the listener sees no change.
        shown = ids.indexOf(id).coerceAtLeast(0)
        setSelection(shown)
    }
}
