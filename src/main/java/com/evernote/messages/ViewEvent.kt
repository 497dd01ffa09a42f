/*
 * Lists every UI action the activity sends to the view model; the mapper turns each into a state.
 */
package com.evernote.messages

sealed class ViewEvent {
    object ResumeEvent : ViewEvent()
    /**
     * trackCtaClick defaults to false.
     */
    data class Purchase(val isMonthlySubscription: Boolean, val trackCtaClick: Boolean = false) : ViewEvent()
    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false) : ViewEvent()
    object ShowDialogRequest : ViewEvent()
    object DismissDialog : ViewEvent()
}
