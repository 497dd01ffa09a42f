/*
 * Logs every focus change in an activity's window, attaching one listener per activity to the
 * decor view's tree observer and keeping it in a map so detach can find it. isEnabled() returns
 * false, so the map is never created and attach and detach do nothing.
 */
package com.evernote.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class ActivityFocusLogger {
    /**
     * Stays null while logging is disabled; attach and detach check isEnabled() before touching
     * it.
     */
    private static Map<Activity, FocusChangeListener> activityListeners = isEnabled() ? new HashMap<>() : null;
    protected static final TagLogger logger = TagLogger.forTag("FocusLogger");

    private static class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

        private final String activityName;

        FocusChangeListener(String activityName) {
            this.activityName = activityName;
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // The new Throwable puts the stack of the focus change into the log entry.
            logger.debug("[" + activityName + "] old focus = " + oldFocus + ", new focus = " + newFocus,
                    new Throwable());
        }
    }

    public static void attach(Activity activity) {
        if (isEnabled()) {
            FocusChangeListener focuslistener = new FocusChangeListener(activity.getClass().getName());

            activityListeners.put(activity, focuslistener);
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalFocusChangeListener(focuslistener);

        }
    }

    public static void detach(Activity activity) {
        if (isEnabled()) {
            FocusChangeListener focuslistener = activityListeners.get(activity);
            if (focuslistener != null) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener
                        (focuslistener);
            }
        }
    }

    private static boolean isEnabled() {
        return false;
    }
}
