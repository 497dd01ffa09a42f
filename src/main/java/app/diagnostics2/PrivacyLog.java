package app.diagnostics2;

import android.content.pm.ApplicationInfo;

import com.evernote.Evernote;

import logging2.TagLogger;

/**
 * Logs messages that may hold private user data (note content, URLs), only in debuggable builds.
 */
public final class PrivacyLog {

    private PrivacyLog() {
    }

    public static void logPrivate(TagLogger logger, String message) {
        if ((Evernote.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logger.debug(message);
        }
    }
}
