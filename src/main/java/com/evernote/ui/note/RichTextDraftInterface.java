package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

class RichTextDraftInterface extends NewNoteFragment<RichTextComposerCe>.DraftListener {

    final CeNoteFragment noteFragment;

    RichTextDraftInterface(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public boolean isModified() {
        if (super.isModified()) {
            return true;
        } else if (!noteFragment.composer.isContentLoaded()) {
            // A note not yet shown in the editor's page has no change there, and the page answers
            // only once it has loaded.
            return false;
        } else {
            CeNoteFragment.LOG.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true");
            // Falls back to the composer's own dirty check; blockingGet blocks the calling thread
            // until that check emits.
            return (Boolean) noteFragment.composer.verifyDirtyStateObservable().blockingGet();
        }
    }

}
