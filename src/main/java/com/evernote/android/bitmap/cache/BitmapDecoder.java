/*
 * Strategy that turns an ImageWrapper into a Bitmap at a requested minimum size, optionally
 * reusing memory from a BitmapPool. DEFAULT_DECODER delegates to the wrapper's BitmapHelper and
 * caps the size by GpuSizeView's limits once those are known. ROTATING_DECODER, which
 * BitmapCacheManager installs by default, wraps it to apply the wrapper's rotation.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ui.GpuSizeView;

import com.evernote.android.bitmap.ImageWrapper;

public interface BitmapDecoder<K extends CacheKey> {

    BitmapDecoder<CacheKey> DEFAULT_DECODER = new BitmapDecoder<CacheKey>() {
        @Override
        public Bitmap decode(CacheKey key, ImageWrapper wrapper, int minWidth, int minHeight, @Nullable BitmapPool bitmapPool) {
            if (GpuSizeView.isSizeKnown()) {
                return wrapper.getBitmapHelper().decode(minWidth, minHeight, GpuSizeView.getMaxWidth(), GpuSizeView.getMaxHeight(), bitmapPool, null);
            } else {
                return wrapper.getBitmapHelper().decode(minWidth, minHeight, bitmapPool);
            }
        }
    };

    BitmapDecoder<CacheKey> ROTATING_DECODER = new BitmapDecoder<CacheKey>() {
        @Override
        public Bitmap decode(CacheKey key, ImageWrapper wrapper, int minWidth, int minHeight, @Nullable BitmapPool bitmapPool) {
            int rotation = wrapper.getRotation();
            // A quarter turn swaps the axes, so the minimums are swapped to match the stored
            // orientation. Example: a 600x800 request at 90 degrees decodes at 800x600, and the
            // rotated result is tall again.
            if (rotation == 90 || rotation == 270) {
                int tmp = minWidth;
                minWidth = minHeight;
                minHeight = tmp;
            }

            Bitmap result = DEFAULT_DECODER.decode(key, wrapper, minWidth, minHeight, bitmapPool);

            if (rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                Bitmap tmp = result;
                // The unrotated source is then offered to the pool, which keeps it only if it is
                // mutable.
                result = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), m, true);

                if (bitmapPool != null) {
                    bitmapPool.release(tmp);
                }
            }

            return result;
        }
    };

    Bitmap decode(K cacheKey, ImageWrapper wrapper, int minWidth, int minHeight, @Nullable BitmapPool bitmapPool);
}
