package jalridex;

import logging2.TagLogger;

/**
 * The OEM partner engine's refresh clock (stand-in, see JalriDexController): the engine never asks
 * its service, so a reset on login or logout is only logged.
 */
public class OemRefreshClock {

    private static final TagLogger LOGGER = TagLogger.forClass(OemRefreshClock.class);

    private static OemRefreshClock instance;

    public static synchronized OemRefreshClock getInstance() {
        if (instance == null) {
            instance = new OemRefreshClock();
        }
        return instance;
    }

    public synchronized void resetLastRefreshTime(String reason) {
        LOGGER.debug("resetLastRefreshTime - reason = " + reason);
    }
}
