/*
 * Tells a listener when the app starts, comes to the foreground, goes to the background and stops.
 * When the privacy check passes, it also reports activity starts and stops to a tracker. Counts of
 * started and resumed activities plus a paused flag let it tell a switch between activities apart
 * from the whole app leaving the screen.
 */
package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.obnevio.privacy.PrivacyPolicy;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private LifecycleListener listener;

    private boolean paused;
    private int startedCount;
    private int resumedCount;

    public ActivityLifecycleTracker(LifecycleListener lifecycleListener) {
        this.listener = lifecycleListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        resumedCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming with nothing resumed and paused false means the last activity was stopped, not
        // just paused. During a switch from A to B, A's pause leaves paused true, so B's resume
        // stays silent.
        if (resumedCount == 0 && !paused && listener != null) {
            listener.onForeground();
        }
        paused = false;
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires whenever no activity is started, so on each return from the fully stopped state
        // and not only on the very first launch.
        if (startedCount == 0 && listener != null) {
            listener.onFirstStart();
        }

        if (PrivacyPolicy.isPrivacyUpToDate()) {
            if (Tracker.getInstance() != null) {
                Tracker.getInstance().trackActivityStarted(activity);
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the last started activity stopping counts. When A stops after B has started, the
        // count is 2 and nothing fires.
        if (startedCount == 1 && listener != null) {
            if (paused && resumedCount == 0) {
                listener.onBackground();
            }
            listener.onStopped();
        }
        paused = false;

        if (PrivacyPolicy.isPrivacyUpToDate()) {
            if (Tracker.getInstance() != null) {
                Tracker.getInstance().trackActivityStopped();
            }
        }
        startedCount--;
    }

    public interface LifecycleListener {
        void onFirstStart();

        void onBackground();

        void onStopped();

        void onForeground();
    }
}
