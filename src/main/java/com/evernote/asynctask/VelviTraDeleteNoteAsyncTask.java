/*
 * Turns a map of note keys to outcome flags into a MultiNoteResult for DELETE; no deletion happens
 * here. Each entry adds one to count and is recorded as processed when its flag is true, otherwise
 * as skipped.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

/**
 * Records the results of deleting co-space notes in a background thread.
 */
public class VelviTraDeleteNoteAsyncTask extends MultiNoteAsyncTask {
    protected static final TagLogger LOG = TagLogger.forTag(VelviTraDeleteNoteAsyncTask.class.getSimpleName());
    private Map<String, Boolean> entries;

    public VelviTraDeleteNoteAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, HashMap<String, Boolean> entries) {
        super(fragment, account);
        // The map is copied, so later changes to the caller's map do not reach the task. A null
        // map throws NullPointerException here.
        this.entries = new HashMap<String, Boolean>(entries);
    }

    @Override
    protected MultiNoteResult doInBackground(Void[] voids) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.DELETE);
        LOG.debug("doInBackground - delete coop space " + entries.size() + " note(s)");

        for (Map.Entry<String, Boolean> entry : entries.entrySet()) { // for each selected note...
            result.count++;

            // A null flag counts as a failure: {a=true, b=null} gives count 2, with a processed
            // and b skipped.
            if (entry.getValue() != null && entry.getValue()) {
                result.addProcessedGuid(entry.getKey());
            } else {
                result.addSkippedGuid(entry.getKey());
            }
        }

        return result;
    }

}
