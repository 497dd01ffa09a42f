package com.evernote.android.multishotcamera.magic.task;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;

import j.a.a.c.f_2;

/**
 * Tasks keep only the image id. The image is fetched from MagicImageManager whenever it is needed,
 * so tasks always see its current state.
 */
public abstract class MagicImageTask<RESULT> extends f_2<RESULT> {

    protected final long mImageId;

    /**
     * Creates a task for a single image.
     *
     * @param imageId The id of an image for which a task should be executed.
     */
    protected MagicImageTask(long imageId) {
        mImageId = imageId;
    }

    protected static MagicImage getImage(long imageId) {
        return MagicImageManager.Companion.instance().getImageById(imageId);
    }

    protected static MagicImage getImage(MagicImageTask<?> task) {
        return getImage(task.mImageId);
    }
}
