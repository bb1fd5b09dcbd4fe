package ZallaTia.Controls.Wizard;

/**
 * Pytane przy cofnięciu przyciskiem wstecz urządzenia; true: zamknięto okno filtrów, krok się nie zmienia.
 */
public interface OnCloseFiltersWindow {
    boolean onCloseFiltersWindow();
}
