package ZallaTia.Controls.Wizard;

import android.view.View;

/**
 * Krok kreatora: tytuł i widok; validate() decyduje, czy można przejść dalej.
 */
public class Step {
    private final String _title;
    private final View _view;

    public Step(String title, View view) {
        _title = title;
        _view = view;
    }

    public String getTitle() { return _title; }

    public View getView() { return _view; }

    public boolean validate() { return true; }
}
