/*
 * Save callback that treats an unchanged note as done: it finishes the base callback and runs
 * onDone. Every other outcome, including a null validation, goes to the base onSaveAborted.
 */
package com.evernote.ui.note;

import app.errors.NoteValidation;

class NoteNotChangedCallback extends CeNoteFragment.SaveAndSyncCallback {

    final Runnable onDone;

    NoteNotChangedCallback(CeNoteFragment noteFragment, Runnable onDone) {
        noteFragment.super();
        this.onDone = onDone;
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        if (validation != null && validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED) {
            super.finish();
            onDone.run();
        } else {
            super.onSaveAborted(validation);
        }
    }

}
