// Stand-in for the Honeywell AIDC scanner SDK's barcode reader. The device is the static scan(code):
// a run or test hands it a code and the reader that holds the claim passes it to its listeners.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private static BarcodeReader claimed;
    private final List<BarcodeListener> barcodeListeners = new ArrayList<>();
    private final List<TriggerListener> triggerListeners = new ArrayList<>();

    BarcodeReader() {
    }

    public void addBarcodeListener(BarcodeListener listener) { barcodeListeners.add(listener); }

    public void addTriggerListener(TriggerListener listener) { triggerListeners.add(listener); }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
    }

    public void setProperties(Map<String, Object> values) {
    }

    /** Takes the scanner; the last reader to claim it receives the scans. */
    public void claim() throws ScannerUnavailableException {
        claimed = this;
    }

    public void release() {
        if (claimed == this) claimed = null;
    }

    /** Releases the scanner and drops the listeners. */
    public void close() {
        release();
        barcodeListeners.clear();
        triggerListeners.clear();
    }

    /**
     * A trigger pull on the device: the trigger event, then the read (code null or empty: nothing read) go to
     * the claimed reader's listeners on the caller's thread. False when no reader holds the scanner.
     */
    public static boolean scan(String code) {
        BarcodeReader reader = claimed;
        if (reader == null) return false;
        for (TriggerListener l : new ArrayList<>(reader.triggerListeners)) l.onTriggerEvent(new TriggerStateChangeEvent(reader));
        for (BarcodeListener l : new ArrayList<>(reader.barcodeListeners)) {
            if (code == null || code.isEmpty()) l.onFailureEvent(new BarcodeFailureEvent(reader));
            else l.onBarcodeEvent(new BarcodeReadEvent(reader, code));
        }
        return true;
    }
}
