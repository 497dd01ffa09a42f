package com.evernote.android.multishotcamera.magic.task;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;

import net.vrallev.android.task.Task;

/**
 * Tasks keep only the image id. The image is fetched from MagicImageManager whenever it is needed,
 * so tasks always see its current state.
 */
public abstract class MagicImageTask<RESULT> extends Task<RESULT> {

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
