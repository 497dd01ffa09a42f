package com.evernote.ui.note;

import app.errors.NoteValidation;

/**
 * The note menu's delete: saves the note, then asks to delete it once the save and its own sync are done.
 */
class FullSyncCallback extends CeNoteFragment.SaveAndSyncCallback {

    private final CeNoteFragment noteFragment;

    FullSyncCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        CeNoteFragment.LOG.debug("fullSync::onSaveAborted");
        // An empty or unchanged note (no validation: nothing was dirty) has nothing to save, so the delete is still asked.
        if (validation == null || (validation.status == NoteValidation.Status2.ERROR_EMPTY_NOTE || validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED)) {
            finish();
            return;
        }
        super.onSaveAborted(validation);
    }

    @Override
    protected void finish() {
        super.finish();
        noteFragment.deleteNote();
    }
}
