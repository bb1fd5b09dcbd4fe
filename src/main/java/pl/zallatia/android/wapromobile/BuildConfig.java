package pl.zallatia.android.wapromobile;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "pl.zallatia.android.wapromagazynier";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "magazynier";

    public static final int VERSION_CODE = 9200000;

    public static final String VERSION_NAME = "9.20.0.0";

    public static final String IpHost = "169.254.26.240";
}
