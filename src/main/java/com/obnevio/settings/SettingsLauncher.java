package com.obnevio.settings;

import com.evernote.PreferenceStore;

/**
 * Bookkeeping of the settings entry of the "mine" page.
 */
public class SettingsLauncher {

    /**
     * Preference key of the time (epoch ms) the settings were last opened from the "mine" page.
     */
    public static final String KEY_LAST_SETTINGS_OPEN = "mine_last_settings_open";

    private SettingsLauncher() {
    }

    /**
     * Records the time the user opened the settings.
     */
    public static void onSettingsClick() {
        PreferenceStore.getDefaultPreferences().edit().putLong(KEY_LAST_SETTINGS_OPEN, System.currentTimeMillis()).apply();
    }
}
