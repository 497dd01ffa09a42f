package com.evernote.messages;

import android.app.Activity;

import com.evernote.client.Account2;

/**
 * Supplies the card stack shown for a message card.
 */
public interface CardStackProvider {

    /**
     * FrameCardView casts the card's producer to this type.
     */
    CardStack getCardStack(Activity activity, Account2 account, MessageCards.MessageCard card);
}
