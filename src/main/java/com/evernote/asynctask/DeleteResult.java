/*
 * Result of a multi-note delete whose undo action restores the notes; the action label comes from
 * the stored context and the listener from RestoreClickListener.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.R;
import com.evernote.client.Account2;

import java.util.concurrent.atomic.AtomicReference;

class DeleteResult extends MultiNoteAsyncTask.MultiNoteResult {

    final Context context;
    final DeleteNotesAsyncTask owner;
    /**
     * Holds this same result, set by the creating task after construction; the listener reads the
     * guids through it.
     */
    final AtomicReference reference;

    DeleteResult(DeleteNotesAsyncTask owner, Account2 account, MultiNoteAsyncTask.MultiNoteOperation operation, int count, Context context, AtomicReference reference) {
        super(account, operation, count);
        this.owner = owner;
        this.context = context;
        this.reference = reference;
    }

    @Nullable
    @Override
    protected String getActionLabel() {
        return context.getString(R.string.undo);
    }

    @Nullable
    @Override
    protected View.OnClickListener getActionListener() {
        // A new listener is built on each call, and each one reads the guids from the shared
        // reference when clicked.
        return new RestoreClickListener(this);
    }

}
