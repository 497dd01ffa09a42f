package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.Evernote;

public class PreferenceUtils {
    /**
     * Returns the empty string when the key is absent.
     */
    public static String getPreference(Context context, String str) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(str, "");
    }

    // Stores the value str under the key str2
    public static void setPreference(Context context, String str, String str2) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(str2, str);
        // commit writes synchronously and blocks the caller until the write is finished.
        edit.commit();
    }

    public static void setUpgradeToPremium(String str) {
        // The argument is the value; the key is fixed.
        setPreference(Evernote.getAppContext(), str, "action.tracker.upgrade_to_premium");
    }
}
