package com.evernote.engine.oem;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Deque;

import logging2.TagLogger;

/**
 * Stand-in for the OEM partner promotion engine: the partner service that sends its responses is not
 * part of this program, so no response is ever cached, none is shown and no native promotion is
 * blocked. It keeps the calls that the landing, messages and settings screens make.
 */
public class JalriDexController {

    private static final TagLogger LOGGER = TagLogger.forClass(JalriDexController.class);

    private static JalriDexController instance;

    /** Responses as the partner service would send them, the most recent last. */
    private final Deque<String> cachedResponses = new ArrayDeque<>();

    public static synchronized JalriDexController getInstance() {
        if (instance == null) {
            instance = new JalriDexController();
        }
        return instance;
    }

    public synchronized boolean hasCachedResponse() {
        return !cachedResponses.isEmpty();
    }

    public synchronized void showMostRecentResponse(Activity activity, String caller) {
        LOGGER.debug("showMostRecentResponse - caller = " + caller + ", response = " + cachedResponses.peekLast());
    }

    public synchronized void cleanUpCachedResponses(boolean loggedIn) {
        cachedResponses.clear();
    }

    public synchronized void wipeState() {
        cachedResponses.clear();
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
