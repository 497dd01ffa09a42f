package com.evernote.util

import android.content.Intent
import com.evernote.client.tracker.Tracker

/**
 * Counts app starts that come from a home-screen widget. Widget intents carry the widget's
 * account in the "WIDGET_USER_ID" extra (see AccountUtils).
 */
object WidgetTracker {

    @JvmStatic
    fun trackIntent(intent: Intent?) {
        if (intent == null || !intent.hasExtra("WIDGET_USER_ID")) {
            return
        }
        Tracker.trackEvent("widget", "open_app", intent.action ?: "", null)
    }
}
