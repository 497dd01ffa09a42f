/*
 * Fetches the user's related-content source preferences away from the main thread through
 * RelatedContentManager. It then reports on the main thread: onSuccess receives the list, and
 * onError is called when the fetch returned null. Nothing is delivered if the task was cancelled
 * or if the callback has already been garbage collected.
 */
package com.evernote.context;

import android.os.AsyncTask;

import com.evernote.client.Account2;
import logging2.TagLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import api.rpc.RelatedContentSourcePreference;

/**
 * Class used to retrieve the context sources preferences associated from the user.
 */

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<RelatedContentSourcePreference>>
{
    protected static final TagLogger LOG = TagLogger.forTag(GetContextSourcesPrefsAsyncTask.class.getSimpleName());

    /**
     * The callback is held weakly so a running task does not keep its caller alive; the caller
     * must keep its own reference for the result to arrive.
     */
    private WeakReference<Callback> callbackWeakRef;

    private Account2 account;

    public GetContextSourcesPrefsAsyncTask(Account2 account, Callback callback)
    {
        callbackWeakRef = new WeakReference<>(callback);

        this.account = account;
    }

    @Override
    protected void onCancelled()
    {
        LOG.debug("onCancelled - called");

        super.onCancelled();
    }

    @Override
    protected List<RelatedContentSourcePreference> doInBackground(Void... params)
    {
        return RelatedContentManager.getInstance().fetchRelatedContentSourcePreferences(account);
    }

    @Override
    protected void onPostExecute(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList)
    {
        // A cancelled task delivers nothing, so neither onSuccess nor onError runs.
        if (isCancelled()) {
            LOG.debug("onPostExecute - isCancelled() is true; returning now");

            return;
        }

        Callback callbackInterface = callbackWeakRef.get();
        if (callbackInterface == null) {
            LOG.warn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now");

            return;
        }

        // Only null counts as a failure; an empty list is passed to onSuccess.
        if (relatedContentSourcePreferenceList == null) {
            LOG.debug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()");

            callbackInterface.onError();
        } else {
            callbackInterface.onSuccess(relatedContentSourcePreferenceList);
        }
    }

    /**
     * The private no-argument constructor means every task is built with an account and a
     * callback.
     */
    private GetContextSourcesPrefsAsyncTask()
    {
    }

    public interface Callback
    {
        void onSuccess(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList);

        void onError();
    }
}
