/*
 * Compile-time constants describing the util module's release build, plus shared default values.
 */
package util;

public final class UtilConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "io.softpay.common.util";

    public static final String BUILD_TYPE = "release";

    /**
     * Java inlines these int constants into each class that reads them, so edits need a full
     * rebuild.
     */
    public static final int NO_FLAGS = 0;

    public static final int BUILD_NUMBER = 153;

    public static final String DEFAULT_KEY = "0";
}
