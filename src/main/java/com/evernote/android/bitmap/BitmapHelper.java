package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapPool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Image data in one of its three forms (compressed bytes, a bitmap, raw RGBA pixels), with the
 * means to read it into an {@link ImageWrapper} and to decode bitmaps from it at a chosen size.
 */
public final class BitmapHelper {

    @Nullable
    private final byte[] data;
    @Nullable
    private final Bitmap bitmap;
    @Nullable
    private ImageFormat2 format;
    private int width;
    private int height;

    private BitmapHelper(@Nullable byte[] data, @Nullable Bitmap bitmap, @Nullable ImageFormat2 format, int width, int height) {
        this.data = data;
        this.bitmap = bitmap;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    /**
     * Compressed data; the format is recognised from its first bytes.
     */
    @NonNull
    public static BitmapHelper fromBytes(@NonNull byte[] data) {
        return new BitmapHelper(data, null, null, -1, -1);
    }

    /**
     * Compressed data of a known format.
     */
    @NonNull
    public static BitmapHelper fromBytes(@NonNull byte[] data, @NonNull ImageFormat2 format) {
        return new BitmapHelper(data, null, format, -1, -1);
    }

    @NonNull
    public static BitmapHelper ofBitmap(@NonNull Bitmap bitmap) {
        return new BitmapHelper(null, bitmap, ImageFormat2.RGBA, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Raw pixels, 4 bytes each in RGBA order, row after row.
     */
    @NonNull
    public static BitmapHelper ofRgba(@NonNull byte[] rgba, int width, int height) {
        return new BitmapHelper(rgba, null, ImageFormat2.RGBA, width, height);
    }

    /**
     * The pixels of the bitmap as RGBA bytes (the bitmap is ARGB_8888).
     */
    @NonNull
    public static byte[] toRgbaBytes(@NonNull Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    @NonNull
    public ImageFormat2 getFormat() {
        if (format == null) {
            format = ImageFormat2.detect(data);
        }
        return format;
    }

    /**
     * Reads the data with its format, size and rotation. A bitmap is read as its RGBA pixels.
     */
    @NonNull
    public ImageWrapper build() {
        if (bitmap != null) {
            return new ImageWrapper(toRgbaBytes(bitmap), ImageFormat2.RGBA, bitmap.getWidth(), bitmap.getHeight(), 0);
        }
        ImageFormat2 imageFormat = getFormat();
        if (!imageFormat.isCompressed()) {
            return new ImageWrapper(data, imageFormat, width, height, 0);
        }
        readBounds();
        return new ImageWrapper(data, imageFormat, width, height, readRotation());
    }

    /**
     * The largest power of two to subsample by that keeps the image at least minWidth x minHeight,
     * then doubled until it fits maxWidth x maxHeight (a max of 0 or less is no limit).
     */
    public int getSampleSize(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        readBounds();
        if (width <= 0 || height <= 0) {
            return 1;
        }
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= Math.max(minWidth, 1) && height / (sampleSize * 2) >= Math.max(minHeight, 1)) {
            sampleSize *= 2;
        }
        while ((maxWidth > 0 && width / sampleSize > maxWidth) || (maxHeight > 0 && height / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes at least minWidth x minHeight where the image is that large, with no upper limit.
     */
    public Bitmap decode(int minWidth, int minHeight, @Nullable BitmapPool bitmapPool) {
        return decode(minWidth, minHeight, 0, 0, bitmapPool, null);
    }

    /**
     * Decodes subsampled by {@link #getSampleSize}; the pool, when given, lends memory to decode
     * into. Returns null when the data can't be decoded.
     */
    public Bitmap decode(int minWidth, int minHeight, int maxWidth, int maxHeight, @Nullable BitmapPool bitmapPool,
                         @Nullable Bitmap.Config config) {
        int sampleSize = getSampleSize(minWidth, minHeight, maxWidth, maxHeight);
        if (bitmap != null || !getFormat().isCompressed()) {
            Bitmap full = getBitmap();
            if (sampleSize <= 1) {
                return full;
            }
            return Bitmap.createScaledBitmap(full, Math.max(1, width / sampleSize), Math.max(1, height / sampleSize), true);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        if (bitmapPool != null) {
            // the pool picks a bitmap by the bounds the decode will have
            options.outWidth = width;
            options.outHeight = height;
            bitmapPool.applyInBitmap(options);
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IllegalArgumentException e) {
            // the pooled bitmap did not fit, decode into new memory
            options.inBitmap = null;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
    }

    /**
     * The whole image at full size.
     */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (!getFormat().isCompressed()) {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            return result;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private void readBounds() {
        if (width >= 0 && height >= 0) {
            return;
        }
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    private int readRotation() {
        if (getFormat() != ImageFormat2.JPEG) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
