/*
 * Holds the Polish interface texts for dialog buttons, the warning title and five warehouse
 * document type names as compile-time constants, so Java and Kotlin code show identical wording.
 */
package pl.zallatia.android.wapromobile;

/**
 * Teksty interfejsu używane w kodzie.
 */
public final class WaproDictionary {
    public static final String YesButtonText = "Tak";
    public static final String NoButtonText = "Nie";
    public static final String YesDeleteButtonText = "Tak, usuń";
    public static final String CloseText = "Zamknij";
    public static final String WarningDialogTitle = "Ostrzeżenie";
    public static final String DocTypeKWz = "Wydanie zewnętrzne";
    public static final String DocTypePZ = "Przyjęcie zewnętrzne";
    public static final String DocTypeRW = "Rozchód wewnętrzny";
    public static final String DocTypeKWm = "Przesunięcie międzymagazynowe";
    public static final String DocTypeREM = "Remanent";
}
