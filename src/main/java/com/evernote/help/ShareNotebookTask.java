/*
 * Picks a notebook off the UI thread through getMostRecentNotebookWithNotes and builds its
 * notebook intent, tagged with the "fd_share_notebook" extra and the account. Back on the UI
 * thread it starts that activity and sets the click timestamp to 0, so the share button accepts
 * clicks again.
 */
package com.evernote.help;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.evernote.util.ServiceLocator;

class ShareNotebookTask extends AsyncTask<Void, Void, Intent> {

    final ShareNotebookCard card;

    ShareNotebookTask(final ShareNotebookCard card) {
        this.card = card;
    }

    @Override
    protected Intent doInBackground(Void... params) {
        Pair<String, String> nb = EducationalCards.getMostRecentNotebookWithNotes(card.activity,
                card.account.getAccountInfo());
        Intent intent = card.account.getNotebookProvider().createNotebookIntent(nb.first,
                nb.second);
        intent.putExtra("fd_share_notebook", true);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, card.account);
        return intent;
    }

    @Override
    protected void onPostExecute(Intent result) {
        card.activity.startActivity(result);
        card.cards.mShareNotebookClicked = 0;
    }
}
