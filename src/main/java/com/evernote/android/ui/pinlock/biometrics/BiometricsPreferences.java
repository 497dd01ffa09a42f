package com.evernote.android.ui.pinlock.biometrics;

/**
 * Whether the user has turned biometrics on for the pin lock.
 */
public interface BiometricsPreferences {
    boolean isPreferenceEnabled();
}
