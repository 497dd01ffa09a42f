/*
 * On the handler, swaps a freshly built attachment into the composer in place of the task's
 * newAttachment. The note's size accounting changes only when that replacement succeeds.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$AttachmentCreateTask$AttachmentInsertRunnable implements Runnable {
    final NewNoteFragment$AttachmentCreateTask createTask;
    final Attachment attachment;

    NewNoteFragment$AttachmentCreateTask$AttachmentInsertRunnable(NewNoteFragment$AttachmentCreateTask createTask, Attachment attachment) {
        this.createTask = createTask;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        if (createTask.fragment.composer.replaceAttachment2(createTask.newAttachment, attachment)) {
            createTask.fragment.addNoteAttachmentSize2(attachment.mime, attachment.length);
            // The replaced entry is removed using the task's oldSize. For example, swapping a
            // 2000-byte entry for a 500-byte one adds 500 and subtracts 2000.
            createTask.fragment.minusNoteAttachmentSize2(createTask.newAttachment.mime, createTask.oldSize);
            createTask.fragment.updateSaveTime();
        }
    }

}
