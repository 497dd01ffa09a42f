/*
 * Background job started by ResourceViewGroup.setAttachment when no cached thumbnail exists. It
 * builds a scaled bitmap, flagged as ink when inkSignature is non-null, and hands it to
 * BitmapApplyTask through the owner's main-looper handler, since Android views may only be changed
 * on the UI thread.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.Attachment;
import com.evernote.util.SystemUtils;

class ImageLoadTask implements Runnable {
    final ResourceViewGroup owner;
    final boolean scroll;

    ImageLoadTask(ResourceViewGroup resourceViewGroup, boolean scrollOnComplete) {
        owner = resourceViewGroup;
        scroll = scrollOnComplete;
    }

    @Override
    public void run() {
        try {
            // Read when the thread runs, so if setAttachment replaced the attachment in the
            // meantime, the newer one is loaded.
            Attachment attachment = owner.attachment;
            final Bitmap scaled = attachment.getScaledBitmap(attachment.inkSignature != null);
            // With no bitmap nothing is posted and the owner's loaded flag stays false.
            if (scaled != null) {
                owner.mainHandler.post(
                        new BitmapApplyTask(this, scaled)
                );
            }
        } catch (Exception e) {
            ResourceViewGroup.LOG.error("initWithRes", e);
            SystemUtils.reportException(e);
        }
    }
}
