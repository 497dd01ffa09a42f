package com.evernote.engine.oem;

import android.app.Activity;

import logging2.TagLogger;

/**
 * Stand-in for the OEM partner promotion engine: the partner service that sends its responses is not
 * part of this program, so no response is ever cached, none is shown and no native promotion is
 * blocked. It keeps the calls that the landing, messages and settings screens make.
 */
public class JalriDexController {

    private static final TagLogger LOGGER = TagLogger.forClass(JalriDexController.class);

    private static JalriDexController instance;

    public static synchronized JalriDexController getInstance() {
        if (instance == null) {
            instance = new JalriDexController();
        }
        return instance;
    }

    public boolean hasCachedResponse() {
        return false;
    }

    public void showMostRecentResponse(Activity activity, String caller) {
        LOGGER.debug("showMostRecentResponse - no partner response to show, caller = " + caller);
    }

    public void cleanUpCachedResponses(boolean loggedIn) {
    }

    public void wipeState() {
    }

    public boolean isBlockingNative() {
        return false;
    }

    public boolean isNativePromoBlocked() {
        return false;
    }

    public boolean shutdown() {
        return true;
    }
}
