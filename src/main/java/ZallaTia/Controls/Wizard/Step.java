package ZallaTia.Controls.Wizard;

import android.view.View;

/**
 * Krok kreatora: tytuł i widok; validate() decyduje, czy można przejść dalej.
 */
public class Step {
    private String _title;
    private View _view;

    public Step(String title, View view) {
        _title = title;
        _view = view;
    }

    public String getTitle() { return _title; }

    public void setTitle(String title) { _title = title; }

    public View getView() { return _view; }

    public void setView(View view) { _view = view; }

    public boolean validate() { return true; }
}
