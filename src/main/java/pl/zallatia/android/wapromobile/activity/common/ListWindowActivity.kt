/*
 * Base for simple list windows: a subclass supplies the texts and handles taps, while this class
 * builds a ListView over them in onCreate.
 */
package pl.zallatia.android.wapromobile.activity.common

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType

/**
 * Okno z listą tekstów; dane okna czyta z danych aplikacji dla windowType, dotknięcie pozycji wywołuje onItem.
 */
abstract class ListWindowActivity(private val windowType: WindowType) : BaseActivity() {
    /**
     * The cast throws if no EntityData was stored for this window before it opened.
     */
    protected val containerData get() = app.getContainerData(windowType.value) as ZallaTia.Common.Entity.EntityData

    protected abstract fun items(): List<String>

    protected open fun onItem(position: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        // items() is called once here, so later changes to the data are not shown.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items())
        list.setOnItemClickListener { _, _, position, _ -> onItem(position) }
        setContentView(list)
    }
}
