/*
 * Opens the private upsell shared-preferences file and can clear it, with clearPrefs writing
 * synchronously through commit.
 */
package com.evernote.ui.upsell;

import android.content.Context;
import android.content.SharedPreferences;

public class UpsellPrefs {

    private static final String UPSELL_PREFS = "Upsell.pref";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(UPSELL_PREFS, Context.MODE_PRIVATE);
    }

    public static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = UpsellPrefs.getPrefs(context).edit();
        editor.clear();
        editor.commit();
    }
}
