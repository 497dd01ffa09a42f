/*
 * Lists the events the carousel view emits, each with its card and position. The presenter filters
 * them by subtype and maps each to a state.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCards

sealed class HvaCarouselUiEvent {

    data class Accept(val card: MessageCards.MessageCard, val position: Int) : HvaCarouselUiEvent()

    data class Close(val card: MessageCards.MessageCard, val position: Int) : HvaCarouselUiEvent()

    data class Next(val card: MessageCards.MessageCard, val position: Int) : HvaCarouselUiEvent()
}
