// Stand-in for the Honeywell AIDC scanner SDK: a trigger pull that read no code.
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeFailureEvent extends EventObject {
    BarcodeFailureEvent(Object source) {
        super(source);
    }
}
