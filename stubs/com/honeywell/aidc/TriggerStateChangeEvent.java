// Stand-in for the Honeywell AIDC scanner SDK: a pull of the device's trigger.
package com.honeywell.aidc;

import java.util.EventObject;

public final class TriggerStateChangeEvent extends EventObject {
    TriggerStateChangeEvent(Object source) {
        super(source);
    }
}
