/*
 * Renders SVG raw resources into bitmaps and puts them into ImageViews. Parsed Pictures are cached
 * strongly per resource id. Rendered bitmaps are cached through weak references, so the garbage
 * collector can reclaim them and they are rebuilt from the Picture. setSvgImage waits for layout
 * when the view has no size, gets a bitmap from getBitmap on the calling thread, and setBitmap
 * moves the view update to the main thread.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.lang.ref.WeakReference;

import com.caverock.androidsvg.SVG;

import logging2.TagLogger;

public final class SvgUtil {

    /**
     * Weak references let unused bitmaps be reclaimed; a cleared entry only forces a re-render.
     */
    private static final SparseArray<WeakReference<Bitmap>> SVG_BITMAP_CACHE = new SparseArray<>();

    /**
     * Strong cache, so each resource is parsed at most once per process unless a parse fails.
     */
    private static final SparseArray<Picture> SVG_PICTURE_CACHE = new SparseArray<>();

    private static final Handler HANDLER_UI = new Handler(Looper.getMainLooper());

    private SvgUtil() {
    }

    /**
     * Scales by a whole-number factor one step above the largest ratio. Picture 100×50 in a 250×80
     * view gives max(2, 1) + 1 = 3, so the bitmap is 300×150, at least as large as the view on
     * both axes.
     */
    @NonNull
    private static Bitmap createBitmap(final Picture picture, final int viewWith, final int viewHeight) {
        final int picWidth = picture.getWidth();
        final int picHeight = picture.getHeight();
        final int factor = Math.max(viewWith / picWidth, viewHeight / picHeight) + 1;
        return Bitmap.createBitmap(picWidth * factor, picHeight * factor, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static Bitmap getBitmap(@NonNull final Context context,
            @RawRes final int svgResId,
            final int width,
            final int height) {
        if ((svgResId == 0) || (svgResId == -1)) {
            TagLogger.error("setSvgImage - svgResId is less than or equal to 0; aborting!");
            return null;
        }
        // One dimension may be zero or negative as long as the other is positive; -1 on either
        // side is rejected.
        if ((width == -1) || (height == -1) || ((width <= 0) && (height <= 0))) {
            TagLogger.error("setSvgImage - illegal layout width and height; aborting!");
            return null;
        }
        try {
            Bitmap bitmap = null;
            final WeakReference<Bitmap> ref;
            synchronized (SVG_BITMAP_CACHE) {
                ref = SVG_BITMAP_CACHE.get(svgResId);
            }
            if (ref != null) {
                bitmap = ref.get();
            }

            // A cached bitmap is reused only while alive, not recycled and at least as large as
            // the request; otherwise it is rendered again.
            if (bitmap == null || bitmap.isRecycled() || (bitmap.getWidth() < width || bitmap.getHeight() < height)) {
                Picture picture = null;
                // Parsing happens under the lock, so concurrent callers wait instead of parsing
                // the same resource twice.
                synchronized (SVG_PICTURE_CACHE) {
                    picture = SVG_PICTURE_CACHE.get(svgResId);
                    if (picture == null) {
                        long startTime = System.currentTimeMillis();
                        TagLogger.debug("setSvgImage start");
                        picture = SVG.getFromResource(context.getResources(), svgResId).renderToPicture();
                        SVG_PICTURE_CACHE.put(svgResId, picture);
                        TagLogger.debug("setSvgImage Time: %d", System.currentTimeMillis() - startTime);
                    } else {
                        TagLogger.debug("setSvgImage found in cache");
                    }
                }

                bitmap = createBitmap(picture, width, height);
                Canvas canvas = new Canvas(bitmap);
                // The destination rectangle stretches the Picture to fill the whole scaled bitmap.
                canvas.drawPicture(picture, new Rect(0,0,bitmap.getWidth(), bitmap.getHeight()));
                synchronized (SVG_BITMAP_CACHE) {
                    SVG_BITMAP_CACHE.put(svgResId, new WeakReference<>(bitmap));
                }
            }

            return bitmap;
        } catch (OutOfMemoryError error) {
            TagLogger.error(error, "setSvgImage - OutOfMemory exception thrown");
        } catch (Throwable t) {
            TagLogger.error(t, "Error parsing svg");
        }
        return null;
    }

    public static void setBitmap(@NonNull final ImageView imageView, @NonNull final Bitmap bitmap) {
        // Views must be touched on the main thread, so calls from other threads are re-posted
        // there and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER_UI.post(new Runnable() {
                @Override
                public void run() {
                    setBitmap(imageView, bitmap);
                }
            });
            return;
        }

        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Keeps the bitmap's aspect ratio on the wrap_content axis. A 300-pixel-wide view showing
        // a 600×400 bitmap gets a height of 400 × 0.5 = 200.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float ratio = (float) imageView.getWidth() / bitmap.getWidth();
            layoutParams.height = (int) (bitmap.getHeight() * ratio);
            imageView.setLayoutParams(layoutParams);
        } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            float ratio = (float) imageView.getHeight() / bitmap.getHeight();
            layoutParams.width = (int) (bitmap.getWidth() * ratio);
            imageView.setLayoutParams(layoutParams);
        }
        imageView.setImageBitmap(bitmap);
    }

    public static void setSvgImage(@NonNull final ImageView imageView, @RawRes final int svgResId) {
        // An unmeasured view has no size to render at, so the work waits for the first layout pass
        // in which either dimension becomes positive.
        if ((imageView.getWidth() == 0) || (imageView.getHeight() == 0)) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if ((imageView.getWidth() > 0) || (imageView.getHeight() > 0)) {
                        // The listener is removed first so later layout passes do not render
                        // again.
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setSvgImage(imageView, svgResId, imageView.getWidth(), imageView.getHeight());
                    }
                }
            });
        } else {
            setSvgImage(imageView, svgResId, imageView.getWidth(), imageView.getHeight());
        }
    }

    public static void setSvgImage(@NonNull final ImageView imageView,
            @RawRes final int svgResId,
            final int width,
            final int height) {
        final Context context = imageView.getContext();
        if (context == null) {
            TagLogger.error("setSvgImage - context is null; aborting!");
            return;
        }

        // Clears the old image only on the main thread; from other threads the view is left alone
        // until setBitmap posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            imageView.setImageBitmap(null);
        }

        // Rendering runs on the calling thread, so callers can keep parsing and drawing off the
        // main thread.
        Bitmap bitmap = getBitmap(context, svgResId, width, height);
        if (bitmap != null) {
            setBitmap(imageView, bitmap);
        } else {
            TagLogger.error("setSvgImage - bitmap is null");
        }
    }
}
