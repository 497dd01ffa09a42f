/*
 * Runs once the rich text composer has bound its actions for an existing note. It lists the draft
 * manager's resources, maps them to attachments and fills the composer with the note's rich text.
 */
package com.evernote.ui;

import java.util.List;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;

class NewNoteFragment$ExistingNoteLoader$RichTextLoadCallback implements RichTextComposer.ActionCallback {
    final NewNoteFragment$ExistingNoteLoader loader;

    NewNoteFragment$ExistingNoteLoader$RichTextLoadCallback(NewNoteFragment$ExistingNoteLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAction() {
        try {
            List<DraftResource> resources = loader.fragment.draftManager.listResources();
            NewNoteFragment.LOG.debug( "initExistingNoteFromSavedInstance(): setRichTextFromNote");
            loader.fragment.setRichTextFromNote2(loader.fragment.buildAttachmentMap2(resources));
        } catch (Exception exp) {
            NewNoteFragment.LOG.error( "Couldn't load note", exp);
            loader.fragment.onError2(exp.toString());
        }
    }
}
