/*
 * Decides when an activity must show the pin prompt, keeping the app-wide lock state in static
 * fields. Each hosting activity owns an instance and forwards its lifecycle calls and activity
 * results to it. The static list counts started activities by class name. A static flag, set by
 * unlockCurrentActivityList, lets onStart skip the prompt; when the list empties, onStop clears
 * that flag at once or after the grace period. Each instance also listens for a failed-passcode
 * local broadcast and finishes its activity.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging2.TagLogger;
import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PinLockHandler extends BroadcastReceiver {
    protected final static TagLogger LOGGER = TagLogger.forClass(PinLockHandler.class);

    /**
     * Local broadcast action; receiving it finishes the activity this handler was created for.
     */
    public static final String ACTION_USER_FAILED_PASSCODE = "com.obnevio.scannable.action.USER_FAILED_PASSCODE";
    /**
     * Debug logging flag
     */
    public static final boolean DEBUG = !Evernote.isRestrictedBuild();

    /**
     * Class names of started, not yet stopped activities. Duplicates are kept: two started
     * instances of one class give two entries, and one onStop removes only one.
     */
    private static List<String> sActiveActivitiesList = new ArrayList<>();

    /**
     * True once unlockCurrentActivityList runs; stays true while activities are active and through
     * the grace period after the last one stops.
     */
    private static boolean sCurrentActivityListIsUnlocked = false;
    /**
     * Pending timer that clears the unlocked flag; set only between an emptying onStop and either
     * the timer firing or the next onStart.
     */
    private static Disposable sCurrentActivityListIsUnlockedDisposable = null;

    protected Activity mActivity;
    protected LockedActivityHider mLockedActivityHider;

    public PinLockHandler() {
    }

    /**
     * Hide the keyboard
     *
     * @param activity The calling activity.
     */
    public static void hideKeyboardOnPause(final Activity activity) {
        // Acts only while PinLockHelper reports the lock enabled; any failure is logged and the
        // pause goes on.
        if (PinLockHelper.isEnabled("PinLockHandler/onPause", false, false)) {
            try {
                KeyboardUtils.hideKeyboardWithToken2(activity, activity.getWindow().getDecorView().getWindowToken(), 2);
            } catch (Exception e) {
                LOGGER.error("hideKeyboard - exception thrown: ", e);
            }
        }
    }

    private static void logd(final String message) {
        if (DEBUG) {
            LOGGER.debug(message);
        }
    }

    public static void unlockCurrentActivityList() {
        sCurrentActivityListIsUnlocked = true;
        logd("unlockCurrentActivityList - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
    }

    /**
     * Returns true when it consumed the result, so the activity skips its own handling. Cancelling
     * the prompt finishes the locked activity; any other result lifts the blackout.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        logd("onActivityResult:" + requestCode + ", " + resultCode + " " + data);

        switch (requestCode) {
            case 33200:
                logd("onActivityResult requestCode is PIN_LOCK_ACTIVITY_REQUEST_CODE");
                if (resultCode == Activity.RESULT_CANCELED) {
                    logd("onActivityResult resultCode is RESULT_CANCELED");
                    mActivity.finish();
                } else {
                    logd("onActivityResult resultCode is NOT RESULT_CANCELED -- mLockedActivityHider = " + mLockedActivityHider);
                    if (mLockedActivityHider != null) {
                        mLockedActivityHider.removeBlackoutView();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Must run before onStart and onActivityResult: it sets mActivity and the hider they use, and
     * registers for the failed-passcode broadcast.
     */
    public void onCreate(final Activity activity) {
        mActivity = activity;
        mLockedActivityHider = new LockedActivityHider(mActivity);

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_USER_FAILED_PASSCODE));
    }

    public void onDestroy(final Activity activity) {
        try {
            // Errors from unregistering are only logged; mActivity is cleared either way, so a
            // later broadcast finishes nothing.
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.unregisterReceiver(this);
        } catch (Throwable t) {
            LOGGER.error(t);
        }
        mActivity = null;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_USER_FAILED_PASSCODE.equals(action)) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }
    }

    public void onStart(final Activity activity) {
        // getLocalClassName is the list key and must match the name that onStop removes.
        final String className = activity.getLocalClassName();
        onStart(activity, className, false);
    }

    public void onStop(Activity activity) {
        onStop(activity.getLocalClassName(), false);
    }

    /**
     * @param context  The current context.
     * @param activityClassName The calling activity class name.
     * @param cameraProcess flag indicating if a camera activity.
     */
    public void onStart(final Context context, final String activityClassName, boolean cameraProcess) {
        logd("onStart - sActiveActivitiesList size before adding " + activityClassName + " = " + sActiveActivitiesList.size() + ", cameraProcess = " + cameraProcess);
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));
        logd("onStart - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked + ", disposable is " + sCurrentActivityListIsUnlockedDisposable);

        // always cancel any grace period reset that's currently in progress
        if (sCurrentActivityListIsUnlockedDisposable != null) {
            // Disposing leaves the flag true. With a 5000 ms grace period, a return after 3000 ms
            // means the timer never fires and no prompt appears; a return after 6000 ms finds the
            // flag already cleared, so the prompt follows.
            sCurrentActivityListIsUnlockedDisposable.dispose();
            sCurrentActivityListIsUnlockedDisposable = null;
        }

        if (PinLockHelper.isEnabled("PinLockHandler/onStart")) {
            // The prompt is skipped whenever the flag is set, including a return within the grace
            // period after the list has emptied. Otherwise the blackout and the pin lock follow
            // while the lock is enabled.
            if (sCurrentActivityListIsUnlocked) {
                logd("onStart() - sActiveActivitiesList is not empty; adding current activity to set and aborting");
                // Still recorded, so a later onStop has a matching entry to remove.
                sActiveActivitiesList.add(activityClassName);

                logd("onStart - sActiveActivitiesList size after abort flow = " + sActiveActivitiesList.size());
                logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));
                return;
            }

            // put blackout view on the locked activity, if not null
            if (mLockedActivityHider != null) {
                logd("about to launch pin lock, so adding black out view");
                // The overlay goes on first, so locked content stays covered until PinLockActivity
                // returns a result.
                mLockedActivityHider.addBlackoutView();
            }

            PinLockActivity.launch(context, activityClassName, cameraProcess);
        }

        // Reached when the lock is disabled or after the prompt has been launched; either way the
        // activity now counts as active.
        sActiveActivitiesList.add(activityClassName);

        logd("onStart - sActiveActivitiesList size after doing things = " + sActiveActivitiesList.size());
        logd("onStart - sActiveActivitiesList contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));
    }

    /**
     * @param activityClassName The calling activity class name.
     * @param cameraProcess flag indicating if a camera activity.
     */
    public void onStop(final String activityClassName, boolean cameraProcess) {
        logd("onStop - activity name = " + activityClassName + ", cameraProcess = " + cameraProcess);
        // Removes one matching entry; a name that was never added leaves the list unchanged.
        sActiveActivitiesList.remove(activityClassName);
        logd("onStop - sActiveActivitiesList size = " + sActiveActivitiesList.size());
        logd("onStop - sActiveActivitiesList now contains: " + StringUtils.joinList(sActiveActivitiesList, ", "));

        long gracePeriod = PinLockHelper.getGracePeriod();
        logd("onStop - grace period is: " + gracePeriod);
        // Relocking begins only once no tracked activity is started. Android starts the next
        // activity before stopping the previous one, so moving between tracked screens does not
        // empty the list.
        if (sActiveActivitiesList.isEmpty()) {
            if (gracePeriod <= 0) {
                // nothing to wait for -- change sCurrentActivityListIsUnlocked immediately
                sCurrentActivityListIsUnlocked = false;
            } else {
                // lock again once the grace period has elapsed
                sCurrentActivityListIsUnlockedDisposable = Observable.timer(gracePeriod, TimeUnit.MILLISECONDS)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Runs on the main thread, the same thread as the lifecycle
                                // callbacks that read and reset these fields.
                                sCurrentActivityListIsUnlocked = false;
                                sCurrentActivityListIsUnlockedDisposable = null;
                            }
                        });
            }
        }

        logd("onStop - sCurrentActivityListIsUnlocked is: " + sCurrentActivityListIsUnlocked);
        logd("onStop - sCurrentActivityListIsUnlocked is " + sCurrentActivityListIsUnlocked);
        // remove blackout view from the locked activity, if not null
        if (mLockedActivityHider != null) {
            // With the overlay lifted on stop, a later onStart begins from an uncovered window and
            // adds a new overlay only if the prompt is needed.
            mLockedActivityHider.removeBlackoutView();
        }
    }
}
