package pl.zallatia.android.wapromobile;

/**
 * Przechowuje uruchomioną aplikację, aby kod bez kontekstu (repozytoria, obsługa wyjątków) miał do niej dostęp.
 */
public class Application {
    private static final Application _instance = new Application();

    public WaproMobileApplication application;

    public static Application getInstance() {
        return _instance;
    }
}
