/*
 * Forwards each category, action and label event to the shared BillingManager instance's
 * trackEvent.
 */
package com.obnevio.garrevik

import app.billing4.BillingManager

object AnalyticsTracker {

    private val logger = BillingManager.InstanceHolder.getInstance()

    fun trackEvent(category: String, action: String, label: String) {
        logger.trackEvent(category, action, label)
    }
}
