package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

/**
 * Measures the time between two timestamps. This class supports a set of
 * consecutive measurement runs as well as an average time and it can be
 * paused by setting a pause depth.
 */
public class TimeTracker implements Parcelable {
    /**
     * Key used by start, stop and reset for the single unkeyed interval.
     */
    private static final int DEFAULT_KEY = Integer.MIN_VALUE;

    private static final Random random = new Random();

    /**
     * Maps each interval key to its System.nanoTime start. An entry exists only while its interval
     * runs.
     */
    private final SparseLongArraySupport timestamps;
    private long lastNanos;
    private long totalNanos;
    private int pauseDepth;
    private int count;

    public TimeTracker() {
        this(0);
    }

    public TimeTracker(int pauseDepth) {
        this.pauseDepth = pauseDepth;
        this.timestamps = new SparseLongArraySupport();
    }

    /**
     * Returns -1 when no interval for the key is running. Callers test for >= 0.
     */
    private synchronized long getStartNanos(int key) {
        return timestamps.get(key, -1);
    }

    /**
     * Discards the time interval started with {@link #start()}.
     */
    public synchronized void reset() {
        discard(DEFAULT_KEY);
    }

    /**
     * Discards the time interval represented by {@code key}.
     *
     * @param key
     *            the interval's key to discard
     */
    public synchronized void discard(int key) {
        timestamps.delete(key);
    }

    /**
     * @return the average time in milliseconds or 0 if it has not been measured
     *         yet.
     */
    public synchronized long getAverageMillis() {
        // The total is truncated to milliseconds before dividing. A total of 2,999,999 ns over 2
        // runs gives 2/2 = 1.
        return (count == 0) ? 0 : ((totalNanos / 1000000) / count);
    }

    /**
     * @return the number of recorded time intervals
     */
    public synchronized int getCount() {
        return count;
    }

    /**
     * @return the last measured time in milliseconds or 0 if it has not been
     *         measured yet.
     */
    public synchronized long getLastMillis() {
        return lastNanos / 1000000;
    }

    /**
     * Sets the pause depth. A depth larger than 0 means that this time tracker
     * is paused: {@link #start()} has no effect and each {@link #stop()}
     * decreases the depth by one instead of measuring. If the tracker is not
     * paused and a start timestamp is recorded, that interval is stopped
     * before the new depth is set.
     *
     * @param pauseDepth
     *            the desired pause depth
     */
    public synchronized void setPauseDepth(int pauseDepth) {
        // finish the running interval
        if (this.pauseDepth <= 0 && getStartNanos(DEFAULT_KEY) >= 0) {
            stop();
        }
        this.pauseDepth = pauseDepth;
    }

    /**
     * Start recording a timestamp. This time tracker does not support nested
     * intervals. Use {@link #getCount()} to find out how often this method was
     * called successfully or use {@link #startWithKey(int)} if you want to keep
     * track of each measurement and check {@link #getCount()} in order to find
     * out how often it was called successfully.
     * <p>
     * This operation does nothing if there is a pause depth larger than 0.
     */
    public synchronized void start() {
        startWithKey(DEFAULT_KEY);
    }

    /**
     * Start recording a new time interval represented by {@code key}. The key
     * must be unique.
     * <p>
     * This operation does nothing if there is a pause depth larger than 0.
     *
     * @param key
     *            the interval key
     */
    public synchronized void startWithKey(int key) {
        // Starting an already running key overwrites its start time.
        if (pauseDepth <= 0) {
            timestamps.put(key, System.nanoTime());
        }
    }

    /**
     * Does the same as {@link #start()} but returns a random key that will
     * identify the measured time interval. The key can be used in {@link
     * #stopWithKey(int)} to avoid nested intervals.
     *
     * @return the newly created key
     */
    public synchronized int startWithRandomKey() {
        // The shared Random is static, so every tracker draws from it.
        int key = random.nextInt();
        startWithKey(key);
        return key;
    }

    /**
     * Call this method after {@link #start()} and before taking a measurement
     * of the tracked operation again.
     */
    public synchronized void stop() {
        stopWithKey(DEFAULT_KEY);
    }

    /**
     * Same as {@link #stop()} but uses a key for an already started time
     * interval.
     *
     * @param key
     *            the interval key
     */
    public synchronized void stopWithKey(int key) {
        // While paused, each stop only lowers the depth. A running interval keeps its start time
        // and is measured by a later stop once unpaused.
        if (pauseDepth > 0) {
            // decrement and return
            --pauseDepth;

        } else if (getStartNanos(key) >= 0) {
            lastNanos = System.nanoTime() - getStartNanos(key);
            totalNanos += lastNanos;
            ++count;
            // Removing the entry makes a second stop on the same key a no-op.
            timestamps.delete(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pauseDepth);
        dest.writeParcelable(timestamps, flags);
        dest.writeLong(totalNanos);
        dest.writeLong(lastNanos);
        dest.writeInt(count);
    }

    protected TimeTracker(Parcel in) {
        pauseDepth = in.readInt();
        timestamps = in.readParcelable(SparseLongArraySupport.class.getClassLoader());
        totalNanos = in.readLong();
        lastNanos = in.readLong();
        count = in.readInt();
    }

    public static final Creator<TimeTracker> CREATOR = new Creator<TimeTracker>() {
        @Override
        public TimeTracker createFromParcel(Parcel in) {
            return new TimeTracker(in);
        }

        @Override
        public TimeTracker[] newArray(int size) {
            return new TimeTracker[size];
        }
    };
}
