/*
 * Loads bitmaps into image views, serving them from the shared CacheManager when the URI is
 * already cached and otherwise starting an asynchronous download through the default account's
 * downloader. ImageDownloadListener caches each downloaded bitmap and then posts a SuccessNotifier
 * or FailureNotifier to the main-looper Handler, so results of downloads reach ImageCallback on
 * the main thread. A cache hit instead calls onImageLoaded directly on the caller's thread.
 * calculateInSampleSize and createRoundedBitmap are standalone helpers for decode sizing and
 * corner rounding.
 */
package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.download.DownloadListener2;
import cache.CacheManager;
import logging2.TagLogger;

public class BitmapLoader {

    /**
     * Receives the outcome of one load; url, view and requestedSize are passed back exactly as
     * given in the request, so one callback instance can serve many views.
     */
    public interface ImageCallback {
        void onImageLoaded(String url, ImageView view, Bitmap bitmap, int requestedSize);
        void onImageFailed(String url, ImageView view, int requestedSize);
    }

    protected static final TagLogger log = TagLogger.forTag(BitmapLoader.class.getSimpleName());
    /**
     * Bound to the main looper, so every notifier posted by ImageDownloadListener runs on the UI
     * thread.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns a power of two for BitmapFactory.Options.inSampleSize, read from outWidth/outHeight.
     * Example: a 4000x3000 image with a 500x500 request halves to 2000x1500; divisor 1 passes
     * (2000>500, 1500>500), 2 passes (1000, 750), 4 fails (500 is not >500), so it returns 4. This
     * decodes to 1000x750, still at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits in both dimensions keeps inSampleSize 1.
        if (height > reqHeight || width > reqWidth) {
            // Halve the dimensions and keep doubling the divisor while both still exceed the requested size
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            int divisor = 1;

            // Doubling continues only while both halved dimensions still exceed the request, so
            // the sampled image never drops below it in either dimension.
            while (heightRatio / divisor > reqHeight && widthRatio / divisor > reqWidth) {
                divisor *= 2;
            }

            inSampleSize = divisor;
        }

        return inSampleSize;
    }

    /**
     * requestedSize is only passed through to the callback and does not affect decoding here. If
     * starting the download throws, the error is logged and neither callback method is invoked.
     */
    public static void loadImageSized(final String uri, final ImageView view, int requestedSize, final ImageCallback callback) {
        final CacheManager cacheManager = CacheManager.getInstance();
        if (cacheManager.contains(uri)) {
            log.debug("loadImage - using cache for request for uri "+uri);
            // Cache hit: the callback runs synchronously on the calling thread, unlike the
            // download path.
            callback.onImageLoaded(uri, view, cacheManager.get(uri), requestedSize);
        } else {
            // Download
            final Uri parsedUri = Uri.parse(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the downloader to decode into a full 32-bit ARGB bitmap.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                ServiceLocator.defaultAccount().getDownloader().startAsyncBitmapDownload(
                        parsedUri, options, null,
                        new ImageDownloadListener(cacheManager, uri, callback, view, requestedSize),
                        null, null
                );
            } catch (Exception e) {
                log.error("loadImage - exception thrown during call to startAsyncBitmapDownload: ", e);
            }
        }
    }

    /**
     * Uses 0 as requestedSize, which callbacks receive unchanged.
     */
    public static void loadImage(final String uri, final ImageView view, final ImageCallback callback) {
        loadImageSized(uri, view, 0, callback);
    }

    /**
     * Returns a new ARGB_8888 bitmap of imageWidth x imageHeight holding bm scaled to fill it,
     * with its corners rounded by cornersRadius; bm itself is not drawn into.
     */
    public static Bitmap createRoundedBitmap(Bitmap bm, int imageWidth, int imageHeight, int cornersRadius) {
        Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, cornersRadius, cornersRadius, paint);

        // The rounded rectangle drawn first acts as a mask: SRC_IN keeps source pixels only where
        // that mask is opaque. Drawing the bitmap before the mask would leave the corners square.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, null, rect, paint);

        return output;
    }

    /**
     * Carries one request's cache key, callback, view and size. Each onEvent call posts exactly
     * one notifier: success when extras[0] is a Bitmap, failure otherwise.
     */
    static class ImageDownloadListener implements DownloadListener2 {

        final CacheManager cacheManager;
        final String url;
        final ImageCallback callback;
        final ImageView view;
        final int size;

        ImageDownloadListener(CacheManager cacheManager, String url, ImageCallback callback, ImageView view, int size) {
            this.cacheManager = cacheManager;
            this.url = url;
            this.callback = callback;
            this.view = view;
            this.size = size;
        }

        @Override
        public void onEvent(Uri binding, int event, Object progress, long amount, Object[] extras) {
            try {
                // The bitmap (if any) is the first item in the extras array
                if (extras != null && extras.length != 0 &&
                        extras[0] instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) extras[0];
                    // Cached before posting, so loads requested after this point for the same URL
                    // take the cache path.
                    cacheManager.put(url, bitmap);
                    mainHandler.post(new SuccessNotifier(bitmap));
                    return;
                }
            } catch (Exception e) {
                // An exception here (for example from the cache put) falls through to the failure
                // notifier below.
                log.error("loadImage - exception thrown during call to notifyEvent: ", e);
            }

            // if we reach here, it's because either extras was empty or we didn't get a bitmap
            mainHandler.post(new FailureNotifier());
        }

        /**
         * Inner class, so run() reads url, view and size from the enclosing listener.
         */
        class SuccessNotifier implements Runnable {

            final Bitmap bitmap;

            SuccessNotifier(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                callback.onImageLoaded(url, view, bitmap, size);
            }
        }

        class FailureNotifier implements Runnable {

            @Override
            public void run() {
                callback.onImageFailed(url, view, size);
            }
        }
    }
}
