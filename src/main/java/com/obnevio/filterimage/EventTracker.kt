/*
 * Forwards events to the cached Tracker, substituting an empty string for a null label.
 */
package com.obnevio.filterimage

internal object EventTracker {
    private val tracker = Tracker.TrackerHolder.tracker

    fun track(
            category: String,
            action: String,
            label: String?
    ) {
        tracker.track(category, action, label ?: "")
    }
}
