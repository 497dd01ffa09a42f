/*
 * Turns SVG resources into bitmaps for ImageViews. loadSvgPicture parses a resource into a Picture
 * that is cached in a static map, SvgSizeCalculator fits that Picture's aspect ratio into the
 * requested box, and setSvgImageWithOptions draws it into a bitmap, caches the bitmap weakly by
 * resource id and sets it on the view from the main thread. A marker key is written to
 * BITMAP_UTIL_PREF around each parse, so hasCrashedDuringSvg can detect a parse that never
 * finished. decodeBitmap separately loads raster resources with subsampling.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class SvgImageUtil {

    protected static final TagLogger log = TagLogger.forClass(SvgImageUtil.class);
    /**
     * Bound to the main looper; worker-thread renders post their ImageView update through it,
     * since views must be touched on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Parsed Pictures keyed by resource id. Entries are only ever added, so a stored id skips both
     * parsing and the marker write.
     */
    private static final Map<Integer, Picture> pictureCache = new HashMap<>();
    /**
     * Keyed by resource id alone and held weakly, so the collector can reclaim the bitmaps. A hit
     * is reused only at the requested size, and a render at another size replaces the entry.
     */
    private static final Map<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Picks the decode subsampling factor from bounds already stored in options: 1 if the image
     * fits, otherwise the shorter side divided by its requested side, floored. Example: 2000x1000
     * for 400x300 is wider than tall, so the result is floor(1000/300) = 3. A result of 0 is
     * possible (2000x200 for 400x300 gives floor(200/300) = 0); BitmapFactory treats any value
     * below 1 as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        log.debug("calculateInSampleSize width=" + options.outWidth + " height=" + options.outHeight);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = (int) Math.floor(height / (float) reqHeight);
            } else {
                inSampleSize = (int) Math.floor(width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Drops only the weak bitmap entries; parsed Pictures stay cached.
     */
    public static void clearBitmapCache() {
        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            bitmapCache.clear();
        }
    }

    /**
     * Removes all parse markers, so hasCrashedDuringSvg returns false until another parse starts.
     */
    public static void clearSvgPrefs(Context context) {
        PreferenceStore.getPreferencesFile(context, "BITMAP_UTIL_PREF").edit().clear().apply();
    }

    /**
     * A bounds-only pass reads the image size without allocating pixels, and calculateInSampleSize
     * turns that size into the subsampling for the real decode. On OutOfMemoryError, if
     * degradeQuality is set, it retries once in RGB_565, which uses two bytes per pixel instead of
     * four. If retrying is off or the retry also fails, it returns null.
     */
    public static Bitmap decodeBitmap(Resources res, int resId, int reqWidth, int reqHeight, boolean degradeQuality) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode input dimensions only
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate image subsampling
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode entire image; lightly subsampled
        try {
            // Must be reset, or this decode would again return only bounds and no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);

        } catch (OutOfMemoryError e) {

            log.debug("Not enough memory to decode bitmap!");

            if (degradeQuality) {

                try {
                    // try again after degrading quality
                    log.debug("Degrading image quality ... ");
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(res, resId, options);

                } catch (OutOfMemoryError e2) {
                    log.error("... Failed!");
                }
            }
        }

        log.error("... Returning no image.");
        return null;
    }

    /**
     * Parses only on a cache miss. The marker is the resource id as a decimal string, set to true;
     * it is written before parsing and removed after a successful parse, so a process that dies
     * mid-parse leaves it behind. A parse error is rethrown as IllegalArgumentException, and the
     * marker then stays set.
     */
    public static Picture loadSvgPicture(int resId, Context context) {
        Picture picture = pictureCache.get(resId);
        if(picture == null) {
            long timestartedLoading = System.currentTimeMillis();
            log.debug("setSvgImage - start");

            //Save to preference that we are attempting to unpack this SVG in case we crash
            SharedPreferences prefs = PreferenceStore.getPreferencesFile(context, "BITMAP_UTIL_PREF");
            SharedPreferences.Editor editor = prefs.edit();
            String key = Integer.toString(resId);

            // commit() writes synchronously, so the marker is stored before parsing can take the
            // process down. If commit() reports failure, apply() queues the same write
            // asynchronously.
            if(!editor.putBoolean(key, true).commit()) {
                editor.putBoolean(key, true).apply();
            }

            SVG doc;
            try {
                doc = SVG.getFromResource(context.getResources(), resId);
            } catch (SVGParseException e) {
                throw new IllegalArgumentException(e);
            }

            editor.remove(key).apply();

            picture = doc.renderToPicture();

            log.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - timestartedLoading) + " milliseconds");
            pictureCache.put(resId, picture);
        } else {
            log.debug("setSvgImage - found in cache");
        }
        return picture;
    }

    /**
     * Used to determine if we crashed during the SVG unpacking process.
     * @param context Context.
     * @return Returns true if an SVG unpacking process was started and never finished.
     */
    public static boolean hasCrashedDuringSvg(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferencesFile(context, "BITMAP_UTIL_PREF");
        // Any stored key counts, whatever its value, so one unfinished parse is enough to return
        // true.
        int num = prefs.getAll().size();
        log.debug("hasCrashedDuringSvg(): Number of SVGs = " + num);

        if(num > 0){
            return true;
        }
        return false;
    }

    /**
     * If the SVG's width/height ratio differs from the target box's ratio by more than 0.05, one
     * target side is recomputed from the SVG ratio: the width by default, or the height when
     * preserveWidth is set. xOffset is half the width change and centers the drawing. The no-arg
     * constructor leaves every field zero or null until configure runs.
     */
    public static class SvgSizeCalculator {
        private int targetWidth;
        private int targetHeight;
        private int xOffset;
        private boolean preserveWidth;
        private Picture picture;

        public SvgSizeCalculator(int targetWidth, int targetHeight, boolean preserveWidth, Picture picture) {
            configure(targetWidth, targetHeight, preserveWidth, picture);
        }

        public void configure(int targetWidth, int targetHeight, boolean preserveWidth, Picture picture) {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.preserveWidth = preserveWidth;
            this.picture = picture;
            adjustToAspectRatio();
        }

        /**
         * With a null picture or a non-positive height it returns early, with xOffset 0 and the
         * targets unchanged.
         */
        private SvgSizeCalculator adjustToAspectRatio() {
            xOffset = 0;

            if (picture == null) {
                log.error("setSvgImage - picture is null");
                return this;
            }

            final int svgWidth = picture.getWidth();
            final int svgHeight = picture.getHeight();

            if (svgHeight <= 0 || targetHeight <= 0) {
                log.error("setSvgImage - svgHeight and/or height are not greater than 0!");
                return this;
            }

            final int originalWidth = targetWidth;
            final int originalHeight = targetHeight;

            final float svgAspectRatio = (float) svgWidth / (float) svgHeight;
            final float aspectRatio = (float) targetWidth / (float) targetHeight;

            // Allow the aspect ratio to change, by up to threshold
            final double threshold = 0.05;

            // distort the aspect ratio if desired width and height are beyond the accepted change threshold
            if (Math.abs(svgAspectRatio - aspectRatio) > threshold) {
                log.warn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion");

                // Example: a 100x50 SVG (ratio 2.0) drawn into 300x100 (ratio 3.0) differs by 1.0.
                // Width then becomes 100 * 2.0 = 200 and xOffset = |200 - 300| / 2 = 50. With
                // preserveWidth, height becomes 300 / 2.0 = 150 and xOffset stays 0.
                if (preserveWidth == false) {
                    targetWidth = (int) ((float) targetHeight * svgAspectRatio);
                } else {
                    targetHeight = (int) ((float) targetWidth / svgAspectRatio);
                }
            }
            // Only a width change moves the offset; a height change keeps the drawing at the top
            // edge.
            xOffset = Math.abs(targetWidth - originalWidth) / 2;

            log.debug("setSvgImage - svgWidth:" + svgWidth +
                    " svgHeight:" + svgHeight +
                    " originalWidth:" + originalWidth +
                    " width:" + targetWidth +
                    " originalHeight:" + originalHeight +
                    " height:" + targetHeight +
                    " svgAspectRatio:" + svgAspectRatio +
                    " aspectRatio:" + (float) targetWidth / (float) targetHeight +
                    " xOffset:" + xOffset);

            return this;
        }

        public int getTargetHeight() {
            return this.targetHeight;
        }

        public int getTargetWidth() {
            return this.targetWidth;
        }

        public int getXOffset() {
            return this.xOffset;
        }

        public SvgSizeCalculator() {

        }
    }

    public static void setSvgImage(final ImageView imageView, final int svgResId, final int width, final int height, final Context context) {
        setSvgImageWithOptions(imageView, svgResId, width, height, context, false, 0, false, false);
    }

    /**
     * On the main thread it clears the view and, on a cache miss, reruns itself on a new Thread so
     * parsing and drawing stay off the main thread. On a worker thread it renders and posts the
     * result through mainHandler. It only logs and returns when the repeated-crash flag is set,
     * the view or context is null, the id is not positive, or a size is FILL_PARENT. Any Throwable
     * raised while rendering is logged and reported, not rethrown.
     */
    public static void setSvgImageWithOptions(final ImageView imageView, final int svgResId, final int width, final int height, final Context context, boolean preserveWidth, int cornerRadius, boolean roundTop, boolean roundBottom) {

        // this function should not be called again if we crashed last time we tried unpacking an SVG
        if (Evernote.hasRepeatedSvgCrash()) {
            log.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!");
            return;
        }

        if (imageView == null){
            log.error("setSvgImage - imageView is null; aborting!");
            return;
        }

        if (context == null){
            log.error("setSvgImage - context is null; aborting!");
            return;
        }

        if (svgResId<=0){
            log.error("setSvgImage - svgResId is less than or equal to 0; aborting!");
            return;
        }

        // WRAP_CONTENT passes this check, then fails in Bitmap.createBitmap, which rejects
        // non-positive sizes, and ends in the Throwable catch below.
        if (width == ViewGroup.LayoutParams.FILL_PARENT || height == ViewGroup.LayoutParams.FILL_PARENT) {
            log.error("setSvgImage - illegal layout width and height; aborting!");
            return;
        }

        Bitmap b = null;

        if (Thread.currentThread() == Looper.getMainLooper().getThread()){
            imageView.setImageBitmap(null);
        }

        // Setup the image view
        try {
            WeakReference<Bitmap> weakBitmap = bitmapCache.get(svgResId);
            if (weakBitmap != null) {
                b = weakBitmap.get();
            }

            // If it's in the weak cache and it has the correct dimensions, use that
            if (b == null || b.isRecycled() || b.getWidth() != width || b.getHeight() != height) {
                // make sure to that we're not running this in the main thread.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    log.debug("setSvgImage - bitmap not found, create the bitmap in a background thread");
                    // The new thread repeats every check and, being off the main thread, takes the
                    // render path below and posts the bitmap back.
                    new Thread() {
                        @Override
                        public void run() {
                            setSvgImageWithOptions(imageView, svgResId, width, height, context, preserveWidth, cornerRadius, roundTop, roundBottom);
                        }
                    }.start();
                    return;
                }

                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Picture picture = loadSvgPicture(svgResId, context);

                final SvgSizeCalculator sizeCalculator = new SvgSizeCalculator(width, height, preserveWidth, picture);
                int xOffset = sizeCalculator.getXOffset();
                int targetWidth = sizeCalculator.getTargetWidth();
                int targetHeight = sizeCalculator.getTargetHeight();

                // for the picture, we want use the original dimension but just center the image accordingly
                Canvas c = new Canvas(b);
                // The bitmap keeps the requested size. The Picture is scaled into the fitted
                // rectangle, shifted right by xOffset, and any uncovered pixels stay transparent.
                c.drawPicture(picture, new Rect(xOffset, 0, xOffset + targetWidth, targetHeight));

                // The cached bitmap is unrounded; corners are applied each time it is set on a
                // view.
                bitmapCache.put(svgResId, new WeakReference<>(b));
            }

            // On the main thread this is reached only on a cache hit, since a miss returned above.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()){
                imageView.setImageBitmap(ViewUtils.roundBitmapCorners(b, cornerRadius, roundTop, roundBottom));
                return;
            }

            final Bitmap finalB = b;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(ViewUtils.roundBitmapCorners(finalB, cornerRadius, roundTop, roundBottom));
                }
            });

        } catch (java.lang.OutOfMemoryError e) {
            log.error("setSvgImage - OutOfMemory exception thrown: ", e);
            SystemUtils.reportException(e);
        } catch (Throwable e) {
            log.error("Error parsing svg", e);
            SystemUtils.reportException(e);
        }
    }


    /**
     * The bitmap size comes from the view's current LayoutParams, so they must be set before this
     * call; FILL_PARENT params make setSvgImageWithOptions abort.
     */
    public static void setSvgImageToLayout(final ImageView imageView, final int svgResId, final Context context) {

        // this function should not be called again if we crashed last time we tried unpacking an SVG
        if (Evernote.hasRepeatedSvgCrash()) {
            log.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!");
            return;
        }

        // Checked here too because getLayoutParams below would otherwise throw on a null view.
        if (imageView == null){
            log.error("setSvgImage - imageView is null; aborting!");
            return;
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = lp.width;
        int height = lp.height;

        setSvgImage(imageView, svgResId, width, height, context);
    }
}
