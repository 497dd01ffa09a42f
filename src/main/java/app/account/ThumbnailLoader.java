/*
 * Produces thumbnail bitmaps and image size information for content URIs.
 * getOptimisedUriThumbBitmap picks a path by URI kind: images go through getThumbBitmap2,
 * media-store videos through the platform thumbnail API, file URIs through a video frame, and app
 * URIs through a provider query that chooses between image and video handling. A shared 32 KB
 * decode buffer is guarded by locking on it, and the largest texture size is probed once through
 * EGL and cached. Failures are logged and turned into null or a partial result rather than thrown.
 */
package app.account;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.ui.helper.AppHelper;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import logging2.TagLogger;

public class ThumbnailLoader {
    private static ThumbnailLoader instance;
    protected static final TagLogger logger = TagLogger.forTag(ThumbnailLoader.class.getSimpleName());
    /**
     * Zero means not probed yet; once set, the value is at least 2048.
     */
    private static int maxTextureSize;
    /**
     * Scratch buffer given to BitmapFactory as inTempStorage. Each decode that uses it locks on
     * it, so two decodes never share the buffer at once.
     */
    private static byte[] tempStorage = new byte[32768];

    /**
     * Decodes only the header, so no pixel memory is allocated. Returns [width, height], where
     * BitmapFactory reports -1 for a stream it cannot decode, or null when opening or decoding
     * throws.
     */
    @Nullable
    public static int[] getBitmapBounds2(Context context, Uri imageUri) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            return new int[]{opts.outWidth, opts.outHeight};
        } catch (Exception e) {
            logger.error("getBitmapBounds() failed with exception:", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static int getMaxTextureSize2() {
        // Once a size is cached, this read returns without taking the lock; the second check under
        // the class lock keeps two threads from probing EGL together.
        if (maxTextureSize != 0) {
            return maxTextureSize;
        }
        synchronized (ThumbnailLoader.class) {
            if (maxTextureSize != 0) {
                return maxTextureSize;
            }
            try {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                int[] num_config = new int[1];
                // The first call with a null array only counts the configurations; the second call
                // fills an array of that size.
                egl.eglGetConfigs(display, null, 0, num_config);
                EGLConfig[] configs = new EGLConfig[num_config[0]];
                egl.eglGetConfigs(display, configs, num_config[0], num_config);
                int[] value = new int[1];
                int maxSize = 0;
                for (int i = 0; i < num_config[0]; i++) {
                    // The largest pbuffer width across all configurations is taken as the limit.
                    egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                    if (maxSize < value[0]) {
                        maxSize = value[0];
                    }
                }
                egl.eglTerminate(display);
                // Floors the limit at 2048: if the largest width reported is 1024, or every
                // configuration reports 0, the result is 2048.
                maxTextureSize = Math.max(maxSize, 2048);
            } catch (Throwable e) {
                logger.error("getMaxTextureSize() error: ", e);
                // Any failure, including EGL being unavailable, falls back to 2048.
                maxTextureSize = 2048;
            }
            return maxTextureSize;
        }
    }

    public static boolean exceedsMaxTextureSize(Context context, Uri imageUri) {
        boolean exceeds = false;
        int[] bounds = getBitmapBounds2(context, imageUri);
        // A null result counts as not exceeding, and so do the -1 sizes from an undecodable
        // stream.
        if (bounds == null || bounds.length != 2) {
            return false;
        }
        int maxTextureSize = getMaxTextureSize2();
        // Either side above the limit is enough: a 4000x1000 image against a 2048 limit gives
        // true.
        if (bounds[0] > maxTextureSize || bounds[1] > maxTextureSize) {
            exceeds = true;
        }
        return exceeds;
    }

    /**
     * Returns the Options filled by a bounds-only decode, so outWidth, outHeight and outMimeType
     * carry the answer. Returns null when the stream cannot be opened, or when decoding throws or
     * runs out of memory.
     */
    public static synchronized BitmapFactory.Options getImageDimensions2(Context context, Uri imageUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) {
                return null;
            }
            options.inJustDecodeBounds = true;
            options.inTempStorage = tempStorage;
            // The class lock does not exclude the instance methods, which lock on the instance, so
            // the shared buffer itself is locked too.
            synchronized (tempStorage) {
                BitmapFactory.decodeStream(is, null, options);
            }
            return options;
        } catch (Exception | OutOfMemoryError ex) {
            logger.error("getImageDimensions()::ex" + ex.toString(), ex);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public synchronized Bitmap getOptimisedUriThumbBitmap(Account2 account, Context context, Uri uri, int type, int width, int height) {
        Bitmap bitmap;
        bitmap = null;
        // These options reach only the media-store video branch; outWidth and outHeight are decode
        // outputs, not size requests.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = width;
        opts.outHeight = height;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inTempStorage = tempStorage;
        try {
            if (AppHelper.isImageUri(uri)) {
                // Passing zero for both data sizes skips subsampling, so the full image is decoded
                // and then scaled; zero orientation skips rotation.
                bitmap = getThumbBitmap2(context, uri, width, height, 0, 0, 0);
            } else if (AppHelper.isVideoUri(uri)) {
                synchronized (tempStorage) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), ContentUris.parseId(uri), type, opts);
                }
            } else if (AppHelper.isFileUri(uri)) {
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(uri.toString().substring(7), 1);
                    // extractThumbnail center-crops and scales the frame to exactly width x
                    // height.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                } catch (Exception e) {
                    logger.error("getOptimisedUriThumbBitmap", e);
                }
            } else if (AppHelper.isEvernoteUri(uri)) {
                Cursor cursor = null;
                boolean haveThumbnail = false;
                String mime = null;
                int dataWidth = 0;
                int dataHeight = 0;
                try {
                    // Only rows whose cached column is '1' are read, so an uncached resource
                    // produces no thumbnail and bitmap stays null.
                    cursor = account.getTagProvider().query(uri, new String[]{"guid", "mime", "width", "height"}, "cached = '1'", null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        mime = cursor.getString(1);
                        dataWidth = cursor.getInt(2);
                        dataHeight = cursor.getInt(3);
                        // Only set once every column was read successfully
                        haveThumbnail = true;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    logger.error("getOptimisedUriThumbBitmap", e);
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                if (haveThumbnail) {
                    // A MIME type that is neither image nor video leaves bitmap null.
                    if (mime.startsWith("image")) {
                        // The stored width and height let getThumbBitmap2 choose a subsample size
                        // before decoding.
                        bitmap = getThumbBitmap2(context, uri, width, height, dataWidth, dataHeight, 0);
                    } else if (mime.startsWith("video")) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, uri);
                            // getFrameAtTime with no argument returns a representative frame; the
                            // finally block releases the retriever even if reading fails.
                            bitmap = retriever.getFrameAtTime();
                        } finally {
                            retriever.release();
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                    }
                }
            }
        } catch (Throwable e) {
            logger.error("getOptimisedUriThumbBitmap", e);
        }
        return bitmap;
    }

    /**
     * Decodes the image, subsampled when the source size is known, then scales it to exactly
     * reqWidth x reqHeight and rotates it by orientation degrees. Each intermediate bitmap is
     * recycled once it is replaced. On an exception or out-of-memory error, the last finished
     * bitmap is returned, which may be null.
     */
    public synchronized Bitmap getThumbBitmap2(Context context, Uri imageUri, int reqWidth, int reqHeight, int dataWidth, int dataHeight, int orientation) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = context.getContentResolver().openInputStream(imageUri);
            if (is == null) {
                return null;
            }
            if (dataWidth != 0 && dataHeight != 0) {
                // Largest power of two that keeps the decoded image larger than the requested size
                int size = 1;
                int sampleSize = 1;
                // Example with a 1000x800 source and a 200x200 request: at size 1 both sides
                // exceed, so sampleSize becomes 1; at size 2 (500x400) sampleSize becomes 2; at
                // size 4 the height, 200, no longer exceeds 200, so the loop stops with
                // inSampleSize 2.
                while (reqWidth < dataWidth / size && reqHeight < dataHeight / size) {
                    sampleSize = size;
                    size *= 2;
                }
                opts.inSampleSize = sampleSize;
            } else {
                // Without a known source size these fields are only presets that the decode
                // overwrites; no subsampling is set, so the full image is decoded.
                opts.outHeight = reqHeight;
                opts.outWidth = reqWidth;
            }
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inTempStorage = tempStorage;
            opts.inDither = true;
            Bitmap contentBitmap;
            synchronized (tempStorage) {
                contentBitmap = BitmapFactory.decodeStream(is, null, opts);
            }
            if (contentBitmap == null) {
                return null;
            }
            // outWidth and outHeight now hold the decoded size. A bitmap already at the requested
            // size is kept; any other is stretched to it without keeping the aspect ratio.
            if (opts.outWidth == reqWidth && opts.outHeight == reqHeight) {
                bitmap = contentBitmap;
            } else {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(contentBitmap, reqWidth, reqHeight, false);
                // createScaledBitmap can return the same object when the size already matches, so
                // it is recycled only when a new bitmap was made.
                if (scaledBitmap != contentBitmap) {
                    contentBitmap.recycle();
                }
                bitmap = scaledBitmap;
            }
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Rotating by 90 or 270 degrees swaps width and height; the filter flag smooths
                // the resampled pixels.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    Bitmap scaled = bitmap;
                    bitmap = rotated;
                    scaled.recycle();
                }
            }
            return bitmap;
        } catch (Exception ex) {
            logger.error("getThumbBitmap()::ex" + ex.toString(), ex);
            // bitmap is null if the failure came before scaling finished, or holds the scaled but
            // unrotated image if rotation failed.
            return bitmap;
        } catch (OutOfMemoryError er) {
            logger.error("getThumbBitmap()::er" + er.toString(), er);
            return bitmap;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
