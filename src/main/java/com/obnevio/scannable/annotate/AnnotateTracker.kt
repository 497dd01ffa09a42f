/*
 * Thin wrappers that send click events to the shared Tracker, with fixed category and action so
 * callers pass at most one value.
 */
package com.obnevio.scannable.annotate

import com.evernote.client.tracker.Tracker

object AnnotateTracker {
    fun trackAnnotatePictureClick(){
        Tracker.trackEvent("annotate", "annotate_picture", "click")
    }

    fun trackClickAnnotate(category: String) {
        Tracker.trackEvent(category, "click_annotate", "click")
    }

    fun trackAnnotatePicture(label: String) {
        Tracker.trackEvent("annotate", "annotate_picture",label)
    }
}
