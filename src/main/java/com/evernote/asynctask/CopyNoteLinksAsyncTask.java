/*
 * Builds a newline-separated list of note links off the main thread and copies it to the clipboard
 * when the task finishes. doInBackground asks the account's search helper for each link and
 * appends each one it returns to resultBuilder. onPostResult reads that builder only after the
 * superclass has handled the result.
 */
package com.evernote.asynctask;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;

import app.notes.ClipboardHelper;

import java.util.Collection;

import logging2.TagLogger;

/**
 * Responsible for copying note links in a background thread.
 */
public class CopyNoteLinksAsyncTask extends MultiNoteAsyncTask {
    protected static final TagLogger LOG = TagLogger.forTag(CopyNoteLinksAsyncTask.class.getSimpleName());
    private Collection<String> links;
    private boolean withTitle;
    private StringBuilder resultBuilder;

    public CopyNoteLinksAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, Collection<String> links, boolean withTitle) {
        super(fragment, account);
        this.links = links;
        this.withTitle = withTitle;
        resultBuilder = new StringBuilder();
    }

    @Override
    protected MultiNoteResult doInBackground(Void[] voids) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.COPY_NOTE_LINKS);

        for (String link : links) { // for each note..
            result.count++;
            // The title is looked up only when withTitle is set; otherwise getNoteLink receives
            // null for it.
            String noteTitle = withTitle ? account.getSearchHelper().getNoteTitle(link) : null;
            String noteLink = account.getSearchHelper().getNoteLink(link, noteTitle);
            // A null or empty link marks the entry as skipped and adds nothing to the text, but
            // count still goes up for it.
            if (TextUtils.isEmpty(noteLink)) {
                result.addSkippedGuid(link);
            } else {
                result.addProcessedGuid(link);
                // Each link gets its own trailing newline, so links "a" and "b" produce "a\nb\n".
                resultBuilder.append(noteLink).append("\n");
            }
        }

        return result;
    }

    /**
     * Copies the collected note links to the clipboard.
     */
    @Override
    @CallSuper
    protected void onPostResult(MultiNoteResult result, boolean success) {
        super.onPostResult(result, success);
        LOG.debug("onPostResult - mResultStringBuilder.length() = " + resultBuilder.length());

        // If every entry was skipped, the builder is empty and the clipboard is left untouched.
        if (resultBuilder.length() > 0) {
            ClipboardHelper.copy(resultBuilder.toString(), false);
        }
    }
}
