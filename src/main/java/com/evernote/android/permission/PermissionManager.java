/*
 * Lets worker threads request Android runtime permissions and block until the answer arrives. A
 * caller registers a CountDownLatch keyed by permission and activity, then queues the permission.
 * A short-delayed task gathers every queued permission into one system request, which it posts to
 * the main thread. onRequestPermissionsResult merges the per-string results into one outcome per
 * Permission, stores each state, releases the matching latch and notifies listeners. A per-group
 * "asked" flag lives in shared preferences, and create3 must run before get.
 */
package com.evernote.android.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.permissions.PermissionExplainLayer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

/**
 * Requests runtime permissions and blocks worker threads until the result for the requested permission arrives.
 */
public final class PermissionManager {

    /**
     * Volatile so the double-checked reads in create3 and get never see a partly constructed
     * instance.
     */
    @SuppressLint ("StaticFieldLeak")
    private static volatile PermissionManager INSTANCE;

    public enum PermissionState {
        /**
         * NOT_REQUESTED comes only from resolveResult, when none of the permission's strings
         * appear in the result arrays.
         */
        GRANTED, DENIED, EXPLAIN, NOT_REQUESTED;

        /**
         * A denial becomes EXPLAIN when the current activity reports a rationale for any of the
         * permission's strings, otherwise DENIED; it calls get(), so the singleton must already
         * exist.
         */
        private static PermissionState fromResult(Permission permission, final boolean granted) {
            if (granted) {
                return GRANTED;
            } else if (PermissionManager.get().shouldShowRationale(permission)) {
                return EXPLAIN;
            } else {
                return DENIED;
            }
        }
    }

    public interface PermissionListener2 {

        /**
         * A permissions has been granted or denied.
         *
         * @param permission The permission that changed state.
         * @param newState   The new state.
         */
        void onPermissionStateChange(Permission permission, PermissionState newState);


        /**
         * Called right before the permission is requested from the user.
         *
         * @param permissionGroup The permission that is about to be requested.
         */
        void onAskForPermission(Permission permissionGroup);
    }

    /**
     * Runs on the executor; a single task drains every permission queued in pendingPermissions
     * before it takes the lock, not just the one that scheduled it.
     */
    private final class PermissionRequestTask implements Runnable {

        private final Activity activity;
        private final boolean checkActivity;
        private final Permission permission;

        private PermissionRequestTask(Activity activity, boolean checkActivity, Permission permission) {
            this.activity = activity;
            this.checkActivity = checkActivity;
            this.permission = permission;
        }

        @Override
        public void run() {
            // there may be more permission requests right now
            SystemClock.sleep(150);

            // Building the array and clearing the queue happen under one lock, so nothing can be
            // added in between and lost; a later caller finds the queue empty and schedules a new
            // task.
            synchronized (pendingPermissions) {
                List<String> arguments = new ArrayList<>();
                for (Permission permission : pendingPermissions) {
                    // One Permission may expand to several manifest strings, and all of them go
                    // into the single request array.
                    for (String permissionName : permission.getPermission(appContext)) {
                        arguments.add(permissionName);
                    }
                }

                Activity currentActivity = activity;

                // activity has changed in the meantime
                if (checkActivity) {
                    Activity activityCompat = activityTracker.getCurrentActivity();
                    if (activityCompat != null && activityCompat != currentActivity) {
                        TagLogger.verbose("Change context, old " + currentActivity + " new " + activityCompat);
                        rebindRequests(activityCompat, currentActivity.hashCode(),
                                pendingPermissions);
                        currentActivity = activityCompat;
                    }
                }

                // With nothing to ask, nothing is posted, but the queue is still cleared below.
                if (!arguments.isEmpty()) {
                    final Activity requestActivity = currentActivity;
                    final String[] requestArguments = arguments.toArray(new String[arguments.size()]);
                    // The explain layer and requestPermissions run on the main thread after this
                    // lock is released; the layer is shown for the permission that scheduled the
                    // task.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionExplainLayer.showExplainLayer(requestActivity, permission);
                            ActivityCompat.requestPermissions(requestActivity, requestArguments,
                                    PERMISSION_REQUEST_CODE);
                        }
                    });
                }
                pendingPermissions.clear();
            }
        }
    }

    private final Handler mainHandler;
    private final ExecutorService executor;
    /**
     * Filled by handleResult and removed by the woken caller in requestPermissionBlocking.
     */
    private final Map<Permission, PermissionState> states;
    /**
     * A key present here means a request for that permission and activity is in flight, so
     * concurrent callers for the same pair wait on one latch.
     */
    private final Map<PermissionRequest, CountDownLatch> latches;
    private final Context appContext;
    private final SharedPreferences prefs;
    private final List<PermissionListener2> listeners;
    private final PermissionLifecycleCallbacks activityTracker;

    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CODE = 0x1D;

    /**
     * Also serves as the lock that serialises queuing against the draining task.
     */
    private final List<Permission> pendingPermissions;

    private PermissionManager(Application application) {
        appContext = application.getApplicationContext();
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
        // Holds only the "<group>_asked" booleans.
        prefs = appContext.getSharedPreferences("permission_manager", Context.MODE_PRIVATE);
        // The tracker supplies the current activity and records which activities await a result.
        activityTracker = new PermissionLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(activityTracker);

        latches = new HashMap<>();
        states = new EnumMap<>(Permission.class);
        listeners = new ArrayList<>();
        pendingPermissions = new ArrayList<>(Permission.values().length);
    }

    /**
     * Built from the permission group, so permissions in the same group share one flag.
     */
    private String getAskedKey(Permission permissionGroup) {
        return permissionGroup.getPermissionGroup() + "_asked";
    }

    /**
     * A Permission counts as granted only if every string mapped to it is granted: results GRANTED
     * then DENIED for two strings of one Permission give true, then true && false = false.
     */
    private Map<Permission, Boolean> buildResultMap(@NonNull String[] permissions, @NonNull int[] grantResults) {
        Map<Permission, Boolean> resultMap = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            Permission permission = Permission.fromPermissionString(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (resultMap.containsKey(permission)) {
                granted = resultMap.get(permission) && granted;
            }
            resultMap.put(permission, granted);
        }
        return resultMap;
    }

    /**
     * Once created, later calls return the existing instance and ignore the argument; a null
     * application is rejected only on first creation.
     */
    public static PermissionManager create3(Application application) {
        if (INSTANCE == null) {
            synchronized (PermissionManager.class) {
                if (INSTANCE == null) {
                    if (application == null) {
                        throw new IllegalArgumentException();
                    }
                    INSTANCE = new PermissionManager(application);
                }
            }
        }
        return INSTANCE;
    }

    public static PermissionManager get() {
        if (INSTANCE == null) {
            synchronized (PermissionManager.class) {
                if (INSTANCE == null) {
                    throw new IllegalStateException("you must call create() first");
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Answers every in-flight request without prompting: it reads the current grant state of each
     * latched permission's strings and feeds them through onRequestPermissionsResult as if the
     * system had replied. The latches monitor is reentrant, so handleResult can take it again on
     * this thread.
     */
    void requestPendingPermissions(Activity activity) {
        synchronized (latches) {
            Set<PermissionRequest> requests = latches.keySet();
            List<String> arguments = new ArrayList<>();
            for (PermissionRequest request : requests) {
                for (String permissionName : request.getPermission().getPermission(appContext)) {
                    arguments.add(permissionName);
                }
            }
            int[] granted = new int[arguments.size()];
            int i = 0;
            for (String permission : arguments) {
                granted[i++] = isPermissionGranted(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            onRequestPermissionsResult(activity, PERMISSION_REQUEST_CODE, arguments.toArray(new String[arguments.size()]), granted);
        }
    }

    /**
     * A null permission is ignored entirely.
     */
    private void handleResult(@NonNull Activity activity, @Nullable Permission permission, final boolean granted) {
        if (permission != null) {
            // if permission has been granted, mark permission request as not asked yet
            if (granted && wasAsked(permission)) {
                clearAskedFlag(permission);
            }
        }

        if (permission != null) {
            PermissionState newState = PermissionState.fromResult(permission, granted);

            // Key for the latch that the waiting caller stored for this permission in this
            // activity; it is recycled at the end.
            PermissionRequest request = PermissionRequest.obtainForActivity(permission, activity);
            synchronized (states) {
                // The state is stored before the latch counts down, so the woken caller finds it.
                states.put(permission, newState);
            }
            synchronized (latches) {
                // A result with no matching latch, such as one for a pair nobody is waiting on, is
                // only logged.
                if (!latches.isEmpty()) {
                    CountDownLatch latch = latches.remove(request);
                    if (latch != null) {
                        latch.countDown();
                    } else {
                        TagLogger.verbose("CountDownLatch was null, could not count down");
                    }
                }
            }
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    // Iterating a copy means a listener that adds or removes listeners during the
                    // callback does not break the loop.
                    List<PermissionListener2> listenersCopy = new ArrayList<>(listeners);
                    for (PermissionListener2 listener : listenersCopy) {
                        listener.onPermissionStateChange(permission, newState);
                    }
                }
            }
            request.recycle();
        }
    }

    private void clearAskedFlag(Permission permission) {
        prefs.edit().putBoolean(getAskedKey(permission), false).apply();
    }

    public void addListener(PermissionListener2 listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @WorkerThread
    public PermissionState requestPermission(@NonNull Permission permission) {
        // Passing null makes the request follow the current activity.
        return requestPermissionBlocking(permission, null);
    }

    @WorkerThread
    public PermissionState requestPermissionBlocking(@NonNull Permission permission, @Nullable Activity activity) {
        // Waiting on the main thread would block the thread that delivers the result, so the latch
        // would never be released.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This is a blocking method, do not call on the main thread");
        }

        boolean checkActivity = activity == null;
        if (checkActivity) {
            activity = activityTracker.getCurrentActivity();
            if (activity == null) {
                // One retry after 50 ms before giving up on finding a visible activity.
                SystemClock.sleep(50);
                activity = activityTracker.getCurrentActivity();
            }
        }

        // Without an activity, nothing is asked; the current grant state is reported as GRANTED,
        // EXPLAIN or DENIED.
        if (activity == null) {
            TagLogger.verbose("No visible activity");
            return PermissionState.fromResult(permission, hasPermission(permission));
        }

        PermissionRequest request = PermissionRequest.obtainForActivity(permission, activity);
        CountDownLatch latch;
        boolean existing;
        // The first caller for a pair creates the latch and starts the request; later callers skip
        // to waiting on it.
        synchronized (latches) {
            latch = latches.get(request);
            existing = latch != null;
            if (!existing) {
                latch = new CountDownLatch(1);
                latches.put(request, latch);
            }
        }

        if (!existing) {
            // The asked flag is set before the prompt; handleResult and hasPermission clear it
            // once the permission is held.
            prefs.edit().putBoolean(getAskedKey(permission), true).apply();
            // inform listeners about request
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    List<PermissionListener2> listenersCopy = new ArrayList<>(listeners);
                    for (PermissionListener2 listener : listenersCopy) {
                        listener.onAskForPermission(permission);
                    }
                }
            }

            activityTracker.markWaiting(activity);


            synchronized (pendingPermissions) {
                // A non-empty queue means a task is already waiting to drain it. The add happens
                // under the same lock, so that task cannot drain before this permission is queued,
                // and duplicates are added once.
                if (pendingPermissions.isEmpty()) {
                    executor.execute(new PermissionRequestTask(activity, checkActivity, permission));
                }
                if (!pendingPermissions.contains(permission)) {
                    pendingPermissions.add(permission);
                }
            }
        }

        try {
            // After an interrupt, execution falls through and reads whatever state exists, falling
            // back to the current grant state.
            latch.await();
        } catch (InterruptedException e) {
            TagLogger.verbose(e, "Thread interrupted while waiting for permission result callback");
        }
        synchronized (states) {
            // Removing the state keeps later calls from reading a stale result. When several
            // callers share a latch, only the first gets the stored state; the others recompute it
            // from hasPermission.
            PermissionState state = states.remove(permission);
            if (state == null) {
                state = PermissionState.fromResult(permission, hasPermission(permission));
            }
            request.recycle();
            return state;
        }
    }

    public void requestPermissionAsync(@NonNull Permission permission) {
        requestPermissionAsyncInActivity(permission, null);
    }

    /**
     * The result of the blocking call is discarded, so callers learn the outcome through
     * listeners.
     */
    public void requestPermissionAsyncInActivity(@NonNull final Permission permission, @Nullable final Activity activity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestPermissionBlocking(permission, activity);
            }
        });
    }

    Context getContext() {
        return appContext;
    }

    public boolean wasAsked(Permission permission) {
        return prefs.getBoolean(getAskedKey(permission), false);
    }

    boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if every declared string is granted; a null or empty array gives false.
     */
    public boolean hasPermission(Permission permission) {
        boolean result = false;
        String[] declaredPermissions = permission.getPermission(appContext);
        if (declaredPermissions != null) {
            for (String permissionString : declaredPermissions) {
                result = ContextCompat.checkSelfPermission(appContext, permissionString) == PackageManager.PERMISSION_GRANTED;
                if (!result) {
                    break;
                }
            }
        }

        // make sure that for that permission group no asked flag can hang around
        if (result && wasAsked(permission)) {
            clearAskedFlag(permission);
        }
        return result;
    }

    /**
     * The host activity must forward its callback here for blocked callers to be released.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The tracker is updated before results are dispatched to handleResult.
                activityTracker.removeWaitingActivity(activity);
                activityTracker.setPendingRequest(activity, permissions, grantResults);
                Map<Permission, Boolean> resultMap = buildResultMap(permissions, grantResults);
                for (Permission permission : resultMap.keySet()) {
                    handleResult(activity, permission, resultMap.get(permission));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Interprets a result without touching stored state or latches. With strings A and B, a denied
     * B gives the denial state at once; A granted alone gives GRANTED; neither present gives
     * NOT_REQUESTED.
     */
    public PermissionState resolveResult(@NonNull Permission permission, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean sawSameRequest = false;
        boolean permissionGranted = false;
        for (String declaredPermission : permission.getPermission(appContext)) {
            for (int i = 0; i < permissions.length; i++) {
                if (declaredPermission.equals(permissions[i])) {
                    permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    sawSameRequest = true;
                    if (!permissionGranted) {
                        // even if one permission has not been granted we are done
                        return PermissionState.fromResult(permission, permissionGranted);
                    }
                }
            }
        }
        // we did see the request but permission is granted properly
        if (sawSameRequest && permissionGranted) {
            return PermissionState.fromResult(permission, true);
        }
        // we did not even ask for that permission so say "whatever"
        return PermissionState.NOT_REQUESTED;
    }

    public void removeListener(PermissionListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sets the same flag requestPermissionBlocking writes, without prompting.
     */
    public void markAsked(Permission permission) {
        prefs.edit().putBoolean(getAskedKey(permission), true).apply();
    }

    /**
     * Returns false when there is no current activity, and true if any of the permission's strings
     * warrants a rationale.
     */
    public boolean shouldShowRationale(Permission permission) {
        Activity activity = activityTracker.getCurrentActivity();
        for (String permissionString : permission.getPermission(appContext)) {
            if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null permissionList moves every latch keyed by oldHash; otherwise only those whose
     * permission is listed are moved.
     */
    void rebindRequests(final Activity newActivity, int oldHash, @Nullable List<Permission> permissionList) {
        synchronized (latches) {
            // Iterates a copy because entries are removed and re-added inside the loop.
            Set<PermissionRequest> keys = new HashSet<>(latches.keySet());

            for (PermissionRequest request : keys) {
                if (request.getActivityHash() == oldHash && (permissionList == null || permissionList.contains(request.getPermission()))) {
                    CountDownLatch latch = latches.remove(request);
                    // The key is removed, re-initialised with the new activity's hash and put
                    // back. The result callback from the new activity then finds the same latch,
                    // and its waiting threads stay blocked on it.
                    request.init(request.getPermission(), newActivity.hashCode());
                    latches.put(request, latch);
                }
            }
        }
        // The tracker drops the old activity and marks the new one as awaiting a result.
        activityTracker.removeActivityKey(oldHash);
        activityTracker.markWaiting(newActivity);
    }
}
