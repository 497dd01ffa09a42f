/*
 * Runs on the main-thread handler after ImageLoadTask has built a scaled bitmap. It puts the
 * bitmap on the owner's image view, scrolls the composer to it if asked, and marks the owner
 * loaded. Failures are logged and reported instead of thrown.
 */
package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.SystemUtils;

class BitmapApplyTask implements Runnable {
    final ImageLoadTask task;
    final Bitmap bitmap;

    BitmapApplyTask(ImageLoadTask imageLoadTask, Bitmap scaled) {
        task = imageLoadTask;
        bitmap = scaled;
    }

    @Override
    public void run() {
        try {
            task.owner.imageView.setImageBitmap(bitmap);
            // The cast needs parentGroup to be a RichTextComposer; any exception here lands in the
            // catch below.
            if (task.scroll) {
                ((RichTextComposer) task.owner.parentGroup).scrollViewToTop(task.owner.getImageView(), false);
            }

            // Set only after the bitmap was applied, so if anything above throws, loaded stays
            // false and a later setAttachment with the same attachment loads again.
            task.owner.loaded = true;
        } catch (Exception ee) {
            ResourceViewGroup.LOG.error("initWithRes :: setting bitmap failed", ee);
            SystemUtils.reportException(ee);
        }
    }
}
