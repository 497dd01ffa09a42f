package com.tencent.android.tpush;

import android.content.Context;

/**
 * Settings of the push SDK: whether it starts by itself and whether it may restart its service.
 */
public final class XGPushConfig {

    private static volatile boolean autoInit = true;
    private static volatile boolean autoStart = false;

    private XGPushConfig() {
    }

    public static void setAutoInit(boolean enabled) {
        autoInit = enabled;
    }

    public static boolean isAutoInit() {
        return autoInit;
    }

    public static void enableAutoStart(Context context, boolean enabled) {
        autoStart = enabled;
    }

    public static boolean isAutoStartEnabled() {
        return autoStart;
    }
}
