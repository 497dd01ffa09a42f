/*
 * Reacts to a draft save that must finish before an image is shown. Saved and completed results
 * post the success runnable to the fragment's handler. A conflict whose status is VALID or
 * ERROR_NOTE_NOT_CHANGED does the same. Any other conflict, including a null validation, posts the
 * failure runnable. Background-sync and save-failure notices do nothing.
 */
package com.evernote.ui;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.errors.NoteValidation;
import app.note.persist.NoteDraft;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$DraftCallback implements NoteDraft.SaveCallbackExtended {

    final NewNoteFragment fragment;
    final boolean fromGallery;
    final Uri uri;
    final int index;

    NewNoteFragment$DraftCallback(NewNoteFragment fragment, boolean fromGallery, Uri uri, int index) {
        this.fragment = fragment;
        this.fromGallery = fromGallery;
        this.uri = uri;
        this.index = index;
    }

    @Override
    public void onConflict(@Nullable NoteValidation validation) {

        boolean success = false;
        if (validation != null) {
            final NoteValidation.Status2 status = validation.status;
            // ERROR_NOTE_NOT_CHANGED is treated like VALID, so an unchanged note still opens the
            // image.
            success = status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED ||
                    status == NoteValidation.Status2.VALID;
        }

        if (success) {
            postUpdate();
        } else {
            fragment.mHandler.post(new NewNoteFragment$DraftCallback$DraftCallbackFailureRunnable(this));
        }
    }

    @Override
    public void onBgSyncStarted(String message) {

    }

    @Override
    public void onComplete() {
        postUpdate();
    }

    @Override
    public void onSaved() {
        postUpdate();
    }

    protected void postUpdate() {
        fragment.mHandler.post(new NewNoteFragment$DraftCallback$DraftCallbackSuccessRunnable(this));
    }

    @Override
    public void onSaveFailed() {

    }
}
