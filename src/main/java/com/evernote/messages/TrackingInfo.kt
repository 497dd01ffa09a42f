/*
 * Flags telling trackers which click produced a state.
 */
package com.evernote.messages

data class TrackingInfo(
    val trackCtaClick: Boolean = false,
    val trackCloseButtonClick: Boolean = false
)
