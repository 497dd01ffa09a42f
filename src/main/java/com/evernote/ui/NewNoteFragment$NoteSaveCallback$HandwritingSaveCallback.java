/*
 * Continues a deferred NoteSaveCallback save once the ink editor has stopped. It saves the drafts
 * with the original force flag and callback, then releases the draft if asked.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$NoteSaveCallback$HandwritingSaveCallback implements RichTextComposer.InkCallback {

    final NewNoteFragment$NoteSaveCallback noteSaveCallback;

    NewNoteFragment$NoteSaveCallback$HandwritingSaveCallback(NewNoteFragment$NoteSaveCallback noteSaveCallback) {
        this.noteSaveCallback = noteSaveCallback;
    }

    @Override
    public void onResult(boolean saved) {
        NewNoteFragment.LOG.debug("Handwriting added to editor, saving now ...");
        // The saved flag is not consulted; the draft save runs either way.
        noteSaveCallback.fragment.saveDrafts2(false, noteSaveCallback.forceSave, noteSaveCallback.saveCallback);
        if (noteSaveCallback.releaseAfter) {
            noteSaveCallback.noteDraft.release2();
        }
    }

}
