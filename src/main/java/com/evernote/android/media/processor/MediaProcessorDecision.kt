package com.evernote.android.media.processor

/**
 * What the user decided for a processed image: ACTIVE images are still offered, SAVED and
 * IGNORED ones are done with and are no longer shown.
 */
enum class MediaProcessorDecision {
    ACTIVE,
    SAVED,
    IGNORED
}
