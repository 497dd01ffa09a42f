/*
 * Handles the undo click by starting a RestoreNoteAsyncTask on the result's guids, using the
 * deleting task's fragment, account and sync flag.
 */
package com.evernote.asynctask;

import android.view.View;

import com.evernote.ui.EvernoteFragment;

class RestoreClickListener implements View.OnClickListener {

    final DeleteResult deleteResult;

    RestoreClickListener(DeleteResult deleteResult) {
        this.deleteResult = deleteResult;
    }

    @Override
    public void onClick(View view) {
        try {
            new RestoreNoteAsyncTask((EvernoteFragment) deleteResult.owner.fragment, deleteResult.account,
                    ((MultiNoteAsyncTask.MultiNoteResult) deleteResult.reference.get()).getGuids(), deleteResult.owner.sync)
                    .executeMultiNoteTask();
        } catch (Exception e) {
            // Any failure starting the restore is logged without the exception, and the click then
            // has no effect.
            DeleteNotesAsyncTask.log.error("DeleteNotesAsyncTask(): error while trying to restore notes");
        }
    }
}
