package ZallaTia.Controls.Dialog;

import android.view.View;

/**
 * Obsługa przycisku okna dialogowego; true oznacza, że kliknięcie zostało obsłużone.
 */
public interface OnClickListener {
    boolean onClick(View v);
}
