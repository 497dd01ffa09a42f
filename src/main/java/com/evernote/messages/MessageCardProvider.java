package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.Account2;

/**
 * Provides the content and callbacks for message cards.
 */
public interface MessageCardProvider {

    /**
     * Called when card is dismissed.
     */
    void dismissed(Context ctx, Account2 account, MessageCards.MessageCard card, boolean initiatedByUser);

    /**
     * Determine if we should show this card
     */
    boolean wantToShow(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * Called when card is made visible to the user
     */
    void shown(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * @return int a drawable resource id corresponding to a card type
     */
    int getIcon(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * Title text shown on the card for this account.
     */
    String getTitle(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * Full body text; getHighlightableBodyText may name part of it to highlight.
     */
    String getBody(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * @return null if card doesn't highlight text, or string to highlight
     */
    String getHighlightableBodyText(Context ctx, Account2 account, MessageCards.MessageCard card);

    /**
     * Lets the provider refresh the card's status through the message manager for the given
     * account and definition.
     */
    void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition defn, Context ctx);

    /**
     * Returns the actions of the card.
     */
    CardViewProvider.CardActions getCardActions(Activity context, Account2 account, MessageCards.MessageCard card);

    /**
     * Creates a custom card view.
     *
     * @throws java.lang.Exception
     */
    CardViewProvider getCustomCard(Activity context, Account2 account, MessageCards.MessageCard card) throws Exception;

}
