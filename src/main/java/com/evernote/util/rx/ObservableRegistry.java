package com.evernote.util.rx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Remembers, per activity class, the tags of streams that are running. A stream cut off because
 * its activity is recreated stays registered, and the new instance, when it is an
 * {@link ObservableRebindListener}, is told each tag once it has started.
 */
public final class ObservableRegistry implements Application.ActivityLifecycleCallbacks {

    private static final ObservableRegistry INSTANCE = new ObservableRegistry();

    /** Running tags by activity class name. */
    private final Map<String, Set<String>> running = new HashMap<>();
    /** Tags whose subscription ended with a configuration change, to hand to the next instance. */
    private final Map<String, Set<String>> toRebind = new HashMap<>();
    private boolean callbacksRegistered;

    private ObservableRegistry() {
    }

    public static ObservableRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(@NonNull Activity activity, @NonNull String tag) {
        if (!callbacksRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            callbacksRegistered = true;
        }
        tags(running, activity).add(tag);
        tags(toRebind, activity).remove(tag);
    }

    public synchronized void unregister(@NonNull Activity activity, @NonNull String tag) {
        tags(running, activity).remove(tag);
        tags(toRebind, activity).remove(tag);
    }

    public synchronized boolean isRegistered(@NonNull Activity activity, @NonNull String tag) {
        return tags(running, activity).contains(tag);
    }

    /** The subscription ended without the stream ending: keep it for the next instance if recreated. */
    synchronized void onUnsubscribed(@NonNull Activity activity, @NonNull String tag) {
        if (activity.isChangingConfigurations()) {
            tags(toRebind, activity).add(tag);
        } else {
            unregister(activity, tag);
        }
    }

    private static Set<String> tags(Map<String, Set<String>> map, Activity activity) {
        String key = activity.getClass().getName();
        Set<String> tags = map.get(key);
        if (tags == null) {
            tags = new HashSet<>();
            map.put(key, tags);
        }
        return tags;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    /** After the new instance's onCreate has run, so its helpers exist when it subscribes again. */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!(activity instanceof ObservableRebindListener)) {
            return;
        }
        Set<String> pending;
        synchronized (this) {
            pending = new HashSet<>(tags(toRebind, activity));
            tags(toRebind, activity).clear();
        }
        for (String tag : pending) {
            ((ObservableRebindListener) activity).onRebindObservable(tag);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
