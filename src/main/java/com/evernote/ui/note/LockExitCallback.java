/*
 * Save-and-sync callback that ends editing once a save finishes or a background sync aborts. When
 * a save is aborted with no validation, or because the note was unchanged, it also ends editing.
 * An empty note finishes the activity instead, and any other validation error falls through to the
 * base handling.
 */
package com.evernote.ui.note;

import app.errors.NoteValidation;

class LockExitCallback extends CeNoteFragment.SaveAndSyncCallback {

    final CeNoteFragment noteFragment;

    LockExitCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        if (validation == null) {
            noteFragment.endEditing();
        } else if (validation.status == NoteValidation.Status2.ERROR_EMPTY_NOTE) {
            noteFragment.finishActivity();
        } else if (validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED) {
            noteFragment.endEditing();
        } else {
            super.onSaveAborted(validation);
        }
    }

    @Override
    public void onSaveFinished() {
        noteFragment.endEditing();
    }

    @Override
    public void onBgSyncAborted() {
        noteFragment.endEditing();
    }

}
