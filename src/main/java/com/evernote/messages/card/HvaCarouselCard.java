package com.evernote.messages.card;

import android.app.Activity;

import com.evernote.client.Account2;
import com.evernote.messages.MessageCards;
import com.evernote.messages.PromoCardView;

/**
 * The intro card of the carousel series. It is drawn from its message card's icon, title, body
 * and producer actions, like the other resource-based cards.
 */
public class HvaCarouselCard extends PromoCardView {

    public HvaCarouselCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception {
        super(activity, account, card);
    }
}
