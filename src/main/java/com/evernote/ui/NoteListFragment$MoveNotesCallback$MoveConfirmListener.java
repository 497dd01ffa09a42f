/*
 * Positive-button listener for the move-notes warning dialog; on confirm it passes every value the
 * MoveNotesCallback captured to the fragment's moveNotes, the same call the callback makes
 * directly when no warning is needed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListFragment$MoveNotesCallback$MoveConfirmListener implements DialogInterface.OnClickListener {
    final NoteListFragment$MoveNotesCallback this$1;

    NoteListFragment$MoveNotesCallback$MoveConfirmListener(NoteListFragment$MoveNotesCallback this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.this$1.this$0.moveNotes(this.this$1.sourceAccount, this.this$1.targetAccount, this.this$1.noteEntries, this.this$1.sourceLinked, this.this$1.sourceNotebookGuid, this.this$1.targetNotebookGuid, this.this$1.targetLinked, this.this$1.newNotebookName);
    }
}
