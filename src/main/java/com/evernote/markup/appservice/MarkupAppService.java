/*
 * Service-side handler for the markup Binder calls. Analytics events are passed to Tracker, and
 * pin-lock start and stop notices go to a PinLockHandler; each stop also grants a bonus grace
 * period. Exceptions from Tracker are logged and swallowed, so they are not returned to the
 * calling client.
 */
package com.evernote.markup.appservice;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

import logging2.TagLogger;

public class MarkupAppService extends MarkupEvernoteAppService {

    protected static final TagLogger logger = TagLogger.forTag(MarkupAppService.class.getSimpleName());
    private PinLockHandler pinLockHandler = new PinLockHandler();

    @Override
    protected void onPinLockStart(String className) {
        pinLockHandler.onStart(this, className, true);
    }

    @Override
    protected void onPinLockStop(String className) {
        pinLockHandler.onStop(className, true);
        // Applied after every stop notice, whichever class sent it.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    protected void onTrackDataWarehouseEvent(String category, String action, String label) {
        try {
            Tracker.trackDataWarehouseEvent(category, action, label);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void onTrackEvent(String category, String action, String label, long value) {
        try {
            Tracker.trackEvent(category, action, label, value);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

    @Override
    protected void onTrackPageView(String screen) {
        try {
            Tracker.trackPageView(screen);
        } catch (Exception e) {
            logger.error("TrackerService:", e);
        }
    }

}
