package ZallaTia.Common;

/**
 * Kontekst sesji; applicationInfo jest puste, dopóki nikt się nie zalogował.
 */
public class ApplicationContext {
    private static final ApplicationContext _instance = new ApplicationContext();

    private ApplicationInfo _applicationInfo;

    public static ApplicationContext getInstance() {
        return _instance;
    }

    public ApplicationInfo getApplicationInfo() {
        return _applicationInfo;
    }
}
