/*
 * Computes how much of the note size limit is left and how many more images fit in it. It combines
 * the limit from EvernoteAppHelper, the note size from MagicIntent and image storage sizes from
 * MagicImageManager.
 */
package com.evernote.android.multishotcamera.util;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;

public class StorageHelper {

    public StorageHelper(final MagicImageManager imageContainer, final EvernoteAppHelper appHelper, final MagicIntent magicIntent) {
        mImageContainer = imageContainer;
        mAppHelper = appHelper;
        mMagicIntent = magicIntent;
    }

    private final MagicImageManager mImageContainer;
    private final MagicIntent mMagicIntent;
    private final EvernoteAppHelper mAppHelper;

    /**
     * Can be negative once usage exceeds the maximum note size.
     */
    public long getAvailableStorageSize(boolean includePreview) {
        return mAppHelper.getMaxNoteSize() - getUsedStorageSize(includePreview);
    }

    /**
     * Divides the remaining space by the average displayed image size. With 3,000,000 bytes left
     * and two displayed images totalling 1,000,000 bytes, the result is 3,000,000 / 500,000 = 6.
     */
    public long getMaxAdditionalImages() {
        long sizeDisplayedImages = mImageContainer.getStorageSize(true);
        // falls back to a fixed per-image size estimate when nothing is stored yet
        long displayedImageSize = sizeDisplayedImages > 0 && PreviewInfo.INSTANCE.getImagesCount() > 0 ? (sizeDisplayedImages / mImageContainer.getSize(true)) : 300000L;
        return getAvailableStorageSize(true) / displayedImageSize;
    }

    /**
     * With includePreview, image storage counted with getStorageSize(false) is added to the note
     * size.
     */
    public long getUsedStorageSize(boolean includePreview) {
        if (includePreview) {
            return mMagicIntent.getNoteSize() + mImageContainer.getStorageSize(false);
        }
        return mMagicIntent.getNoteSize();
    }

    /**
     * True once not even one more image of average size fits.
     */
    public boolean hasReachedNoteSizeLimit() {
        return getMaxAdditionalImages() <= 0;
    }
}
