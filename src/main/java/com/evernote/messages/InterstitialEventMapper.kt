/*
 * Turns a single stream of ViewEvents into per-event-type streams of InterstitialState. Each
 * private stream filters uiEvents by event class and maps it to one state, copying any tracking
 * flag from the event into TrackingInfo. Purchase states also carry the sku and period chosen from
 * the monthly or yearly sku given at construction. getStateStreams returns them unmerged, and each
 * subscribes to uiEvents separately.
 */
package com.evernote.messages

import io.reactivex.Observable

class InterstitialEventMapper(
    private val uiEvents: Observable<ViewEvent>,
    private val monthlySku: String,
    private val yearlySku: String,
    private val experimentalVariant: Boolean = false
) {

    /**
     * Resume event
     */
    private fun resumeStream(): Observable<InterstitialState> =
        uiEvents
            .ofType(ViewEvent.ResumeEvent::class.java)
            .take(1)
            .map {

                // We will only be sending the event once per interstitial activity session
                if (experimentalVariant) {
                    // Chosen by the constructor flag, so one mapper always yields the same show
                    // state.
                    InterstitialState(InterstitialState.State.SHOW_INTERSTITIAL_VARIANT)
                } else {
                    InterstitialState(InterstitialState.State.SHOW_INTERSTITIAL)
                }
            }

    /**
     * Emit purchase event
     */
    private fun purchaseStream(): Observable<InterstitialState> =
        uiEvents
            .ofType(ViewEvent.Purchase::class.java)
            .map { purchaseEvent ->
                return@map InterstitialState(
                    InterstitialState.State.PURCHASE,
                    buildSubscriptionInfo(purchaseEvent.isMonthlySubscription),
                    TrackingInfo(trackCtaClick = purchaseEvent.trackCtaClick)
                )
            }

    /**
     * Emit close interstitial event
     */
    private fun closeInterstitialStream(): Observable<InterstitialState> =
        uiEvents
            .ofType(ViewEvent.CloseInterstitial::class.java)
            .map { closeEvent ->
                return@map InterstitialState(
                    InterstitialState.State.CLOSE_INTERSTITIAL,
                    trackingInfo = TrackingInfo(
                        trackCloseButtonClick = closeEvent.trackCloseButtonClick
                    )
                )
            }

    /**
     * Maps each dialog show request to SHOW_DIALOG.
     */
    private fun showDialogStream(): Observable<InterstitialState> =
        uiEvents
            .ofType(ViewEvent.ShowDialogRequest::class.java)
            .map { InterstitialState(InterstitialState.State.SHOW_DIALOG) }

    /**
     * Maps each dialog dismissal to CLOSE_DIALOG.
     */
    private fun closeDialogStream(): Observable<InterstitialState> =
        uiEvents
            .ofType(ViewEvent.DismissDialog::class.java)
            .map { InterstitialState(InterstitialState.State.CLOSE_DIALOG) }

    /**
     * Used by purchase events, whose trackCtaClick flag moves into TrackingInfo; true gives sku
     * monthlySku with subscription "mo", false gives yearlySku with "yr".
     */
    private fun buildSubscriptionInfo(isMonthlySubscription: Boolean) =
        isMonthlySubscription.let {
            SubscriptionInfo(
                sku = if (it) monthlySku else yearlySku,
                subscription = if (it) "mo" else "yr"
            )
        }


    /**
     * List of streams for the view state
     */
    fun getStateStreams(): List<Observable<InterstitialState>> {
        // Each stream emits only for its own event type, so list order says nothing about emission
        // order.
        return listOf(
            resumeStream(),
            purchaseStream(),
            closeInterstitialStream(),
            showDialogStream(),
            closeDialogStream()
        )
    }
}
