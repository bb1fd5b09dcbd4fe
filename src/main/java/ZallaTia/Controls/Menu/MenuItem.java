/*
 * Holds a menu entry's name, image, enabled flag, visible flag and click handler. After a change
 * to any of the first four it runs one change callback. The window that shows the item registers
 * that callback to rebuild its menu, as Wizard.addMenuItem does. Setting the click handler does
 * not run the callback, because the handler is read only when the entry is clicked.
 */
package ZallaTia.Controls.Menu;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Pozycja menu okna; okno, które ją pokazuje, odświeża menu po każdej zmianie (setOnChangedListener).
 */
public class MenuItem {
    private String _name;
    private Drawable _image;
    private boolean _isEnabled = true;
    private boolean _isVisible = true;
    private View.OnClickListener _onClickListener;
    private Runnable _onChanged;

    public String getName() { return _name; }

    public void setName(String name) { _name = name; changed(); }

    public Drawable getImage() { return _image; }

    public void setImage(Drawable image) { _image = image; changed(); }

    public boolean isEnabled() { return _isEnabled; }

    public void setEnabled(boolean enabled) { _isEnabled = enabled; changed(); }

    public boolean isVisible() { return _isVisible; }

    public void setVisible(boolean visible) { _isVisible = visible; changed(); }

    public View.OnClickListener getOnClickListener() { return _onClickListener; }

    public void setOnClickListener(View.OnClickListener listener) { _onClickListener = listener; }

    public void setOnChangedListener(Runnable onChanged) { _onChanged = onChanged; }

    private void changed() {
        if (_onChanged != null) _onChanged.run();
    }
}
