package jalridex;

import logging2.TagLogger;

/**
 * When the OEM partner engine (stand-in, see JalriDexController) last asked its service for
 * responses; login and logout reset it so that the next check asks again.
 */
public class OemRefreshClock {

    private static final TagLogger LOGGER = TagLogger.forClass(OemRefreshClock.class);

    private static OemRefreshClock instance;

    private long lastRefreshTime;

    public static synchronized OemRefreshClock getInstance() {
        if (instance == null) {
            instance = new OemRefreshClock();
        }
        return instance;
    }

    public synchronized void resetLastRefreshTime(String reason) {
        LOGGER.debug("resetLastRefreshTime - reason = " + reason);
        lastRefreshTime = 0;
    }
}
