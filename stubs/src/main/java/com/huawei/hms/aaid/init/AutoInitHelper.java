// Stands for the push SDK's com.huawei.hms.aaid.init.AutoInitHelper, which cannot be had: there is no
// push service to start, so these only keep the flag.
package com.huawei.hms.aaid.init;

import android.content.Context;

public class AutoInitHelper {
    private static volatile boolean sAutoInitEnabled;

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        sAutoInitEnabled = enabled;
    }

    public static boolean isAutoInitEnabled(Context context) {
        return sAutoInitEnabled;
    }

    public static void doAutoInit(Context context) {
    }
}
