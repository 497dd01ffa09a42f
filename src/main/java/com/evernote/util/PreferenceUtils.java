/*
 * Reads and writes string values in the app's default shared preferences. A missing key reads back
 * as an empty string.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.Evernote;

public class PreferenceUtils {
    public static String getPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    // Stores the value under the key
    public static void setPreference(Context context, String value, String key) {
        // Note the argument order is value, then key. commit writes synchronously before
        // returning.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void setUpgradeToPremium(String str) {
        setPreference(Evernote.getAppContext(), str, "action.tracker.upgrade_to_premium");
    }
}
