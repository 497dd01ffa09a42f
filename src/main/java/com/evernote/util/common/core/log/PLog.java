package com.evernote.util.common.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * Debug log with printf-style arguments; the message is formatted only when arguments are given.
 */
public final class PLog {
    private static final String TAG = "PLog";

    private PLog() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? message : String.format(Locale.US, message, args));
    }
}
