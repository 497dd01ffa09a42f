/*
 * Repairs a note's content off the main thread and reports the outcome to a TaskCallback. Each
 * repair method starts an anonymous AsyncTask that calls EnmlValidator and, when the note carried
 * scannable corruption, updates its note flags and sends an ordered broadcast with the note guid.
 * An exception in the background is stored and passed to listener.complete in onPostExecute,
 * cancellation goes to listener.cancel, and a failure to start the task is reported to complete at
 * once. The result value passed to the listener is always null.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.Account2;

import app.scan.ScannableIntentKt;

import logging2.TagLogger;

/**
 * Repairs ENML for a note
 */
public class EnmlAsyncTask {
    protected static final TagLogger LOG = TagLogger.forClass(EnmlAsyncTask.class);
    protected final Account2 account;

    @NonNull
    protected Context appContext;

    @NonNull
    protected TaskCallback listener;

    /**
     * The listener is required and a null one throws IllegalArgumentException; the account is not
     * checked here.
     */
    public EnmlAsyncTask(@NonNull Account2 account, TaskCallback listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        this.appContext = Evernote.getAppContext();
        this.listener = listener;
        this.account = account;
    }

    /**
     * Reverts the note through the task's own account, passing defaultStr to the validator.
     */
    public void repairNote(final String guid, final boolean wasRevertedByUser, final boolean hasScannableCorruption, final String defaultStr) {
        try {
            new AsyncTask<Void, Void, Void>() {
                // Set on the background thread and read in onPostExecute; it stays null when the
                // repair succeeded.
                Exception failure;

                @Override
                protected void onCancelled() {
                    listener.cancel();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        EnmlValidator.revertNoteContent(account, guid, wasRevertedByUser, defaultStr);
                        // The flag update and broadcast run only after the revert returned without
                        // throwing, so a failed revert never announces that corruption was
                        // cleared.
                        if (hasScannableCorruption) {
                            account.getSearchHelper().updateNoteFlags(guid, wasRevertedByUser, 0, 3);
                            Intent intent = new Intent("com.obnevio.scannable.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ScannableIntentKt.sendScannableOrderedBroadcast(Evernote.getAppContext(), intent);
                        }
                        return null;
                    } catch (Exception e) {
                        failure = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    listener.complete(failure, null);
                }
            }.execute();
        } catch (Exception e) {
            // An exception from creating or starting the task is reported here on the calling
            // thread, before any background work.
            listener.complete(e, null);
        }
    }

    /**
     * The note is recovered through the task's own account, while the flag update in the scannable
     * branch uses the account passed to this method.
     */
    public void repairNoteForAccount(final Account2 account, final String guid, final boolean wasRevertedByUser, final boolean hasScannableCorruption) {
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception failure;

                @Override
                protected void onCancelled() {
                    listener.cancel();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        EnmlValidator.recoverNote2(EnmlAsyncTask.this.account, guid, wasRevertedByUser);
                        if (hasScannableCorruption) {
                            account.getSearchHelper().updateNoteFlags(guid, wasRevertedByUser, 0, 3);
                            Intent intent = new Intent("com.obnevio.scannable.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ScannableIntentKt.sendScannableOrderedBroadcast(Evernote.getAppContext(), intent);
                        }
                        return null;
                    } catch (Exception e) {
                        // Any exception from recovery, flag update or broadcast is kept and
                        // reported once in onPostExecute.
                        failure = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    listener.complete(failure, null);
                }
            }.execute();
        } catch (Exception e) {
            listener.complete(e, null);
        }
    }
}
