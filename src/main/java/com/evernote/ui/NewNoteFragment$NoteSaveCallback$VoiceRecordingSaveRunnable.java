/*
 * Continues a deferred NoteSaveCallback save after recording has stopped. It saves the drafts with
 * the original force flag and callback, then releases the draft if the save asked for it.
 */
package com.evernote.ui;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$NoteSaveCallback$VoiceRecordingSaveRunnable implements Runnable {

    final NewNoteFragment$NoteSaveCallback noteSaveCallback;

    NewNoteFragment$NoteSaveCallback$VoiceRecordingSaveRunnable(NewNoteFragment$NoteSaveCallback noteSaveCallback) {
        this.noteSaveCallback = noteSaveCallback;
    }

    @Override
    public void run() {
        NewNoteFragment.LOG.debug( "Voice recording added to editor, saving now .. ");
        noteSaveCallback.fragment.saveDrafts2(false, noteSaveCallback.forceSave, noteSaveCallback.saveCallback);
        if (noteSaveCallback.releaseAfter) {
            noteSaveCallback.noteDraft.release2();
        }
    }
}
