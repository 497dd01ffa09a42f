package com.evernote.help;

import com.evernote.util.DateUtil2;

/**
 * Holds a start time and a threshold that isExpired() checks against each other. Thread-safe.
 */
public class ElapsedTimer {
    private long threshold;
    /**
     * Holds a start time in milliseconds, not a duration. setStart and markNow overwrite it, and
     * add() shifts it.
     */
    private long elapsed;

    public ElapsedTimer(long thresholdMillis) {
        this(thresholdMillis, 0);
    }

    /**
     * Checks the start time against the threshold.
     */
    public synchronized boolean isExpired() {
        return DateUtil2.hasElapsed(elapsed, threshold);
    }

    public synchronized void add(long periodMillis) {
        this.elapsed += periodMillis;
    }

    public synchronized void markNow() {
        setStart(System.currentTimeMillis());
    }

    public synchronized void setStart(long startTimeMillis) {
        this.elapsed = startTimeMillis;
    }

    /**
     * Sets the start time to 0 rather than to the current time.
     */
    public synchronized void reset() {
        setStart(0);
    }

    public ElapsedTimer(long thresholdMillis, long startTimeMillis) {
        this.threshold = thresholdMillis;
        this.elapsed = startTimeMillis;
    }
}
