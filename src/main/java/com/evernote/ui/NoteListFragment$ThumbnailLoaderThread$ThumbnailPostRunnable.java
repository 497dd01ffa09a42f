/*
 * Runs on the UI thread after ThumbnailLoaderThread finds a note's new position, and moves that
 * note's selection entry from the old position key to the new one.
 */
package com.evernote.ui;

class NoteListFragment$ThumbnailLoaderThread$ThumbnailPostRunnable implements Runnable {
    final NoteListFragment$ThumbnailLoaderThread this$1;
    final int newPosition;

    NoteListFragment$ThumbnailLoaderThread$ThumbnailPostRunnable(NoteListFragment$ThumbnailLoaderThread this$1, int newPosition) {
        this.this$1 = this$1;
        this.newPosition = newPosition;
    }

    @Override
    public void run() {
        // Three cases: a selected item has its selectedNoteGuids entry moved and the action mode
        // refreshed; otherwise a non-empty actionModeSelection has its entry moved; otherwise the
        // new position is selected with selectedGuid. For old 5 and new 7, key 5 is removed and
        // key 7 gets the cursor's guid at 7.
        if (this.this$1.selected) {
            this.this$1.fragment.selectedNoteGuids.remove(Integer.valueOf(this.this$1.oldPosition));
            this.this$1.fragment.selectedNoteGuids.put(this.newPosition, this.this$1.cursor.getNoteGuid(this.newPosition));
            this.this$1.fragment.updateSelectionActionMode();
        } else if (this.this$1.fragment.actionModeSelection.size() > 0) {
            this.this$1.fragment.actionModeSelection.remove(Integer.valueOf(this.this$1.oldPosition));
            this.this$1.fragment.actionModeSelection.put(this.newPosition, this.this$1.cursor.getNoteGuid(this.newPosition));
        } else {
            this.this$1.fragment.selectPosition(this.newPosition, this.this$1.fragment.selectedGuid);
        }
    }
}
