package com.evernote.util;

/**
 * Interface providing time.
 */
public interface TimeProvider {
    /**
     * Lets callers take the clock as a dependency instead of reading system time directly.
     */
    long getTimestamp();
}
