/*
 * Runs on the fragment's main handler after NewCursorRunnable has built a new note list cursor on
 * a worker thread, and installs that cursor in the fragment. If the background notebook check
 * failed, it shows dialog 2135 and returns without applying the cursor. Otherwise it refreshes
 * notebook state and the header, releases the cursor if the fragment is gone, swaps the adapter
 * data, updates counts and sends message 7, which NoteListHandler turns into refreshToolbar.
 */
package com.evernote.ui;

import android.view.View;
import com.evernote.ui.helper.NoteListCursor;

class ApplyCursorRunnable implements Runnable
{
    /**
     * Cursor built on the worker thread. From here it is either released or handed to the fragment
     * through setNoteListCursor.
     */
    final NoteListCursor val$newCursor;
    final NewCursorRunnable this$2;
    /**
     * True when NewCursorRunnable found that the filter's notebook does not exist.
     */
    final boolean val$showDialog;
    
    ApplyCursorRunnable(final NewCursorRunnable this$2, final boolean val$showDialog, final NoteListCursor val$newCursor) {
        this.this$2 = this$2;
        this.val$showDialog = val$showDialog;
        this.val$newCursor = val$newCursor;
    }
    
    @Override
    public void run() {
        if (this.val$showDialog) {
            this.this$2.handler.fragment.betterShowDialog(2135);
            return;
        }
        if (this.this$2.handler.fragment.accountKey != null) {
            if (this.this$2.handler.fragment.isNotebookSelection() || this.this$2.handler.fragment.isBusinessNotebook()) {
                this.this$2.handler.fragment.updateNotebookState(this.this$2.handler.fragment.accountKey, this.this$2.handler.fragment.isOffline);
            }
        }
        this.this$2.handler.fragment.refreshNotebookHeader(this.this$2.handler.fragment.accountKey);
        // The notebook header work above still runs for a destroyed fragment. This check only
        // decides the cursor's fate: it is released so it does not stay open with no owner.
        if (this.this$2.handler.fragment.isDestroyed || !this.this$2.handler.fragment.isAttachedToActivity()) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning");
            this.val$newCursor.release();
            return;
        }
        this.this$2.handler.fragment.mActivity.closeContextMenu();
        // The adapter is rebuilt on the new cursor before the previous noteListAdapter is released
        // and replaced, so the adapter is not left pointing at a released cursor.
        this.this$2.handler.fragment.createAdapter2(this.val$newCursor, false);
        if (this.this$2.handler.fragment.noteListAdapter != null) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR cleaning existing entity helper");
            this.this$2.handler.fragment.noteListAdapter.release();
        }
        this.this$2.handler.fragment.setNoteListCursor(this.val$newCursor);
        this.this$2.handler.fragment.updateNoteList();
        this.this$2.handler.fragment.resetNoteListCache();
        if (this.this$2.handler.fragment.isNotebookSelection()) {
            this.this$2.handler.fragment.updateNoteCount();
        }
        else if (this.this$2.handler.fragment.bannerContainer2 != null) {
            // The banner is hidden outside notebook selection.
            this.this$2.handler.fragment.bannerContainer2.setVisibility(View.GONE);
        }
        // Passes on the force flag from the refresh message's arg2.
        this.this$2.handler.fragment.onCursorRefreshed(this.this$2.val$force);
        this.this$2.handler.fragment.mainHandler.sendEmptyMessage(7);
    }
}
