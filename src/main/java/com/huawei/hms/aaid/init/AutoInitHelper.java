package com.huawei.hms.aaid.init;

import android.content.Context;

/**
 * Switch for the push SDK's automatic start. The app turns it off until the user has accepted
 * the privacy policy, then on again.
 */
public final class AutoInitHelper {

    private static volatile boolean autoInitEnabled = true;

    private AutoInitHelper() {
    }

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean isAutoInitEnabled(Context context) {
        return autoInitEnabled;
    }

    /**
     * Runs the start-up that was held back; nothing happens while auto-init is off.
     */
    public static void doAutoInit(Context context) {
        if (!autoInitEnabled) {
            return;
        }
    }
}
