package pl.zallatia.android.wapromobile

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle

class WaproMobileApplication : android.app.Application() {

    lateinit var database: SQLiteDatabase
        private set

    /**
     * Okno na wierzchu, w którym ExceptionHandler pokazuje komunikat błędu.
     */
    var currentActivity: Activity? = null
        private set

    override fun onCreate() {
        super.onCreate()
        Application.getInstance().application = this
        database = DatabaseHelper(this).writableDatabase
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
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
            script.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { db.execSQL(it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
