/*
 * Opens the local SQLite database at startup, publishes itself through the Application singleton,
 * and tracks the resumed activity through lifecycle callbacks. Windows pass data through an
 * in-memory map keyed by WindowType.value: the caller stores data with addContainerData, then
 * starts the window, which reads it back with getContainerData. Windows are started by a class
 * name built from the BuildConfig package and the window's activityClass suffix. A process-wide
 * LiveData flag lets edit windows pause replication.
 */
package pl.zallatia.android.wapromobile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import java.util.Date
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref

class WaproMobileApplication : android.app.Application() {

    lateinit var database: SQLiteDatabase
        private set

    /**
     * Okno na wierzchu, w którym ExceptionHandler pokazuje komunikat błędu.
     */
    var currentActivity: Activity? = null
        private set

    /**
     * One slot per window type; storing again for the same window replaces the old entry, and this
     * class removes nothing, so a window reads whatever was stored last.
     */
    private val containerData = HashMap<Int, Any?>()

    /**
     * A fresh Date on every read, so each access gives the current moment.
     */
    val currentDateTime: Date
        get() = Date()

    /**
     * Bez licencji aplikacja działa w trybie demonstracyjnym; ta wersja nie ma sposobu wczytania licencji.
     */
    val isDemoVersion: Boolean
        get() = true

    val appConfigurationPrefs: AppConfigurationPref by lazy {
        AppConfigurationPref(getSharedPreferences("AppConfiguration", MODE_PRIVATE))
    }

    companion object {
        private val replicationBlocked = MutableLiveData(false)

        /**
         * true, gdy okno edycji wstrzymuje replikację.
         */
        @JvmStatic
        fun isReplicationBlocked(): MutableLiveData<Boolean> = replicationBlocked
    }

    /**
     * Dane dla okna windowTypeValue; okno odczytuje je przy otwarciu.
     */
    fun addContainerData(windowTypeValue: Int, data: Any?) {
        containerData[windowTypeValue] = data
    }

    fun getContainerData(windowTypeValue: Int): Any? = containerData[windowTypeValue]

    fun startActivity(window: WindowType) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
        // starts the window.
        startActivity(intentFor(window).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Kody żądań programu przekraczają 16 bitów (100002), na które pozwala startActivityForResult okien z fragmentami.
     */
    @Suppress("DEPRECATION")
    fun startActivityForResult(activity: Activity, window: WindowType, requestCode: Int) {
        activity.startActivityFromChild(activity, intentFor(window), requestCode)
    }

    private fun intentFor(window: WindowType) =
        Intent().setClassName(this, BuildConfig::class.java.name.removeSuffix("BuildConfig") + window.activityClass)

    override fun onCreate() {
        super.onCreate()
        // Set first, so code that reaches the app through the singleton sees it before any
        // activity starts.
        Application.getInstance().application = this
        // writableDatabase runs DatabaseHelper.onCreate on first launch; the open database is then
        // kept in the field.
        database = DatabaseHelper(this).writableDatabase
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            // Clears the reference only if it still points at this activity, so a window already
            // resumed in its place is not lost.
            override fun onActivityPaused(activity: Activity) { if (currentActivity === activity) currentActivity = null }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Baza aplikacji; przy tworzeniu wykonuje skrypt assets/schema.sql.
     */
    private class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, "wapromobile.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            val script = context.assets.open("schema.sql").bufferedReader().use { it.readText() }
            // Splits on every semicolon, so the script must not hold semicolons inside literals or
            // trigger bodies; blank pieces, such as the text after the last semicolon, are
            // skipped.
            script.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
