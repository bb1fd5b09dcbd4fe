package ZallaTia.Controls.Wizard;

/**
 * Dalej na ostatnim kroku kreatora: zapis.
 */
public interface OnSaveClicked {
    void onSaveClicked();
}
