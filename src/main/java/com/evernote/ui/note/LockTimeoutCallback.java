/*
 * Save callback for the lock-timeout path. If the note is empty or unchanged, it exits edit mode
 * and releases the lock at once. A finished save instead posts a LockTimeoutRunner, which reloads
 * the note and then does the same. Any other validation error is dropped.
 */
package com.evernote.ui.note;

import app.errors.NoteValidation;

class LockTimeoutCallback extends CeNoteFragment.SaveAndSyncCallback {

    final CeNoteFragment noteFragment;

    LockTimeoutCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public void onSaveAborted(NoteValidation validation) {
        CeNoteFragment.LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted");

        if (validation != null) {
            if (validation.status == NoteValidation.Status2.ERROR_EMPTY_NOTE || validation.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED) {
                noteFragment.exitEditMode2();
                releaseLock();
            }
            // other validation errors are not passed on
            return;
        }
        super.onSaveAborted(validation);
    }

    @Override
    public void onSaveFinished() {
        noteFragment.mHandler.post(new LockTimeoutRunner(this));
    }

    /**
     * Acts only while the linked notebook helper still reports this note as locked. It cancels the
     * pending delayed check, calls consumeUsn for the note, and releases the lock with the
     * fragment's linked and business flags. LockTimeoutRunner calls this too.
     */
    protected void releaseLock() {
        if (noteFragment.getAccount().getLinkedNotebookHelper().isLocked(noteFragment.getNoteGuid2())) {
            CeNoteFragment.LOG.debug("lock:note lock time out -- releasing the lock");
            noteFragment.cancelDelayedCheck();
            noteFragment.getAccount().getLinkedNotebookHelper().consumeUsn(noteFragment.getNoteGuid2());
            noteFragment.getAccount().getLinkedNotebookHelper().releaseLock(noteFragment.getNoteGuid2(), noteFragment.linked, noteFragment.isBusiness(), null);
        }
    }

}
