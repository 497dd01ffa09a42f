/*
 * Builds an Attachment from either a Uri or a draft resource, reusing the old attachment's file
 * name and mime type with the given size. When there is no newAttachment to replace, the name is
 * made unique. The attachment is then added through the fragment's build task on the io scheduler,
 * followed by AttachmentCreateCallback. When newAttachment is set, an AttachmentInsertRunnable is
 * posted to the fragment's handler to replace it in the composer instead. An IOException while
 * building is logged and shown as a generic retry toast.
 */
package com.evernote.ui;

import android.net.Uri;
import android.widget.Toast;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.ToastUtils;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$AttachmentCreateTask implements Runnable {

    final NewNoteFragment fragment;
    final Attachment oldAttachment;
    final Attachment newAttachment;
    final DraftResource draftResource;
    final Uri uri;
    final long size;
    /**
     * Size of the attachment being replaced. AttachmentInsertRunnable subtracts it after a
     * successful swap.
     */
    final long oldSize;

    NewNoteFragment$AttachmentCreateTask(NewNoteFragment fragment, Attachment oldAttachment,
                                                Attachment newAttachment, DraftResource draftResource,
                                                Uri uri, long size, long oldSize) {
        this.fragment = fragment;
        this.oldAttachment = oldAttachment;
        this.newAttachment = newAttachment;
        this.draftResource = draftResource;
        this.uri = uri;
        this.size = size;
        this.oldSize = oldSize;
    }

    @Override
    public void run() {
        String fileName = oldAttachment.fileName;
        // Only an added attachment needs a unique name; a replacement keeps the old name.
        if (newAttachment == null) {
            fileName = fragment.makeUniqueName(fileName);
        }

        try {
            Attachment attachment;
            if (draftResource == null) {
                attachment = new Attachment(fragment.appContext, uri, 0, fileName, oldAttachment.mime, size, null, null);
            } else {
                attachment = new Attachment(fragment.appContext, draftResource, 0, fileName, oldAttachment.mime, size, null);
            }

            if (newAttachment == null) {
                fragment.buildAttachmentTask(attachment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .andThen(Completable.create(new NewNoteFragment$AttachmentCreateTask$AttachmentCreateCallback(NewNoteFragment$AttachmentCreateTask.this, attachment)))
                    .subscribe();
            } else {
                fragment.mHandler.post(new NewNoteFragment$AttachmentCreateTask$AttachmentInsertRunnable(this, attachment));
            }
        } catch (IOException ie) {
            NewNoteFragment.LOG.error("Failed to create attachment", ie);
            ToastUtils.show(R.string.generic_error_try_again, Toast.LENGTH_LONG);
        }
    }

}
