/*
 * Describes one screen state emitted to the activity, with optional purchase details and tracking
 * flags.
 */
package com.evernote.messages

data class InterstitialState(
    val state: State,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
) {
    /**
     * The activity handles four values; both show-interstitial values get no activity action.
     */
    enum class State {
        SHOW_INTERSTITIAL,
        SHOW_INTERSTITIAL_VARIANT,
        PURCHASE,
        CLOSE_INTERSTITIAL,
        SHOW_DIALOG,
        CLOSE_DIALOG
    }
}
