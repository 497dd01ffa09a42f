/*
 * Loads a linked notebook's share info for an account, fills in the owner's user id when it is 0,
 * and reports to a callback. fetchLinkedNotebookInfo does the blocking work and leaves the
 * notebook or the error in fields. execute2 runs it on an AsyncTask and passes both fields to the
 * callback's complete, or calls cancel() if the task is cancelled.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookShareInfo;
import com.evernote.publicinterface.ScannableUris;

import api.auth.AuthStruct;
import logging2.TagLogger;

public class NoteLinkAsyncTask {
    protected static final TagLogger noteLinkLogger = TagLogger.forClass(NoteLinkAsyncTask.class);

    protected Account2 account;
    protected String guid;

    protected NotebookShareInfo linkedNotebook;
    protected Exception error;
    protected TaskCallback<NotebookShareInfo> callback;

    public NoteLinkAsyncTask(Account2 account, String linkGuid, TaskCallback<NotebookShareInfo> callback) {
        // Both values are required and fail fast; the callback may be null.
        if (account == null || linkGuid == null) {
            throw new IllegalArgumentException();
        }

        this.account = account;
        this.guid = linkGuid;

        this.callback = callback;
    }

    public Void fetchLinkedNotebookInfo() {
        try {
            this.linkedNotebook = this.account.getNotebookProvider().getLinkedNotebookInfo(this.guid);
            // An owner id of 0 is treated as unknown. It is looked up from the linked notebook's
            // username, then written to the local linked-notebooks table row with this guid.
            if (this.linkedNotebook.ownerUserId == 0) {
                try {
                    Context context = Evernote.getAppContext();
                    AuthStruct struct = EvernoteService.getSession2(context, this.account.getAccountInfo()).getPublicUserInfo(this.linkedNotebook.linkedNotebook.getUsername());
                    this.linkedNotebook.ownerUserId = struct.getUserId();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_id", Integer.valueOf(this.linkedNotebook.ownerUserId));

                    int updatedRows = this.account.getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, contentValues, "guid=?",
                            new String[]{this.guid});
                    noteLinkLogger.debug("getLinkedNotebookInfo: rows updated:" + updatedRows + " for notebook guid = " + this.guid);
                } catch (Exception e) {
                    noteLinkLogger.error("getLinkedNotebookInfo guid:" + this.guid, e);
                }
            }
        } catch (Exception e) {
            // Failures in loading the notebook itself become the error passed to the callback.
            this.error = e;
        }
        // Always returns null; the outcome is read from the linkedNotebook and error fields.
        return null;
    }

    public Exception getError() {
        return error;
    }

    public NotebookShareInfo getLinkedNotebook() {
        return linkedNotebook;
    }

    public void execute2() {
        try {
            AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onCancelled() {
                    if (NoteLinkAsyncTask.this.callback != null) {
                        NoteLinkAsyncTask.this.callback.cancel();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return NoteLinkAsyncTask.this.fetchLinkedNotebookInfo();
                }

                @Override
                protected void onPostExecute(Void unused) {
                    if (NoteLinkAsyncTask.this.callback != null) {
                        NoteLinkAsyncTask.this.callback.complete(NoteLinkAsyncTask.this.error, NoteLinkAsyncTask.this.linkedNotebook);
                    }
                }
            };
            // execute uses AsyncTask's default serial executor.
            asyncTask.execute(new Void[0]);
        } catch (Exception e) {
            if (this.callback != null) {
                // If the task can't be started, the callback gets the exception and no notebook.
                this.callback.complete(e, null);
            }
        }
    }
}
