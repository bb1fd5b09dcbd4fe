/*
 * Thin wrapper over the app's private shared preferences file, named after the package. An absent
 * key reads as an empty string or -1, the same as a stored "" or -1.
 */
package ZallaTia.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Zapamiętane wybory użytkownika (sortowanie, filtry list); brak wartości: "" lub -1.
 */
public class PreferencesManager {
    private final SharedPreferences _preferences;

    public PreferencesManager(Context context) {
        _preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key) { return _preferences.getString(key, ""); }

    public int getInt(String key) { return _preferences.getInt(key, -1); }

    /**
     * apply() updates the in-memory values at once and writes them to disk in the background.
     */
    public void putString(String key, String value) { _preferences.edit().putString(key, value).apply(); }

    public void putInt(String key, int value) { _preferences.edit().putInt(key, value).apply(); }
}
