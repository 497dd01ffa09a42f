/*
 * Turns contact data that has already been parsed into a CardScanResult on a background thread
 * through toCardScanResult, with no image scan, then gives the contact data and the LinkedIn error
 * to the callback on the UI thread when one was supplied.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;

class CardScanManager$3 extends AsyncTask<Void, Void, CardScanManager.CardScanResult> {
    final ContactNoteData val$contactData;
    final SocialSearchManager.ContactNoteCallback val$callback;
    final CardScanManager this$0;

    CardScanManager$3(CardScanManager this$0, ContactNoteData contactNoteData, SocialSearchManager.ContactNoteCallback contactNoteListener) {
        this.this$0 = this$0;
        this.val$contactData = contactNoteData;
        this.val$callback = contactNoteListener;
    }

    protected CardScanManager.CardScanResult doInBackground(Void... params) {
        return this.this$0.toCardScanResult(this.val$contactData);
    }

    protected void onPostExecute(CardScanManager.CardScanResult result) {
        if (this.val$callback != null) {
            this.val$callback.onContactNote(result.getContactData(), result.getLinkedInError());
        }
    }
}
