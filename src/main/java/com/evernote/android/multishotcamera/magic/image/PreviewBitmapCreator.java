package com.evernote.android.multishotcamera.magic.image;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.creator.BitmapCreator;
import com.evernote.android.bitmap.creator.CancelCallback;

/**
 * Creates preview bitmaps that keep the source aspect ratio and cover the requested box in both
 * dimensions.
 */
public class PreviewBitmapCreator implements BitmapCreator<MagicCacheKey> {


    @Override
    public Bitmap getBitmap(MagicCacheKey key, ImageWrapper raw, int targetWidth, int targetHeight, @Nullable CancelCallback cancelCallback) {
        // DEFAULT mode bypasses the cache lookup and scaling entirely.
        if (key.mBitmapMode == MagicCacheKey.BitmapMode.DEFAULT) {
            return BitmapCreator.DEFAULT.getBitmap(key, raw, targetWidth, targetHeight, cancelCallback);
        }

        // A cached parent bitmap is reused before falling back to decoding the raw image.
        Bitmap parentBmp = MagicBitmapCache.instance().getCachedBitmaps().getCachedBitmap(key, false);
        if (parentBmp == null) {
            parentBmp = BitmapCreator.DEFAULT.getBitmap(key, raw, targetWidth, targetHeight, cancelCallback);
        }

        if (parentBmp == null) {
            return null;
        }

        float factorWidth = (float) parentBmp.getWidth() / targetWidth;
        float factorHeight = (float) parentBmp.getHeight() / targetHeight;

        // The smaller factor sets the scale, so one side matches the target and the other
        // overshoots it. Example: a 2000x1000 parent with a 500x500 target gives factors 4 and 2,
        // so the result is 1000x500. The added 0.5f rounds to the nearest pixel.
        if (factorWidth < factorHeight) {
            targetHeight = (int) (parentBmp.getHeight() / factorWidth + 0.5f);
        } else {
            targetWidth = (int) (parentBmp.getWidth() / factorHeight + 0.5f);
        }

        return Bitmap.createScaledBitmap(parentBmp, targetWidth, targetHeight, true);
    }
}
