/*
 * Decodes bitmaps for the magic cache. Keys in the default mode go straight to the default
 * decoder. For any other mode, a bitmap already cached under the same key is reused, and one is
 * decoded only if none is cached. That bitmap is then rescaled to keep its aspect ratio while
 * covering the requested size.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapDecoder;
import com.evernote.android.bitmap.cache.BitmapPool;

public class PreviewBitmapCreator implements BitmapDecoder<MagicCacheKey> {


    @Override
    public Bitmap decode(MagicCacheKey key, ImageWrapper raw, int targetWidth, int targetHeight, @Nullable BitmapPool bitmapPool) {
        if (key.mBitmapMode == MagicCacheKey.BitmapMode.DEFAULT) {
            return BitmapDecoder.DEFAULT_DECODER.decode(key, raw, targetWidth, targetHeight, bitmapPool);
        }

        Bitmap parentBmp = MagicBitmapCache.instance().getCachedBitmaps().getBitmapFromCache(key, false);
        if (parentBmp == null) {
            parentBmp = BitmapDecoder.DEFAULT_DECODER.decode(key, raw, targetWidth, targetHeight, bitmapPool);
        }

        if (parentBmp == null) {
            return null;
        }

        // The smaller of the two shrink factors decides the scale, so both target sides are met or
        // exceeded. Example: a 4000x3000 parent with a 1000x1000 target gives factors 4 and 3.
        // Width becomes (int)(4000 / 3 + 0.5) = 1333, so the result is 1333x1000.
        float factorWidth = (float) parentBmp.getWidth() / targetWidth;
        float factorHeight = (float) parentBmp.getHeight() / targetHeight;

        if (factorWidth < factorHeight) {
            targetHeight = (int) (parentBmp.getHeight() / factorWidth + 0.5f);
        } else {
            targetWidth = (int) (parentBmp.getWidth() / factorHeight + 0.5f);
        }

        return Bitmap.createScaledBitmap(parentBmp, targetWidth, targetHeight, true);
    }
}
