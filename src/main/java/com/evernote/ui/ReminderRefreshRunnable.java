/*
 * Worker-thread body for message 9. It builds a cursor with createEntityHelperWithOptions(false,
 * true) and posts it to mainHandler as an ApplyReminderHelperRunnable, which merges it. It does
 * nothing when the fragment is destroyed or has no list cursor to merge into.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class ReminderRefreshRunnable implements Runnable
{
    final NoteListHandler this$1;
    /**
     * Forced flag from arg1 == 2, checked after the merge.
     */
    final boolean val$force;
    
    ReminderRefreshRunnable(final NoteListHandler this$1, final boolean val$force) {
        this.this$1 = this$1;
        this.val$force = val$force;
    }
    
    @Override
    public void run() {
        if (this.this$1.fragment.isDestroyed || this.this$1.fragment.noteListAdapter == null) {
            return;
        }
        final NoteListCursor createEntityHelperWithOptions = this.this$1.fragment.createEntityHelperWithOptions(false, true);
        this.this$1.fragment.mainHandler.post(new ApplyReminderHelperRunnable(this, createEntityHelperWithOptions));
    }
}
