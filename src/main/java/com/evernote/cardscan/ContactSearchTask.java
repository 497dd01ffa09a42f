/*
 * Runs a social-contact fetch off the main thread and hands the contacts, plus any error, to a
 * callback on the main thread.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialContact;
import com.evernote.cardscan.socialsearch.SocialSearchManager;

import java.util.ArrayList;

public class ContactSearchTask extends AsyncTask<Void, Void, ArrayList<SocialContact>> {

    private SocialSearchManager.ContactsResultCallback callback = null;
    private SocialSearchManager socialSearchManager;

    private CardscanManagerError error = null;

    public ContactSearchTask(SocialSearchManager socialSearchManager, SocialSearchManager.ContactsResultCallback callback) {
        this.callback = callback;
        this.socialSearchManager = socialSearchManager;
    }

    @Override
    protected ArrayList<SocialContact> doInBackground(Void... params) {
        // A missing authorization only records an error. The fetch still runs, and its result is
        // passed on together with that error.
        if (!socialSearchManager.isLinkedInAuthorized()) {
            error = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_LINKEDIN_DISABLED);
        }
        return socialSearchManager.fetchLinkedInContacts();
    }

    @Override
    protected void onPostExecute(ArrayList<SocialContact> contacts) {
        // When no callback was given, the result is dropped.
        if (callback != null) {
            callback.onContactsResult(contacts, error);
        }
    }
}
