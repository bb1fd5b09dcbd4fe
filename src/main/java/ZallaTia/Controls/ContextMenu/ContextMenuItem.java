package ZallaTia.Controls.ContextMenu;

import android.content.Context;
import android.widget.TextView;
import ZallaTia.Controls.Events.OnItemClicked;

/**
 * Pozycja menu kontekstowego listy: tekst i akcja wywoływana po jej wybraniu.
 */
public class ContextMenuItem extends TextView {
    private OnItemClicked _onItemClicked;

    public ContextMenuItem(Context context) { super(context); }

    public OnItemClicked getOnItemClicked() { return _onItemClicked; }

    public void setOnItemClicked(OnItemClicked onItemClicked) { _onItemClicked = onItemClicked; }
}
