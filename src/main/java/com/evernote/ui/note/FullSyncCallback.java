package com.evernote.ui.note;

import com.evernote.client.SyncService;

import app.errors.NoteValidation;

/**
 * Saves the note, then asks for a sync of the whole account once the save and its own sync are done.
 */
class FullSyncCallback extends CeNoteFragment.SaveAndSyncCallback {

    FullSyncCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        CeNoteFragment.LOG.debug("fullSync::onSaveAborted");
        // An empty or unchanged note has nothing to save, so the sync still runs.
        if (validation != null && (validation.status == NoteValidation.Status2.ERROR_EMPTY_NOTE || validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED)) {
            finish();
            return;
        }
        super.onSaveAborted(validation);
    }

    @Override
    protected void finish() {
        super.finish();
        SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL), "FullSyncCallback");
    }
}
