package com.evernote.util;

import android.content.pm.ApplicationInfo;

import com.evernote.Evernote;

import logging2.TagLogger;

/**
 * Logging of messages that may carry user content.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Logs {@code sensitiveMessage} in debuggable builds and the content-free {@code message}
     * otherwise.
     */
    public static void logSensitive(TagLogger logger, String message, String sensitiveMessage) {
        if ((Evernote.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logger.debug(sensitiveMessage);
        } else {
            logger.debug(message);
        }
    }
}
