/*
 * Runs on the main handler with the reminder cursor built by ReminderRefreshRunnable and merges it
 * into the current noteListAdapter, then notifies the adapter. If the fragment is gone, detached
 * or has no list cursor, the helper is released instead.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class ApplyReminderHelperRunnable implements Runnable
{
    final NoteListCursor val$helper;
    final ReminderRefreshRunnable this$2;
    
    ApplyReminderHelperRunnable(final ReminderRefreshRunnable this$2, final NoteListCursor val$helper) {
        this.this$2 = this$2;
        this.val$helper = val$helper;
    }
    
    @Override
    public void run() {
        if (!this.this$2.this$1.fragment.isDestroyed && this.this$2.this$1.fragment.isAttachedToActivity() && this.this$2.this$1.fragment.noteListAdapter != null) {
            this.this$2.this$1.fragment.noteListAdapter.mergeFrom(this.val$helper);
            this.this$2.this$1.fragment.noteAdapter.notifyDataSetChanged();
            this.this$2.this$1.fragment.getAdapterCount();
            // A forced reminder refresh (message 9 with arg1 == 2) is followed by a full refresh.
            if (this.this$2.val$force) {
                this.this$2.this$1.fragment.refresh();
            }
        }
        else if (this.val$helper != null) {
            this.val$helper.release();
        }
    }
}
