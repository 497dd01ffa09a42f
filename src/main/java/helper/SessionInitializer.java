package helper;

import logging2.TagLogger;

/**
 * Marks the camera screen's session: {@link #initialize()} starts one when a camera screen is created
 * fresh (not restored from saved state), {@link #reset()} ends it before the camera is recovered
 * after an unexpected error, so the recovered camera starts a session of its own.
 */
public final class SessionInitializer {

    private static int sessionCount;
    private static boolean initialized;

    private SessionInitializer() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        sessionCount++;
        TagLogger.debug("Camera session %d initialized", sessionCount);
    }

    public static synchronized void reset() {
        TagLogger.debug("Camera session %d reset", sessionCount);
        initialized = false;
    }
}
