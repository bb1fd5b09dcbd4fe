/*
 * Asks a question through MessageDialog, with the action button meaning yes and the cancel button
 * meaning no; the two button texts are fixed for each instance.
 */
package pl.zallatia.android.wapromobile.activity.common;

import android.app.Activity;

import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import pl.zallatia.android.wapromobile.WaproDictionary;

/**
 * Pytanie z odpowiedziami tak / nie.
 */
public class QuestionDialog {
    private final String _yesText;
    private final String _noText;

    public QuestionDialog() {
        // Defaults to the shared Tak and Nie texts from WaproDictionary.
        this(WaproDictionary.YesButtonText, WaproDictionary.NoButtonText);
    }

    public QuestionDialog(String yesText, String noText) {
        _yesText = yesText;
        _noText = noText;
    }

    /**
     * A new MessageDialog is built on every call, so one QuestionDialog can ask several times.
     */
    public void showDialog(Activity activity, String title, String question, OnClickListener yesListener, OnClickListener noListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.createDialog(activity, title, question);
        dialog.setActionButtonText(_yesText);
        dialog.setActionButtonListener(yesListener);
        dialog.setCancelButtonText(_noText);
        dialog.setCancelButtonListener(noListener);
        dialog.showDialog();
    }
}
