/*
 * Logs the full stack trace at error level. When the application object and its current window
 * both exist, it also shows the message as a long toast.
 */
package ZallaTia.Common.Exception;

import android.app.Activity;
import android.widget.Toast;

import ZallaTia.Common.Logger;
import pl.zallatia.android.wapromobile.Application;

/**
 * Zapisuje wyjątek w logu i, gdy jakieś okno jest na wierzchu, pokazuje jego komunikat.
 */
public class ExceptionHandler {
    public static void handleException(Throwable ex) {
        Logger.logMessage(Logger.LogType.Error, android.util.Log.getStackTraceString(ex));
        Activity activity = Application.getInstance().application == null ? null
                : Application.getInstance().application.getCurrentActivity();
        if (activity != null) {
            // Falls back to toString when the exception carries no message.
            String text = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            // Posted to the UI thread, so handleException can be called from any thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
        }
    }
}
