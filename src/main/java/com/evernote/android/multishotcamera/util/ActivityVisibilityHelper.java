package com.evernote.android.multishotcamera.util;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per activity: runs fragment and dialog changes while the activity is resumed, and keeps
 * the ones asked for while it is paused until it resumes again, so no change is lost to a saved
 * state.
 */
public final class ActivityVisibilityHelper implements LifecycleEventObserver {

    private static final Map<FragmentActivity, ActivityVisibilityHelper> HELPERS = new WeakHashMap<>();

    public static synchronized ActivityVisibilityHelper get(@NonNull FragmentActivity activity) {
        ActivityVisibilityHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ActivityVisibilityHelper(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    private final FragmentActivity mActivity;
    private final List<Runnable> mPending = new ArrayList<>();

    /** Whether the activity is between onResume and onPause. */
    public boolean mResumed;

    private ActivityVisibilityHelper(FragmentActivity activity) {
        mActivity = activity;
        mResumed = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                mResumed = true;
                List<Runnable> pending = new ArrayList<>(mPending);
                mPending.clear();
                for (Runnable runnable : pending) {
                    runnable.run();
                }
                break;
            case ON_PAUSE:
                mResumed = false;
                break;
            case ON_DESTROY:
                mPending.clear();
                source.getLifecycle().removeObserver(this);
                synchronized (ActivityVisibilityHelper.class) {
                    HELPERS.remove(mActivity);
                }
                break;
            default:
                break;
        }
    }

    public void showDialog(@NonNull DialogFragment dialog, String tag) {
        runWhenResumed(() -> dialog.show(mActivity.getSupportFragmentManager(), tag));
    }

    /**
     * Dismisses the dialog shown under this tag, if there is one.
     */
    public void dismissDialog(String tag) {
        runWhenResumed(() -> {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        });
    }

    public void addFragment(@IdRes int containerId, @NonNull Fragment fragment, int transition) {
        runWhenResumed(() -> begin(transition).add(containerId, fragment).commit());
    }

    public void replaceFragment(@IdRes int containerId, @NonNull Fragment fragment, int transition) {
        runWhenResumed(() -> begin(transition).replace(containerId, fragment).commit());
    }

    public void removeFragment(@NonNull Fragment fragment, int transition) {
        runWhenResumed(() -> begin(transition).remove(fragment).commit());
    }

    public void attachFragment(@NonNull Fragment fragment, int transition) {
        runWhenResumed(() -> begin(transition).attach(fragment).commit());
    }

    public void detachFragment(@NonNull Fragment fragment, int transition) {
        runWhenResumed(() -> begin(transition).detach(fragment).commit());
    }

    private FragmentTransaction begin(int transition) {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        return manager.beginTransaction().setTransition(transition);
    }

    private void runWhenResumed(Runnable runnable) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (mResumed) {
            runnable.run();
        } else {
            mPending.add(runnable);
        }
    }
}
