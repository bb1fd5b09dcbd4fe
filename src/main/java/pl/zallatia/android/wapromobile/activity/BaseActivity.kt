/*
 * Base for windows that show toasts and message dialogs and set their title; app casts the running
 * application to WaproMobileApplication, which fails unless the manifest declares that class.
 */
package pl.zallatia.android.wapromobile.activity

import ZallaTia.Controls.Dialog.MessageDialog
import ZallaTia.Controls.Dialog.OnClickListener
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.WaproMobileApplication

/**
 * Wspólne komunikaty i tytuł okien listy i edycji.
 */
open class BaseActivity : AppCompatActivity() {
    protected val app: WaproMobileApplication get() = application as WaproMobileApplication

    fun showToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun showWarningDialog(text: String?) {
        // A warning always uses the fixed warning title, an OK button without a listener and the
        // warning icon.
        showMessageDialog(WaproDictionary.WarningDialogTitle, text, null, "OK", R.drawable.toast_warning_ico)
    }

    fun showMessageDialog(title: String?, text: String?, listener: OnClickListener?, buttonText: String?, icon: Int) {
        val dialog = MessageDialog()
        dialog.createDialog(this, title, text)
        // A null button text falls back to OK, so callers may pass null for the default.
        dialog.actionButtonText = buttonText ?: "OK"
        dialog.actionButtonListener = listener
        dialog.setIcon(icon)
        dialog.showDialog()
    }

    fun setWindowTitle(title: String?) {
        this.title = title
    }
}
