package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import io.reactivex.Single;

/**
 * Callers report events through this interface. AnalyticsTracker forwards both kinds of event to
 * Tracker.
 */
public interface EventTracker {

    void trackEvent(@NonNull String eventName, @NonNull String eventAction, @NonNull String eventProperty);

    /**
     * Whether account should write events to Google Analytics
     *
     * @param account {@link Account2} object
     * @return the flag, emitted asynchronously
     */
    Single<Boolean> isWriteEventsEnabled(@NonNull Account2 account);

    void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label);
}
