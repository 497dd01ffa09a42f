/*
 * Defines the analytics sink and how it is found. The application object must implement
 * TrackerProvider, and TrackerHolder asks it for a Tracker once and caches it.
 */
package com.obnevio.filterimage

import app.AppContext

interface Tracker {
    fun track(
            category: String,
            action: String,
            label: String
    )

    fun interface TrackerProvider {
        fun getTracker(): Tracker
    }

    class TrackerHolder {
        companion object {
            private var cachedTracker: Tracker? = null

            val tracker: Tracker
                get() = resolveTracker()

            // Lazily obtains the tracker from the application object on first use
            private fun resolveTracker(): Tracker {
                if (cachedTracker == null) {
                    // Throws ClassCastException if the application does not implement
                    // TrackerProvider.
                    val trackerProvider = AppContext.getApp() as TrackerProvider
                    cachedTracker = trackerProvider.getTracker()
                }
                return cachedTracker!!
            }
        }
    }
}
