package com.evernote;

import androidx.annotation.NonNull;

/**
 * A value kept in a pref and fetched again with fetch() once refreshIntervalMs has passed since
 * this object last fetched it (the first read in a process always fetches). Between fetches the
 * stored value is returned.
 */
public abstract class RefreshableValue<T> {

    private final PrefKeys.Pref<T> pref;

    private final long refreshIntervalMs;

    private long lastFetchMs;

    public RefreshableValue(@NonNull PrefKeys.Pref<T> pref, long refreshIntervalMs) {
        this.pref = pref;
        this.refreshIntervalMs = refreshIntervalMs;
    }

    public abstract T fetch() throws Exception;

    /**
     * A failing fetch throws out of here and leaves the stored value as it was.
     */
    public synchronized T getValue() throws Exception {
        long now = System.currentTimeMillis();
        if (lastFetchMs == 0 || now - lastFetchMs >= refreshIntervalMs) {
            pref.setValue(fetch());
            lastFetchMs = now;
        }
        return pref.getValue();
    }
}
