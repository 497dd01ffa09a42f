package com.evernote.util.rx;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of running or finished streams by key, so that a recreated screen picks up
 * the stream its earlier instance started instead of starting the work again.
 */
public final class ObservableCache {

    private static final Map<String, Object> CACHE = new HashMap<>();

    private ObservableCache() {
    }

    /** The stream stored under key, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public static synchronized <T> T get(String key) {
        return (T) CACHE.get(key);
    }

    public static synchronized void put(String key, Object stream) {
        CACHE.put(key, stream);
    }

    public static synchronized void remove(String key) {
        CACHE.remove(key);
    }

    /** Removes the entry only while it still holds this stream. */
    static synchronized void remove(String key, Object stream) {
        if (CACHE.get(key) == stream) {
            CACHE.remove(key);
        }
    }
}
