/*
 * Runs a card scan off the UI thread through the manager's scanCardWithCallback and relays each
 * intermediate scan report to the listener, then delivers the final result when the task
 * completes. The intermediate contact data and error are written into two fields on the background
 * thread and read back in onProgressUpdate on the UI thread, where the listener's onCardScanned is
 * called. The final onContactNote call carries the result's LinkedIn error.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardScanManager$1 extends AsyncTask<Void, Void, CardScanManager.CardScanResult> {
    /**
     * Latest values reported by the scan callback, kept until onProgressUpdate hands them to the
     * listener.
     */
    private ContactNoteData contactData;
    private CardscanManagerError details;
    final CardScanManager.CardScanListener val$callback;
    final CardScanManager this$0;
    final Uri val$uri;

    CardScanManager$1(CardScanManager this$0, Uri uri, CardScanManager.CardScanListener contactNoteCallback) {
        this.this$0 = this$0;
        this.val$uri = uri;
        this.val$callback = contactNoteCallback;
    }

    protected CardScanManager.CardScanResult doInBackground(Void... params) {
        return this.this$0.scanCardWithCallback(this.val$uri, new CardScanManager.CardScanCallback() {
            @Override
            public void onCardScanned(ContactNoteData contactData, CardscanManagerError details) {
                CardScanManager$1.this.contactData = contactData;
                CardScanManager$1.this.details = details;
                // publishProgress only queues onProgressUpdate, so the fields are read later; a
                // second report arriving before that runs replaces the first.
                CardScanManager$1.this.publishProgress(new Void[0]);
            }
        });
    }

    protected void onPostExecute(CardScanManager.CardScanResult result) {
        if (this.val$callback != null) {
            // The second argument is the LinkedIn error, not the scan error that the plain scan
            // task reports.
            this.val$callback.onContactNote(result.getContactData(), result.getLinkedInError());
        }
    }

    protected void onProgressUpdate(Void... values) {
        if (this.val$callback != null) {
            this.val$callback.onCardScanned(this.contactData, this.details);
        }
    }
}
