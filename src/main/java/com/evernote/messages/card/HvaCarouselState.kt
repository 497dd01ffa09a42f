/*
 * Holds one carousel state: its status, the card and its position. ACCEPTED and CLOSED are final
 * statuses.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCards

data class HvaCarouselState(val state: Status, val card: MessageCards.MessageCard, val position: Int) {

    enum class Status(val finalState: Boolean) {
        ACCEPTED(true),
        CLOSED(true),
        TRANSITION(false);
    }
}
