package com.evernote.messages;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker;
import logging2.TagLogger;

/**
 * Simple helper class for tracking in-app messaging usage.
 */
public class InAppMessageTracker {

    protected static final TagLogger LOG = TagLogger.forClass(InAppMessageTracker.class);

    /**
     * Tracks an in-app messaging action.
     * @param action The action to track; empty actions are ignored.
     */
    public static void trackAction(String action) {
        // Null or empty actions are logged and no event is sent.
        if (TextUtils.isEmpty(action)) {
            LOG.warn("trackEvent - action param is empty; aborting");
            return;
        }

        // Category and label are fixed; only the action varies.
        Tracker.trackSimpleEvent("in_app_messaging",
                action,
                "card_desktop_promo-var1a");
    }
}
