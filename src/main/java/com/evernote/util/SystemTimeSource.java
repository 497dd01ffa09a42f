package com.evernote.util;

/**
 * Provides the system time
 */
public class SystemTimeSource implements TimeProvider {
    /**
     * Wall-clock milliseconds since the epoch; it jumps if the device clock is changed.
     */
    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
