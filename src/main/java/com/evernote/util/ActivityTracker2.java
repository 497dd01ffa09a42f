/*
 * Tracks which activity is in the foreground and how many activities are started, and uses that to
 * detect the app entering and leaving the foreground. The constructor registers the instance for
 * lifecycle callbacks. Create and destroy events register and unregister activities with
 * ActivityTracker, log them, and attach or detach the focus logger. The start/stop counter drives
 * the storage-migration foreground and background hooks and a foreground sync. A flag limits the
 * message refresh to once per foreground period.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.messages.MessageManager;

import activity.ActivityHost;
import app.diagnostics2.DebugTrace;
import logging2.TagLogger;

public class ActivityTracker2 implements ActivityHost, Application.ActivityLifecycleCallbacks {
    static final TagLogger LOG = TagLogger.forTag(ActivityTracker2.class.getSimpleName());

    /**
     * Set on resume and cleared on pause, so it is null between those calls and while the app is
     * in the background.
     */
    private Activity currentActivity;
    private boolean messagesRefreshed;
    /**
     * Count of activities started but not yet stopped; zero means the app is in the background.
     */
    private int startedCount;

    /**
     * Only lifecycle events after this registration are seen, so activities started earlier are
     * not counted.
     */
    public ActivityTracker2(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized @Nullable Activity getActivity() {
        return currentActivity;
    }

    @Override
    public boolean isActive() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.register(activity);
        DebugTrace.logCreate(ActivityTracker.getScreenName(activity), savedInstanceState);
        ActivityFocusLogger.attach(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.unregister(activity);
        DebugTrace.logDestroy(ActivityTracker.getScreenName(activity));
        ActivityFocusLogger.detach(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared without checking which activity paused; the next activity's resume sets it
        // again.
        currentActivity = null;
        DebugTrace.logPause(ActivityTracker.getScreenName(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        DebugTrace.logResume(ActivityTracker.getScreenName(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        DebugTrace.logSaveInstanceState(ActivityTracker.getScreenName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        DebugTrace.logStart(ActivityTracker.getScreenName(activity));

        StorageMigrationJob.onActivityStarted(activity);

        // Pre-increment: only the 0 to 1 transition runs the foreground work, once per foreground
        // entry.
        if (++startedCount == 1) {
            // The app is now in the foreground.
            StorageMigrationJob.onAppForeground();

            ServiceLocator.foregroundSync().syncNow(ServiceLocator.accountManager().getActiveOrDefault());
        }

        if (messagesRefreshed) {
            return;
        }

        if (!SystemUtils.getAppStartComponent().getForked()) {
            // Refresh messages once each time the app comes to the foreground
            Intent activityIntent = activity.getIntent();
            Account2 activeAccount = ServiceLocator.accountManager().getAccountOrActive(activityIntent);
            if (activeAccount.isInvalidated()) {
                // Set before the refresh, so a refresh that throws is not retried on later starts
                // in the same foreground period. It stays unset when the account is not
                // invalidated, so later starts check again.
                messagesRefreshed = true;
                try {
                    LOG.debug("Refreshing TSDProducer on ActivityLifeCycle");
                    MessageManager.getInstance2().refreshFromOutside(true);
                } catch (Exception ex) {
                    LOG.error("Failure while refreshing messages", ex);
                }
            }

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DebugTrace.logStop(ActivityTracker.getScreenName(activity));
        // The guard keeps the count from going negative when a stop arrives without a counted
        // start. A count going 1 to 0 marks the background transition.
        if (startedCount > 0 && --startedCount == 0) {
            messagesRefreshed = false;
            StorageMigrationJob.onAppBackground();
        }
    }
}
