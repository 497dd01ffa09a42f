/*
 * Save callback that handles a save aborted because the note is empty or unchanged: it finishes
 * the base callback and then runs onDone. Other validation errors are dropped silently, and only a
 * null validation reaches the base onSaveAborted.
 */
package com.evernote.ui.note;

import app.errors.NoteValidation;

class LockSaveCallback extends CeNoteFragment.SaveAndSyncCallback {

    final Runnable onDone;

    LockSaveCallback(CeNoteFragment noteFragment, Runnable onDone) {
        noteFragment.super();
        this.onDone = onDone;
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        CeNoteFragment.LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted");
        if (validation != null) {
            if (validation.status == NoteValidation.Status2.ERROR_EMPTY_NOTE || validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED) {
                super.finish();
                onDone.run();
            }
            // other validation errors are not passed on
            return;
        }
        super.onSaveAborted(validation);
    }
}
