/*
 * Background callable that waits for the fragment to finish initializing and then creates the
 * draft object if none exists yet. Once the task reports ready, it runs the optional
 * onReadyAction.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

class BackgroundSaveTask extends NewNoteFragment<RichTextComposerCe>.InitTaskCallback {

    final Runnable onReadyAction;

    final CeNoteFragment noteFragment;

    BackgroundSaveTask(CeNoteFragment noteFragment, Runnable onReadyAction) {
        noteFragment.super();
        this.noteFragment = noteFragment;
        this.onReadyAction = onReadyAction;
    }

    @Override
    protected void onReady() {
        if (onReadyAction != null) {
            onReadyAction.run();
        }
    }

    @Override
    public Boolean call() throws Exception {
        noteFragment.awaitInitialization();
        // Holding saveLock keeps the null check and the creation together, so two of these tasks
        // cannot both see a null draft and both create one.
        synchronized (noteFragment.saveLock) {
            if (noteFragment.draft == null) {
                noteFragment.createDraftObject2(false);
            }
            return true;
        }
    }

}
