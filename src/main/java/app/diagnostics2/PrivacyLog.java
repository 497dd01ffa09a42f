package app.diagnostics2;

import android.util.Log;

import logging2.TagLogger;

/**
 * Logs messages that may hold private user data (note content, URLs). They are written only when
 * verbose logging is switched on for the "PrivacyLog" tag (adb shell setprop log.tag.PrivacyLog
 * VERBOSE), so release devices never log them.
 */
public final class PrivacyLog {

    static final String TAG = "PrivacyLog";

    private PrivacyLog() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void logPrivate(TagLogger logger, String message) {
        if (isEnabled()) {
            logger.debug(message);
        }
    }
}
