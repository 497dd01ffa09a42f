/*
 * Forwards each tracking call from the filter module's Tracker interface to the app's static event
 * tracker, passing category, action and label unchanged.
 */
package com.obnevio.scannable

import com.obnevio.filterimage.Tracker

class FilterTrackerBridge : Tracker {
    override fun track(category: String, action: String, label: String) {
        com.evernote.client.tracker.Tracker.trackEvent(category, action, label)
    }
}
