/*
 * Reads and writes single values in the app's default SharedPreferences. The preferences are
 * looked up again on every call from the context returned by AppContext.get().
 */
package app.selroria

import androidx.preference.PreferenceManager
import app.AppContext

object PreferenceHelper {

    // Get functions
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        // Reading a key that was stored with a different type makes the platform getter throw
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getBoolean(key, defaultValue)
    }

    fun getInt(key: String?, defaultValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getInt(key, defaultValue)
    }

    fun getString(key: String?, defaultValue: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .getString(key, defaultValue)
    }

    // Set functions
    fun putBoolean(key: String?, value: Boolean) {
        // apply() makes the value visible to later reads at once and writes it to disk
        // asynchronously, so the caller never waits for storage.
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit()
                .putBoolean(key, value)
                .apply()
    }

    fun putInt(key: String?, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit()
                .putInt(key, value)
                .apply()
    }

    fun putString(key: String?, value: String) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.get())
                .edit()
                .putString(key, value)
                .apply()
    }

}
