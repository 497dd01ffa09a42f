/*
 * Converts text containing note links into a SpannableStringBuilder on a background thread using
 * NoteLinkParser. convertLinks starts an AsyncTask whose result, or the exception it caught, goes
 * to the callback's complete; cancellation goes to cancel, and a failure to start is reported to
 * complete directly.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.evernote.client.Account2;
import com.evernote.note.composer.NoteLinkParser;

public class EvernoteLinkConversionAsyncTask {

    protected final NoteLinkParser converter;
    protected final TaskCallback<SpannableStringBuilder> listener;

    public EvernoteLinkConversionAsyncTask(Account2 account, Context appContext, TaskCallback<SpannableStringBuilder> listener) {
        // The context is checked but not stored; the parser gets only the account.
        if (listener == null || appContext == null) {
            throw new IllegalArgumentException();
        }

        this.listener = listener;
        // One parser is built here and reused by every convertLinks call.
        converter = new NoteLinkParser(account);
    }

    public void convertLinks (final CharSequence text) {

        try {
            new AsyncTask<Void, Void, SpannableStringBuilder>() {

                Exception failure;

                @Override
                protected void onCancelled() {
                    listener.cancel();
                }

                @Override
                protected SpannableStringBuilder doInBackground(Void... params) {

                    try {
                        return converter.toSpannable(text);
                    } catch (Exception e) {
                        // On failure the builder passed to complete is null and the exception
                        // explains why.
                        failure = e;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(SpannableStringBuilder result) {
                    listener.complete(failure, result);
                }
            }.execute();

        } catch (Exception e) {
            listener.complete(e, null);
        }
    }
}
