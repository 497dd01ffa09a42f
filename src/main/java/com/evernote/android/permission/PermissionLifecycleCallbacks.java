/*
 * Tracks the activity most recently created, started or resumed, and which activities are waiting
 * for a permission answer. waitingActivities is keyed by activity hashCode: markWaiting adds an
 * entry holding false, onActivityPaused flips it to true, and removeWaitingActivity deletes it. A
 * waiting activity that resumes with the flag still true, or that is stopped or destroyed while
 * finishing, is reported as a leak. Reporting clears all waits and asks PermissionManager to
 * request pending permissions again. The waiting key is saved in instance state so a recreated
 * activity can rebind its requests, and a stored result is replayed to fragments on the next
 * resume of the same activity.
 */
package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import logging2.TagLogger;

final class PermissionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Handler handler;
    private final PermissionManager permissionManager;
    /**
     * Presence of a key means waiting; its value becomes true once that activity has paused while
     * waiting.
     */
    private final SparseBooleanArray waitingActivities;
    private Activity currentActivity;
    private boolean isVisible;
    /**
     * Holds one result at a time; a later setPendingRequest overwrites one that has not yet been
     * replayed.
     */
    private PendingRequest pendingRequest;

    public PermissionLifecycleCallbacks(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
        // Main-looper handler, so the replay in onActivityResumed runs after the resume callback
        // returns.
        handler = new Handler(Looper.getMainLooper());
        waitingActivities = new SparseBooleanArray();
    }

    /**
     * Called from both onActivityStopped and onActivityDestroyed; a waiting activity that is
     * stopped but not finishing is left alone.
     */
    private void checkFinishedWhileWaiting(Activity activity) {
        if (isWaiting(activity) && activity.isFinishing()) {
            reportLeak(activity, "ensure that that you don't finish a activity which is waiting for a permission");
        }
    }

    private boolean isWaiting(Activity activity) {
        return waitingActivities.indexOfKey(getActivityKey(activity)) >= 0;
    }

    /**
     * A missing key reads as false, so only an activity that was marked waiting and then paused
     * gives true.
     */
    private boolean isPausedWhileWaiting(Activity activity) {
        return waitingActivities.get(getActivityKey(activity), false);
    }

    private int getActivityKey(Activity activity) {
        // make sure that we use the same hashcode every time, so that our SparseArray works
        return activity.hashCode();
    }

    /**
     * Depth first: each added fragment's children get the result before the fragment itself. A
     * null manager or an empty fragment list ends the branch.
     */
    private void dispatchRequestPermissionsResult(FragmentManager manager, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (manager == null) {
            return;
        }
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                dispatchRequestPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void reportLeak(Activity activity, String message) {
        TagLogger.verbose("Leak detected " + activity.getClass().getName() + ", " + message);
        // Clears every waiting entry, not only the one for this activity.
        waitingActivities.clear();
        permissionManager.requestPendingPermissions(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;

        isVisible = true;

        // rebind the permission request of a restored activity that was waiting for a permission
        if (savedInstanceState != null) {
            // -1 is returned when the key is absent; any key of zero or below is skipped the same
            // way.
            int waitingActivityKey = savedInstanceState.getInt("KEY_PERMISSION_ACTIVITY", -1);
            if (waitingActivityKey > 0) {
                permissionManager.rebindRequests(activity, waitingActivityKey, null);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        isVisible = true;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        currentActivity = activity;
        isVisible = true;

        // The entry survived a pause and the activity came back, so removeWaitingActivity was not
        // called in between.
        if (isPausedWhileWaiting(activity)) {
            reportLeak(activity, "ensure that you call PermissionManager#onRequestPermissionsResult()");
        }

        // Matches by hashCode, the same value setPendingRequest stored.
        if (pendingRequest != null && pendingRequest.activityKey == activity.hashCode()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // pendingRequest is checked again because it may have been replaced or cleared
                    // before the posted task runs; it is cleared whether or not the dispatch
                    // happened, and request code 29 is used for every replay.
                    if (activity instanceof FragmentActivity && pendingRequest != null) {
                        dispatchRequestPermissionsResult(
                                ((FragmentActivity) activity).getSupportFragmentManager(),
                                29,
                                pendingRequest.permissions,
                                pendingRequest.grantResults);
                    }
                    pendingRequest = null;
                }
            });
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only activities already marked waiting are touched, so pausing an unrelated activity
        // adds no entry.
        if (isWaiting(activity)) {
            waitingActivities.put(getActivityKey(activity), true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // remember that this activity is asking for a permission, can be restored in onActivityCreated()
        if (isWaiting(activity)) {
            outState.putInt("KEY_PERMISSION_ACTIVITY", getActivityKey(activity));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A later activity may already be current, so an older one stopping does not clear
        // visibility.
        if (activity == currentActivity) {
            isVisible = false;
        }
        checkFinishedWhileWaiting(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
        checkFinishedWhileWaiting(activity);
    }

    public void removeActivityKey(int waitingActivity) {
        waitingActivities.delete(waitingActivity);
    }

    public void removeWaitingActivity(@NonNull Activity activity) {
        removeActivityKey(getActivityKey(activity));
    }

    public void setPendingRequest(Activity activity, String[] permissions, int[] grantResults) {
        // Results for an activity that is not a FragmentActivity are dropped, since the replay
        // goes through the support fragment manager.
        if (activity instanceof FragmentActivity) {
            pendingRequest = new PendingRequest(activity.hashCode(), permissions, grantResults);
        }
    }

    public void markWaiting(@NonNull Activity activity) {
        waitingActivities.put(getActivityKey(activity), false);
    }

    private static final class PendingRequest {
        private final int activityKey;
        private final String[] permissions;
        private final int[] grantResults;

        private PendingRequest(int activityKey, String[] permissions, int[] grantResults) {
            this.activityKey = activityKey;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
