package com.evernote.android.arch.appstart.theming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Carries a dark/light theme change to every process of the app. Each process applies the
 * night mode when the broadcast arrives.
 */
public class ThemeChangeBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_THEME_CHANGED = "com.evernote.action.THEME_CHANGED";
    public static final String EXTRA_DARK_THEME = "EXTRA_DARK_THEME";

    /**
     * Applies the theme in this process and tells the other processes of this package.
     */
    public static void sendThemeChange(Context context, boolean isDarkTheme) {
        applyTheme(isDarkTheme);
        Intent intent = new Intent(ACTION_THEME_CHANGED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_DARK_THEME, isDarkTheme);
        context.sendBroadcast(intent);
    }

    private static void applyTheme(boolean isDarkTheme) {
        AppCompatDelegate.setDefaultNightMode(isDarkTheme
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_THEME_CHANGED.equals(intent.getAction())) {
            applyTheme(intent.getBooleanExtra(EXTRA_DARK_THEME, false));
        }
    }
}
