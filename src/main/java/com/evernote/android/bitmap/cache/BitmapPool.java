/*
 * Keeps released mutable bitmaps through soft references so BitmapFactory can decode into them via
 * inBitmap. release adds a bitmap, and applyInBitmap picks the first stored bitmap large enough
 * for the pending decode. The chosen bitmap is removed from the pool so it is handed out only
 * once.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapPool {

    /**
     * Soft references let the garbage collector reclaim pooled bitmaps under memory pressure;
     * cleared entries are pruned during lookup.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps;

    public BitmapPool() {
        reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    }

    /**
     * From KitKat a bitmap fits if its allocation covers the sampled size at its own bytes per
     * pixel. Example: a 2000x1000 source at inSampleSize 2 needs 1000*500*4 = 2,000,000 bytes for
     * ARGB_8888. Earlier versions need the exact size and no sampling.
     */
    private static boolean canReuse(Bitmap b, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int w = options.outWidth / options.inSampleSize;
            int h = options.outHeight / options.inSampleSize;
            int bpp = getBytesPerPixel(b.getConfig());
            int byteNeeded = w * h * bpp;
            return byteNeeded <= b.getAllocationByteCount();
        } else {
            return b.getWidth() == options.outWidth
                    && b.getHeight() == options.outHeight
                    && options.inSampleSize == 1;
        }
    }

    private Bitmap findReusableBitmap(BitmapFactory.Options options) {
        // A synchronized set still needs a manual lock while it is iterated.
        synchronized (reusableBitmaps) {
            if (!reusableBitmaps.isEmpty()) {
                for (Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator(); iterator.hasNext(); ) {
                    Bitmap b = iterator.next().get();
                    if (b != null && b.isMutable() && b.getConfig() != null) {
                        if (canReuse(b, options)) {
                            iterator.remove();
                            return b;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }

        return null;
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        switch (config != null ? config : Bitmap.Config.ARGB_8888) {
            case ARGB_8888:
                return 4;
            case RGB_565:
                return 2;
            case ARGB_4444:
                return 2;
            case ALPHA_8:
            default:
                return 1;
        }
    }

    /**
     * options must already hold outWidth, outHeight and inSampleSize, as after a bounds-only
     * decode; otherwise no bitmap is chosen. inMutable is always set so the decoded result can
     * later be pooled.
     */
    public void applyInBitmap(@NonNull BitmapFactory.Options options) {
        options.inMutable = true;

        if (options.outWidth > 0 && options.outHeight > 0 && options.inSampleSize > 0) {
            Bitmap reusable = findReusableBitmap(options);
            if (reusable != null) {
                options.inBitmap = reusable;
            }
        }
    }

    public void release(@Nullable Bitmap bitmap) {
        if (bitmap != null && bitmap.isMutable()) {
            reusableBitmaps.add(new SoftReference<>(bitmap));
        }
    }
}
