/*
 * Forwards analytics events to a tracker obtained once from PhotoConfigHolder when the object
 * first initializes. track replaces a null label with an empty string, while trackWithExtra passes
 * the label and the extra map through unchanged.
 */
package com.obnevio.selroria

import identity.photo.config.PhotoConfig

object EventTracker {

    private val tracker = PhotoConfig.PhotoConfigHolder.obtain()

    fun track(category: String, action: String, label: String?) {
        tracker.trackEvent(
            category,
            action,
            label ?: ""
        )
    }

    fun trackWithExtra(
        category: String,
        action: String,
        label: String?,
        extra: Map<String, String>
    ) {
        tracker.trackEventWithParams(
            category,
            action,
            label,
            extra
        )
    }

}
