package com.evernote.android.arch.common.lifecycleaware;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Keeps an activity's theme in line with the app's dark/light choice: when the activity comes back
 * to the front after the choice changed (ThemeChangeBroadcastReceiver sets it in every process),
 * the activity is recreated with the matching theme.
 */
public final class ThemeValidator implements LifecycleObserver {

    private final Activity mActivity;

    private ThemeValidator(Activity activity) {
        mActivity = activity;
    }

    /**
     * Follows the activity's lifecycle from now on; an activity without a lifecycle is left alone.
     */
    public static void attach(@NonNull Activity activity) {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new ThemeValidator(activity));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode != AppCompatDelegate.MODE_NIGHT_YES && nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
            // the system decides, so the activity's own configuration is right by definition
            return;
        }
        boolean wantsNight = nightMode == AppCompatDelegate.MODE_NIGHT_YES;
        int uiMode = mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNight = uiMode == Configuration.UI_MODE_NIGHT_YES;
        if (wantsNight != isNight && !mActivity.isFinishing()) {
            mActivity.recreate();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        ((LifecycleOwner) mActivity).getLifecycle().removeObserver(this);
    }
}
