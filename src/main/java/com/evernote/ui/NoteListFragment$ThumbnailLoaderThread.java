/*
 * Background thread that asks positionResolver where a note now sits in the cursor, given its old
 * position and guid, and hands a found position to ThumbnailPostRunnable on the UI thread.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteListCursor;

class NoteListFragment$ThumbnailLoaderThread extends Thread {
    final NoteListCursor cursor;
    final NoteListFragment fragment;
    final String guid;
    final NoteListFragment.ItemPositionResolver positionResolver;
    final boolean selected;
    final int oldPosition;

    NoteListFragment$ThumbnailLoaderThread(NoteListFragment noteListFragment, NoteListFragment.ItemPositionResolver positionResolver, NoteListCursor cursor, int oldPosition, String guid, boolean selected) {
        this.fragment = noteListFragment;
        this.positionResolver = positionResolver;
        this.cursor = cursor;
        this.oldPosition = oldPosition;
        this.guid = guid;
        this.selected = selected;
    }

    @Override
    public void run() {
        // Looks up where the item now sits; -1 means it was not found
        int newPosition = this.positionResolver.findPosition(this.cursor, this.oldPosition, this.guid);
        // When the note is not found nothing is posted, so selection state keyed by the old
        // position is left as it was.
        if (newPosition != -1) {
            this.fragment.mActivity.runOnUiThread(new NoteListFragment$ThumbnailLoaderThread$ThumbnailPostRunnable(this, newPosition));
        }
    }
}
