/*
 * Button handler for the share-notebook card, with one "share instead" action. A click less than 3
 * seconds after the last accepted one is ignored. Otherwise the click time is stored in the
 * provider's shared field, the card is marked COMPLETE, and ShareNotebookTask runs on the thread
 * pool, later launching the share flow and resetting the timestamp.
 */
package com.evernote.help;

import android.app.Activity;
import android.os.AsyncTask;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.messages.CardViewProvider;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;

class ShareNotebookCard implements CardViewProvider.CardActions {

    final EducationalCards cards;
    final Activity activity;
    final MessageCards.MessageCard cardType;
    final Account2 account;

    ShareNotebookCard(EducationalCards cards, final Activity activity, final MessageCards.MessageCard cardType, Account2 account) {
        this.cards = cards;
        this.activity = activity;
        this.cardType = cardType;
        this.account = account;
    }

    @Override
    public boolean handleClick(int index) {
        long now = System.currentTimeMillis();
        // ignore repeated clicks within 3 seconds
        if (now - cards.mShareNotebookClicked < 3000) {
            return false;
        }
        cards.mShareNotebookClicked = now;
        MessageManager.getInstance2().setState(cardType, MessageCards.CardState.COMPLETE);
        new ShareNotebookTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return false;
    }

    @Override
    public String getText(int index) {
        return activity.getString(R.string.share_instead);
    }

    @Override
    public int size() {
        return 1;
    }
}
