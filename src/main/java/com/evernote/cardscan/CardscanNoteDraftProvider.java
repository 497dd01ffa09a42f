/*
 * Supplies the note draft machinery with the card view's resources, modified state and exported
 * content, reading all three from the owning fragment's cardView at call time.
 */
package com.evernote.cardscan;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.NewNoteFragment;

import java.io.IOException;
import java.util.List;

class CardscanNoteDraftProvider extends NewNoteFragment<RichTextComposerNative>.DraftListener {
    final CardscanNoteFragment fragment;

    CardscanNoteDraftProvider(final CardscanNoteFragment fragment) {
        // DraftListener is an inner class of NewNoteFragment, so its constructor needs this
        // fragment as the enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public List<DraftResource> getResources() {
        return fragment.cardView.getDraftResources();
    }

    @Override
    public boolean isModified() {
        // Modified is equated with the card being editable, not with any tracked change.
        return fragment.cardView.isEditable();
    }

    @Override
    public Uri getUri() throws IOException {
        return fragment.cardView.exportToUri();
    }
}
