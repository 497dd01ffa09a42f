/*
 * Builds a new note list cursor on a worker thread for a NEW_CURSOR refresh, which is message 5
 * with arg1 0. It then checks, while holding the UpdateGuidFetcher lock for the current filter
 * guid, whether the notebook named by the fetched update guid still exists. The cursor and the
 * inverted result are posted to mainHandler as an ApplyCursorRunnable, which shows a dialog when
 * the check fails.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.UpdateGuidFetcher;

class NewCursorRunnable implements Runnable
{
    final NoteListHandler handler;
    final boolean val$force;
    
    NewCursorRunnable(final NoteListHandler handler, final boolean val$force) {
        this.handler = handler;
        this.val$force = val$force;
    }
    
    @Override
    public void run() {
        if (this.handler.fragment.isDestroyed) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out");
            return;
        }
        // Passes true only when no list cursor exists yet.
        final NoteListCursor entityHelper2 = this.handler.fragment.createEntityHelper2(this.handler.fragment.noteListAdapter == null);
        // True only when the account has more than one notebook: a count of 1 gives false.
        this.handler.fragment.isDataChanged = (this.handler.fragment.getAccount().getNotebookProvider().getNotebookCount() > 1);
        final String filterGuid = this.handler.fragment.getFilterGuid();
        boolean b;
        try {
            UpdateGuidFetcher.getInstance().lock2(filterGuid);
            final String fetchUpdateGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(this.handler.fragment.getAccount(), filterGuid);
            if (fetchUpdateGuid != null) {
                if (this.handler.fragment.isLinked) {
                    b = this.handler.fragment.getAccount().getNotebookProvider().existsRemoteNotebook(fetchUpdateGuid);
                }
                else {
                    b = this.handler.fragment.getAccount().getNotebookProvider().notebookExists(fetchUpdateGuid, false);
                }
            }
            else {
                // With no update guid there is nothing to check, so the notebook is taken to
                // exist.
                b = true;
            }
        }
        finally {
            // Unlocking in finally frees the guid lock even if the fetch throws. An unlock failure
            // is swallowed so it cannot replace that exception.
            try {
                UpdateGuidFetcher.getInstance().unlock(filterGuid);
            }
            catch (Exception ex) {}
        }
        // !b makes ApplyCursorRunnable show the dialog instead of applying the cursor.
        this.handler.fragment.mainHandler.post(new ApplyCursorRunnable(this, !b, entityHelper2));
    }
}
