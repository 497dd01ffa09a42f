package com.evernote.android.multishotcamera.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.android.camera.util.TimeTracker;

/**
 * One {@link TimeTracker} for each measured step, found by the step's number.
 */
public final class PerformanceTracker {

    private static final SparseArray<TimeTracker> TRACKERS = new SparseArray<>();

    private PerformanceTracker() {
    }

    @NonNull
    public static synchronized TimeTracker get(int id) {
        TimeTracker tracker = TRACKERS.get(id);
        if (tracker == null) {
            tracker = new TimeTracker();
            TRACKERS.put(id, tracker);
        }
        return tracker;
    }
}
