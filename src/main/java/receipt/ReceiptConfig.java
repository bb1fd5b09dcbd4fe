/*
 * Compile-time constants describing the receipt module's release build.
 */
package receipt;

public final class ReceiptConfig {

    /**
     * Being a constant, this value is copied into each using class when it is compiled.
     */
    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "io.softpay.common.receipt";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "0.28.0";
}
