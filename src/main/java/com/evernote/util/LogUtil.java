package com.evernote.util;

import app.diagnostics2.PrivacyLog;

import logging2.TagLogger;

/**
 * Logging of messages that may carry user content.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Logs {@code sensitiveMessage} when private logging is on (see {@link PrivacyLog}) and the
     * content-free {@code message} otherwise.
     */
    public static void logSensitive(TagLogger logger, String message, String sensitiveMessage) {
        logger.debug(PrivacyLog.isEnabled() ? sensitiveMessage : message);
    }
}
