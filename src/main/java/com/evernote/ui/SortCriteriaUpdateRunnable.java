/*
 * Main-thread half of a sort change. It releases the old list cursor, installs the new one, resets
 * the saved list and drag positions, rebuilds the adapter and scrolls to the top. If the fragment
 * is gone or detached, or no cursor was built, it releases any cursor and returns, and the
 * progress bar is not hidden.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class SortCriteriaUpdateRunnable implements Runnable
{
    final SortCriteriaRunnable this$2;
    final NoteListCursor val$newCursor;
    
    SortCriteriaUpdateRunnable(final SortCriteriaRunnable this$2, final NoteListCursor val$newCursor) {
        this.this$2 = this$2;
        this.val$newCursor = val$newCursor;
    }
    
    @Override
    public void run() {
        if (this.this$2.this$1.fragment.isDestroyed || !this.this$2.this$1.fragment.isAttachedToActivity() || this.val$newCursor == null) {
            if (this.val$newCursor != null) {
                this.val$newCursor.release();
            }
            return;
        }
        this.this$2.this$1.fragment.setProgressBarVisibility(false);
        this.this$2.this$1.fragment.mActivity.closeContextMenu();
        // The old cursor is released here because the fragment's reference to it is replaced on
        // the next step.
        if (this.this$2.this$1.fragment.noteListAdapter != null) {
            this.this$2.this$1.fragment.noteListAdapter.release();
        }
        this.this$2.this$1.fragment.setNoteListCursor(this.val$newCursor);
        // The saved positions are set to -1 because they refer to the old order.
        this.this$2.this$1.fragment.listPosition = -1;
        this.this$2.this$1.fragment.dragPosition = -1;
        this.this$2.this$1.fragment.createAdapter2(this.val$newCursor, false);
        this.this$2.this$1.fragment.listView.setSelection(0);
    }
}
