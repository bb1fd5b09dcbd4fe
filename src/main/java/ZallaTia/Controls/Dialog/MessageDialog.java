/*
 * Wraps an AlertDialog.Builder so that the button texts, listeners and icon can be set in any
 * order after createDialog and are applied together in showDialog. createDialog must run first,
 * because showDialog uses the builder it stores. closeDialog acts only after showDialog has kept
 * the dialog it showed. A button click reaches this module's OnClickListener with the clicked
 * Button view, not the platform's dialog callback.
 */
package ZallaTia.Controls.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Okno komunikatu z przyciskiem akcji i opcjonalnym przyciskiem anulowania.
 */
public class MessageDialog {
    private AlertDialog.Builder _builder;
    private AlertDialog _dialog;
    private String _actionButtonText = "OK";
    private String _cancelButtonText;
    private OnClickListener _actionButtonListener;
    private OnClickListener _cancelButtonListener;
    private int _icon;

    public void createDialog(Activity activity, String title, CharSequence text) {
        // setCancelable(false) stops the back key and outside taps from dismissing the dialog, so
        // it closes only through a button or closeDialog.
        _builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false);
    }

    public String getActionButtonText() { return _actionButtonText; }

    public void setActionButtonText(String text) { _actionButtonText = text; }

    public String getCancelButtonText() { return _cancelButtonText; }

    public void setCancelButtonText(String text) { _cancelButtonText = text; }

    public OnClickListener getActionButtonListener() { return _actionButtonListener; }

    public void setActionButtonListener(OnClickListener listener) { _actionButtonListener = listener; }

    public OnClickListener getCancelButtonListener() { return _cancelButtonListener; }

    public void setCancelButtonListener(OnClickListener listener) { _cancelButtonListener = listener; }

    public void setIcon(int icon) { _icon = icon; }

    public void showDialog() {
        // Icon 0 means no icon was set, and 0 is never a valid resource id, so the builder's icon
        // is left untouched.
        if (_icon != 0) _builder.setIcon(_icon);
        _builder.setPositiveButton(_actionButtonText, (d, w) -> click(_actionButtonListener, w));
        // With no cancel text no negative button is added, so the dialog has only the action
        // button, which is labelled "OK" by default.
        if (_cancelButtonText != null)
            _builder.setNegativeButton(_cancelButtonText, (d, w) -> click(_cancelButtonListener, w));
        _dialog = _builder.show();
    }

    public void closeDialog() {
        if (_dialog != null) _dialog.dismiss();
    }

    private void click(OnClickListener listener, int which) {
        // The platform passes which as its positive or negative button constant, and getButton
        // turns that back into the Button view handed to the listener. With a null listener the
        // dialog simply closes.
        if (listener != null) listener.onClick(_dialog.getButton(which));
    }
}
