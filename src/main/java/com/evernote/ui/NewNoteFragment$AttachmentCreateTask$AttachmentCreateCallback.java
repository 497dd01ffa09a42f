/*
 * Runs after the fragment's attachment build task finishes. It adds the new attachment's mime and
 * length to the note's attachment size total, refreshes the save time, then completes the emitter.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$AttachmentCreateTask$AttachmentCreateCallback implements CompletableOnSubscribe {

    final NewNoteFragment$AttachmentCreateTask createTask;
    final Attachment attachment;

    NewNoteFragment$AttachmentCreateTask$AttachmentCreateCallback(NewNoteFragment$AttachmentCreateTask createTask, Attachment attachment) {
        this.createTask = createTask;
        this.attachment = attachment;
    }

    @Override
    public void subscribe(CompletableEmitter observer) {
        createTask.fragment.addNoteAttachmentSize2(attachment.mime, attachment.length);
        createTask.fragment.updateSaveTime();
        // Completing the emitter ends the chained Completable that AttachmentCreateTask subscribes
        // to.
        observer.onComplete();
    }
}
