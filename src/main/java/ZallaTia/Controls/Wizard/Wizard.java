/*
 * Vertical layout with a Toolbar on top and a FrameLayout below it that holds the view of the
 * current step only. showStep is the single place that changes _currentStepIndex, and it also
 * rebuilds the view, the title and the menu. Next, back and cancel go through handleNextClicked,
 * handlePrevClicked and cancelWizard, which call the registered listeners. Steps must be added
 * before afterInitialize, because the label of the next button ("Dalej" or "Zapisz") is worked out
 * only when the menu is rebuilt.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Controls.Menu.MenuItem;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import java.util.ArrayList;
import java.util.List;

/**
 * Kreator: pasek tytułu z menu (pozycje okna i anulowanie) oraz kroki, z których widać jeden naraz.
 * Przycisk wstecz urządzenia najpierw pyta OnCloseFiltersWindow, potem cofa o krok; "Dalej" (na ostatnim kroku "Zapisz") w menu.
 */
public class Wizard extends LinearLayout {
    /**
     * Both ids are negative, so they can never clash with the custom entries, whose ids are their
     * indexes in _menuItems (0 and up).
     */
    private static final int CANCEL_ID = -1;
    private static final int NEXT_ID = -2;
    private final Toolbar _titleBar;
    private final FrameLayout _stepView;
    private final List<Step> _steps = new ArrayList<>();
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private int _currentStepIndex;
    private Drawable _menuCancelIcon;
    private OnCloseFiltersWindow _onCloseFiltersWindow;
    private OnSaveClicked _onSaveClicked;
    private OnEndClicked _onEndClicked;
    private OnSwitchStep _onSwitchStep;

    public Wizard(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Height 0 with weight 1 makes the wizard take the height left over in a vertical parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        _titleBar = new Toolbar(context);
        _titleBar.setOnMenuItemClickListener(item -> {
            menuItemClicked(item.getItemId());
            return true;
        });
        addView(_titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _stepView = new FrameLayout(context);
        addView(_stepView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The back handler is registered only when the context is a ComponentActivity. The
        // callback is created enabled, so it takes every back press while the activity is alive.
        if (context instanceof ComponentActivity) {
            ComponentActivity activity = (ComponentActivity) context;
            activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // The filters window gets the first chance. Only if there is no such listener,
                    // or it returns false, does back step one page back, or cancel the wizard on
                    // the first step.
                    if (_onCloseFiltersWindow == null || !_onCloseFiltersWindow.onCloseFiltersWindow()) handlePrevClicked();
                }
            });
        }
    }

    public List<Step> getSteps() { return _steps; }

    public int getCurrentStepIndex() { return _currentStepIndex; }

    public String getCurrentStepTitle() {
        Step step = getCurrentStep();
        return step != null ? step.getTitle() : null;
    }

    public void addStep(Step step) { _steps.add(step); }

    public void addMenuItem(MenuItem item) {
        _menuItems.add(item);
        // Any later change to the item rebuilds the whole menu through this callback.
        item.setOnChangedListener(this::refreshMenu);
        refreshMenu();
    }

    public void setMenuCancelIcon(Drawable icon) {
        _menuCancelIcon = icon;
        refreshMenu();
    }

    public void setOnCloseFiltersWindow(OnCloseFiltersWindow listener) { _onCloseFiltersWindow = listener; }

    public void setOnSaveClicked(OnSaveClicked listener) { _onSaveClicked = listener; }

    public void setOnEndClicked(OnEndClicked listener) { _onEndClicked = listener; }

    public void setOnSwitchStep(OnSwitchStep listener) { _onSwitchStep = listener; }

    /**
     * Shows the first step and builds the menu. With no steps there is no view and the title is
     * null.
     */
    public void afterInitialize() { showStep(0); }

    public void handleNextClicked() {
        Step step = getCurrentStep();
        // A failed validation leaves the wizard on the same step and calls no listener.
        if (step != null && !step.validate()) return;
        // Example with 3 steps: on index 1 this moves to index 2. On index 2 the condition is
        // false, so the save listener runs instead.
        if (_currentStepIndex + 1 < _steps.size()) {
            showStep(_currentStepIndex + 1);
            if (_onSwitchStep != null) _onSwitchStep.nextStep();
        } else if (_onSaveClicked != null) _onSaveClicked.onSaveClicked();
    }

    public void handlePrevClicked() {
        if (_currentStepIndex > 0) {
            showStep(_currentStepIndex - 1);
            if (_onSwitchStep != null) _onSwitchStep.previousStep();
        } else cancelWizard();
    }

    public void cancelWizard() {
        if (_onEndClicked != null) _onEndClicked.onEndClicked();
    }

    public void clear() {
        _steps.clear();
        _menuItems.clear();
        // With the lists empty, showStep(0) leaves an empty page and a menu with only the "Zapisz"
        // entry, plus cancel if an icon is set.
        showStep(0);
    }

    private Step getCurrentStep() {
        // An index past the end, for example 0 with no steps, gives null rather than an exception.
        return _currentStepIndex < _steps.size() ? _steps.get(_currentStepIndex) : null;
    }

    private void showStep(int index) {
        _currentStepIndex = index;
        // The previous step's view is removed first, so the FrameLayout never holds more than one
        // step view.
        _stepView.removeAllViews();
        Step step = getCurrentStep();
        if (step != null && step.getView() != null) _stepView.addView(step.getView());
        _titleBar.setTitle(getCurrentStepTitle());
        refreshMenu();
    }

    private void refreshMenu() {
        Menu menu = _titleBar.getMenu();
        menu.clear();
        // A hidden item is skipped but keeps its index as its id. This lets menuItemClicked find
        // the right MenuItem even when earlier items are hidden.
        for (int i = 0; i < _menuItems.size(); i++) {
            MenuItem item = _menuItems.get(i);
            if (item.isVisible())
                menu.add(Menu.NONE, i, i, item.getName()).setIcon(item.getImage()).setEnabled(item.isEnabled())
                        .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // The next entry and the cancel entry get the same order value, one past the last custom
        // index, so both come after the custom entries.
        menu.add(Menu.NONE, NEXT_ID, _menuItems.size(), _currentStepIndex + 1 < _steps.size() ? "Dalej" : "Zapisz")
                .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (_menuCancelIcon != null)
            menu.add(Menu.NONE, CANCEL_ID, _menuItems.size(), "Anuluj").setIcon(_menuCancelIcon)
                    .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void menuItemClicked(int id) {
        if (id == CANCEL_ID) {
            cancelWizard();
            return;
        }
        if (id == NEXT_ID) {
            handleNextClicked();
            return;
        }
        // Any other id is a custom index set in refreshMenu. The handler receives the wizard
        // itself as the view.
        View.OnClickListener listener = _menuItems.get(id).getOnClickListener();
        if (listener != null) listener.onClick(this);
    }
}
