/*
 * Negative-button listener for the move-notes warning dialog; pressing it calls abortMoveNotes,
 * the same path the callback takes on cancel or a bad pre-check result.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListFragment$MoveNotesCallback$MoveCancelListener implements DialogInterface.OnClickListener {
    final NoteListFragment$MoveNotesCallback this$1;

    NoteListFragment$MoveNotesCallback$MoveCancelListener(NoteListFragment$MoveNotesCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.this$1.this$0.abortMoveNotes();
    }
}
