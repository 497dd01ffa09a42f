/*
 * Maps the free-trial screen's ViewEvents to InterstitialState values through
 * InterstitialEventMapper and logs a tracking event for each state that arrives. onCreated binds
 * the mapper's merged state streams as this view model's state, then subscribes to those states
 * until the view model is destroyed. The mapper is built from the view model's own event stream
 * plus two subscription ids, one monthly and one yearly.
 */
package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.InterstitialEventMapper
import com.evernote.messages.InterstitialState
import com.evernote.messages.ViewEvent
import io.reactivex.Observable

class FreeTrialInterstitialViewModel(
    private val eventTracker: EventTracker
) : ObservableViewModel<InterstitialState, ViewEvent>() {

    /**
     * Created when the view model is constructed, so the event observable is taken before
     * onCreated binds any state.
     */
    private val interstitialViewModelHelper = InterstitialEventMapper(
            getEventObservable(),
            "premium_1mon_offer_001",
            "premium_1year_offer_001")

    /**
     * Shown-variant states send nothing, while every other state sends exactly one event, or two
     * for a close with trackCloseButtonClick.
     */
    private fun handleUiEvent(viewModel: FreeTrialInterstitialViewModel, uiState: InterstitialState) {
        when (uiState.state) {
            InterstitialState.State.CLOSE_INTERSTITIAL -> {
                if (uiState.trackingInfo.trackCloseButtonClick) {
                    viewModel.eventTracker.trackEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "continue_with_basic")
                }
                viewModel.eventTracker.trackEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_dismissed")
            }
            InterstitialState.State.SHOW_INTERSTITIAL_VARIANT -> Unit
            InterstitialState.State.CLOSE_DIALOG -> viewModel.eventTracker.trackEvent("DRDNOTE_27022_BillingPresentation", "cancel_clicked")
            InterstitialState.State.SHOW_INTERSTITIAL -> viewModel.eventTracker.trackEvent(
                    "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_shown")
            InterstitialState.State.SHOW_DIALOG -> viewModel.eventTracker.trackEvent(
                    "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
            // A purchase from the main button is logged as a start click, while one from the
            // picker dialog logs the chosen subscription followed by _selected.
            InterstitialState.State.PURCHASE -> when {
                uiState.trackingInfo.trackCtaClick -> viewModel.eventTracker.trackEvent(
                        "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
                else -> viewModel.eventTracker.trackEvent("DRDNOTE_27022_BillingPresentation", "${uiState.subscriptionInfo?.subscription}_selected")
            }
        }
    }

    override fun onCreated() {
        // The merged mapper streams become the state that states() emits.
        Observable.merge(interstitialViewModelHelper.getStateStreams()).bindState()

        // takeUntilDestroyed ends this subscription with the view model, so tracking stops once it
        // is destroyed.
        states().takeUntilDestroyed()
                .subscribe {
                    handleUiEvent(this, it)
                }
    }

    companion object {
        /**
         * Every call uses split_test_action as the action, so callers pass only the experiment
         * name and the label.
         */
        fun EventTracker.trackEvent(action: String, label: String) {
            trackDataWarehouseEvent("split_test_action", action, label)
        }
    }
}
