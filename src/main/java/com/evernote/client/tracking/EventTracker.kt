package com.evernote.client.tracking

import com.evernote.client.tracker.Tracker

/**
 * Events of the background web clipper: each is an action with a label, sent under the
 * clipper's category through [Tracker].
 */
object EventTracker {

    private const val CATEGORY = "clipper"

    @JvmStatic
    fun trackEvent(action: String, label: String?) {
        Tracker.trackEvent(CATEGORY, action, label)
    }
}
