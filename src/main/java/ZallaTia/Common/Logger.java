/*
 * Writes each message to the Android log at error priority, prefixed with its type.
 */
package ZallaTia.Common;

import android.util.Log;

public class Logger {
    public enum LogType { Error }

    public static void logMessage(LogType type, String message) {
        Log.e("WaproMobile", type + ": " + message);
    }
}
