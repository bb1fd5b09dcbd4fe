/*
 * Compile-time constants describing the logging module's release build.
 */
package logging;

public final class LoggingConfig {

    /**
     * Constant primitives are inlined where used, so changing this means recompiling every class
     * that reads it.
     */
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "io.softpay.common.logging";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "0.75.0";
}
