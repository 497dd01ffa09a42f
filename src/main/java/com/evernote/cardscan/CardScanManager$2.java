/*
 * Scans the image at the given URI on a background thread with scanCard, then passes the contact
 * data and scan error to the callback on the UI thread; a null callback drops the result.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;

class CardScanManager$2 extends AsyncTask<Void, Void, CardScanManager.CardScanResult> {
    final CardScanManager.CardScanCallback val$callback;
    final CardScanManager this$0;
    final Uri val$uri;

    CardScanManager$2(CardScanManager this$0, Uri uri, CardScanManager.CardScanCallback cardScanCallback) {
        this.this$0 = this$0;
        this.val$uri = uri;
        this.val$callback = cardScanCallback;
    }

    protected CardScanManager.CardScanResult doInBackground(Void... params) {
        return this.this$0.scanCard(this.val$uri);
    }

    protected void onPostExecute(CardScanManager.CardScanResult result) {
        if (this.val$callback != null) {
            this.val$callback.onCardScanned(result.getContactData(), result.getScanError());
        }
    }
}
