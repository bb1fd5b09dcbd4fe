// Stand-in for the Honeywell AIDC scanner SDK (the device's barcode reader service): see BarcodeReader.scan.
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager {
    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    /** Ends the connection to the scanner service; the stand-in holds none. */
    public void close() {
    }
}
