/*
 * Worker body for a sort change, message 2. Holding fragment.lock, it resets listPosition to 0,
 * builds a full new cursor and posts it to mainHandler as a SortCriteriaUpdateRunnable.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class SortCriteriaRunnable implements Runnable
{
    final NoteListHandler this$1;
    
    SortCriteriaRunnable(final NoteListHandler this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        // ViewOptionsRunnable takes the same lock, so the two workers never run at the same time.
        synchronized (this.this$1.fragment.lock) {
            if (this.this$1.fragment.isDestroyed) {
                return;
            }
            this.this$1.fragment.listPosition = 0;
            final NoteListCursor entityHelper2 = this.this$1.fragment.createEntityHelper2(true);
            this.this$1.fragment.mainHandler.post(new SortCriteriaUpdateRunnable(this, entityHelper2));
        }
    }
}
