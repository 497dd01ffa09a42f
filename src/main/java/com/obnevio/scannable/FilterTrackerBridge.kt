package com.obnevio.scannable

import com.obnevio.filterimage.Tracker

class FilterTrackerBridge : Tracker {
    override fun track(category: String, action: String, value: String?) {
        // A null value becomes an empty string, unlike MagicCameraBridge's single space.
        com.evernote.client.tracker.Tracker.trackEvent(category, action, value ?: "")
    }
}
