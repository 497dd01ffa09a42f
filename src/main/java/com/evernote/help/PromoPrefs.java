/*
 * Records which promos were shown, in the app's preference store: markShown stores the current
 * time under a key, and hasShown treats any stored value other than -1 as shown.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.PreferenceStore;

public class PromoPrefs {

    private static volatile SharedPreferences prefs;

    public static SharedPreferences getPrefs(Context context) {
        // Double-checked locking on the volatile field fetches the preferences only once, even
        // across threads.
        if (prefs == null) {
            synchronized (PromoPrefs.class) {
                if (prefs == null) {
                    prefs = PreferenceStore.getPreferences(context);
                }
            }
        }
        return prefs;
    }

    public static boolean hasShown(Context context, String key) {
        return getPrefs(context).getLong(key, -1) != -1;
    }

    public static void markShown(Context context, String key) {
        getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static String promoKey(String id) {
        return "fd_promo_" + id;
    }
}
