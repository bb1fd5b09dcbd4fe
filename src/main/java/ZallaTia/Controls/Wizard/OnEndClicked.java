package ZallaTia.Controls.Wizard;

/**
 * Zakończenie kreatora bez zapisu (anulowanie, wstecz na pierwszym kroku).
 */
public interface OnEndClicked {
    void onEndClicked();
}
