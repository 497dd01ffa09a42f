/*
 * Receives the result of a move pre-check task and decides whether a note move goes ahead. The
 * constructor captures every move argument, so complete can either call the fragment's moveNotes
 * at once or hand the same values to the warning dialog's confirm listener. A result that is not a
 * PreCheckResult, a null activity, or task cancellation each end in abortMoveNotes. Only when the
 * pre-check sets shouldWarn does the user confirm first.
 */
package com.evernote.ui;

import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.ui.helper.ENAlertDialogBuilder;

import java.util.HashMap;

class NoteListFragment$MoveNotesCallback implements TaskCallback {
    final NoteListFragment this$0;
    final Account2 sourceAccount;
    final boolean sourceLinked;
    final String sourceNotebookGuid;
    final String targetNotebookGuid;
    final boolean targetLinked;
    final Account2 targetAccount;
    final HashMap noteEntries;
    final String newNotebookName;

    NoteListFragment$MoveNotesCallback(NoteListFragment noteListFragment, HashMap noteList, Account2 sourceAcct, Account2 targetAcct, boolean sourceIsLinked, String sourceNbGuid, String targetNbGuid, boolean targetIsLinked, String newNotebookName) {
        this.this$0 = noteListFragment;
        this.noteEntries = noteList;
        this.sourceAccount = sourceAcct;
        this.targetAccount = targetAcct;
        this.sourceLinked = sourceIsLinked;
        this.sourceNotebookGuid = sourceNbGuid;
        this.targetNotebookGuid = targetNbGuid;
        this.targetLinked = targetIsLinked;
        this.newNotebookName = newNotebookName;
    }

    @Override
    public void complete(Exception exception, Object result) {
        // mActivity is needed to build the dialog below, so a null activity is treated like a bad
        // result; instanceof also rejects a null result.
        if (!(result instanceof MoveNotePreCheckAsyncTask.PreCheckResult) || this.this$0.mActivity == null) {
            NoteListFragment.LOG.warn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult");
            this.this$0.abortMoveNotes();
            return;
        }
        boolean warn = ((MoveNotePreCheckAsyncTask.PreCheckResult) result).shouldWarn;
        if (warn) {
            // The note count fills the "N" placeholder in the title, message and confirm label;
            // with 3 notes in the map each text is formatted with "3".
            int numNotes = this.noteEntries.size();
            new ENAlertDialogBuilder(this.this$0.mActivity).setTitle(this.this$0.pluralsHelper.format(R.string.move_notes_warning_title, "N", Integer.toString(numNotes))).setMessage(this.this$0.pluralsHelper.format(R.string.move_notes_warning_message, "N", Integer.toString(numNotes))).setPositiveButton(this.this$0.pluralsHelper.format(R.string.move_notes_warning_confirm_button, "N", Integer.toString(numNotes)), new NoteListFragment$MoveNotesCallback$MoveConfirmListener(this)).setNegativeButton(this.this$0.mActivity.getString(R.string.dialog_cancel_label), new NoteListFragment$MoveNotesCallback$MoveCancelListener(this)).create().show();
            return;
        }
        this.this$0.moveNotes(this.sourceAccount, this.targetAccount, this.noteEntries, this.sourceLinked, this.sourceNotebookGuid, this.targetNotebookGuid, this.targetLinked, this.newNotebookName);
    }

    @Override
    public void cancel() {
        this.this$0.abortMoveNotes();
    }
}
