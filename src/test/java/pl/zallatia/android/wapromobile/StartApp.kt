/*
 * Runs the app under Robolectric and prints what its launcher window shows. It can first execute
 * the statements of an SQL file named by the device.data property against the application
 * database. It then builds the launcher activity from the package's launch intent and prints the
 * title, the visible texts of each row of the first ListView, and the visible menu items by order.
 * Finally it saves the drawn window as a PNG.
 */
package pl.zallatia.android.wapromobile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu

/**
 * The program's start (README): loads -Ddevice.data (an SQL file, none: empty database), starts the launcher
 * window and prints what it shows; the screen goes to target/start-app.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as WaproMobileApplication
        // Statements are split only at a semicolon that ends a line or the file, so a semicolon
        // inside a line stays part of its statement. Blank pieces are skipped.
        System.getProperty("device.data")?.takeIf { it.isNotBlank() }?.let { path ->
            File(path).readText().split(Regex(";\\s*(\\n|$)")).map { it.trim() }.filter { it.isNotEmpty() }.forEach { app.database.execSQL(it) }
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("Title: " + activity.title)
        // Only the first ListView in depth-first order is printed, and the run fails with an
        // exception when the window has none.
        val list = all(activity.window.decorView).filterIsInstance<ListView>().first()
        for (i in 0 until list.adapter.count)
            println("Row ${i + 1}: " + all(list.adapter.getView(i, null, list)).filterIsInstance<TextView>()
                .filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.joinToString(" | ") { it.text })
        // The options menu is built into a separate RoboMenu by calling onCreateOptionsMenu
        // directly.
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        println("Menu: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.sortedBy { it.order }.joinToString(", ") { "${it.title}" })
        val decor = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers in
        // @Config.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start-app.png")
    }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf()
}
