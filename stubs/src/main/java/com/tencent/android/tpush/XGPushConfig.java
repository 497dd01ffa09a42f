// Stands for the push SDK's com.tencent.android.tpush.XGPushConfig, which cannot be had: there is no
// push service to start, so these only keep the settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static volatile boolean sAutoInit;
    private static volatile boolean sAutoStart;

    public static void setAutoInit(boolean autoInit) {
        sAutoInit = autoInit;
    }

    public static void enableAutoStart(Context context, boolean enable) {
        sAutoStart = enable;
    }
}
