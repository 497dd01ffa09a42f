/*
 * Loads the bitmap of one magic image from the shared bitmap cache, passing optional minimum
 * dimensions to it. The bitmap is returned with the image id, so the image can be looked up again
 * later.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

public class CreateBitmapTask extends MagicImageTask<CreateBitmapTask.Result> {

    private final int mMinWidth;
    private final int mMinHeight;

    public CreateBitmapTask(@NonNull MagicImage magicImage) {
        // Passes Integer.MAX_VALUE for both minimums, and the cache's getBitmap receives these
        // values unchanged.
        this(magicImage, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Creates a {@link CreateBitmapTask} object.
     *
     * @param magicImage The image.
     * @param minWidth   Minimum width of the returned bitmap.
     * @param minHeight  Minimum height of the returned bitmap.
     */
    public CreateBitmapTask(@NonNull MagicImage magicImage, int minWidth, int minHeight) {
        super(magicImage.getId());
        mMinWidth = minWidth;
        mMinHeight = minHeight;
    }

    @Override
    protected Result execute() {
        // The image is resolved from mImageId only when the task runs, not when the task is built.
        MagicImage magicImage = getImage(this);
        // A null bitmap from the cache is wrapped as it is, so callers must check getBitmap for
        // null.
        Bitmap bitmap = MagicBitmapCache.instance().getCachedBitmaps().getBitmap(magicImage, mMinWidth, mMinHeight);
        return new Result(mImageId, bitmap);
    }

    public static final class Result {
        private final long mImageId;
        private final Bitmap mBitmap;

        private Result(long imageId, Bitmap bitmap) {
            mImageId = imageId;
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Looks the image up by id through the image manager on every call, so the result comes
         * from the manager at call time, not from when the task ran.
         */
        public MagicImage getImage() {
            return MagicImageTask.getImage(mImageId);
        }
    }
}
