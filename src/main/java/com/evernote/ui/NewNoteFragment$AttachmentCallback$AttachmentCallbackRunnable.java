/*
 * Finishes an attachment save on the fragment's handler: it resolves the attachment's resource Uri
 * and hands the attachment to the fragment to display.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.ScannableUris;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$AttachmentCallback$AttachmentCallbackRunnable implements Runnable {

    final NewNoteFragment$AttachmentCallback callback;

    NewNoteFragment$AttachmentCallback$AttachmentCallbackRunnable(NewNoteFragment$AttachmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // When the fragment is detached, the whole result is dropped: no dialog is hidden and the
        // attachment gets no Uri.
        if (callback.fragment.isAttachedToActivity()) {
            callback.fragment.hideProgressDialog();
            Uri fileUri = ScannableUris.ResourceUris.getResourceUri(callback.fragment.getAccount().getAccountInfo().getUserId(),
                    callback.fragment.isLinked(), callback.attachment.guid);
            // The Uri is set first so that viewAttachmentContent sees the resolved location.
            callback.attachment.setUri(fileUri);
            callback.fragment.viewAttachmentContent(callback.attachment, callback.viewContent);
        }
    }

}
