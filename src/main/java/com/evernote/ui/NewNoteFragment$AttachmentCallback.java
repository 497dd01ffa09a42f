/*
 * Receives the draft save outcome for an attachment the user wants opened. onSaved and onComplete
 * post an AttachmentCallbackRunnable to the fragment's handler, which opens the attachment. A
 * conflict only hides the progress dialog, and then only while the fragment is attached.
 * Background-sync and save-failure notices are ignored.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

import app.errors.NoteValidation;
import app.note.persist.NoteDraft;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$AttachmentCallback implements NoteDraft.SaveCallbackExtended {

    final NewNoteFragment fragment;
    final Attachment attachment;
    /**
     * Passed unchanged to viewAttachmentContent by the posted runnable.
     */
    final boolean viewContent;

    NewNoteFragment$AttachmentCallback(NewNoteFragment fragment, Attachment attachment, boolean viewContent) {
        this.fragment = fragment;
        this.attachment = attachment;
        this.viewContent = viewContent;
    }

    @Override
    public void onConflict(NoteValidation validation) {
        if (this.fragment.isAttachedToActivity()) {
            this.fragment.hideProgressDialog();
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

    protected void postUpdate () {
        fragment.mHandler.post(new NewNoteFragment$AttachmentCallback$AttachmentCallbackRunnable(this));
    }

    @Override
    public void onSaveFailed() {

    }

}
