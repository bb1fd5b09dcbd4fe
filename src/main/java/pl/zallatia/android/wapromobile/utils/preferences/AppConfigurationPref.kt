/*
 * Reads settings from the given SharedPreferences: each getValue returns the stored value for the
 * key, or the default when the key is absent.
 */
package pl.zallatia.android.wapromobile.utils.preferences

import android.content.SharedPreferences

/**
 * Ustawienia konfiguracji urządzenia (czytniki kodów i inne).
 */
class AppConfigurationPref(private val preferences: SharedPreferences) {
    fun getValue(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun getValue(key: String, default: String): String? = preferences.getString(key, default)
}
