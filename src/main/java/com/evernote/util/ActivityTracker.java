package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that are alive (ActivityTracker2 registers them as they are created and
 * destroyed), and small helpers about activities: the screen name, landscape and multi-window
 * state, which activities can take an intent, and starting one with a transition.
 */
public final class ActivityTracker {

    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    private ActivityTracker() {
    }

    public static synchronized void register(@NonNull Activity activity) {
        sActivities.add(new WeakReference<>(activity));
    }

    public static synchronized void unregister(@NonNull Activity activity) {
        Iterator<WeakReference<Activity>> iterator = sActivities.iterator();
        while (iterator.hasNext()) {
            Activity tracked = iterator.next().get();
            if (tracked == null || tracked == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * The activities alive now, oldest first.
     */
    public static synchronized List<Activity> getAllActivities() {
        List<Activity> activities = new ArrayList<>(sActivities.size());
        for (WeakReference<Activity> reference : sActivities) {
            Activity activity = reference.get();
            if (activity != null) {
                activities.add(activity);
            }
        }
        return activities;
    }

    /**
     * The name of the screen in logs: the activity's class name without the package.
     */
    public static String getScreenName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }

    /**
     * The activities that can handle the intent.
     */
    public static List<ResolveInfo> queryActivities(Intent intent) {
        return Evernote.getAppContext().getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInMultiWindow(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
    }

    /**
     * Starts the activity growing out of the given view.
     */
    public static void startActivityWithTransition(Context context, Intent intent, View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            context.startActivity(intent);
            return;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ContextCompat.startActivity(context, intent, options.toBundle());
    }
}
