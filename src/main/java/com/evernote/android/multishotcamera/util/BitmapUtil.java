/*
 * Converts, crops, rotates, flips and compresses images held as Android bitmaps, raw RGBA bytes or
 * compressed JPEG/PNG bytes. Plain bitmap work uses Android graphics calls directly, while format
 * changes, rotations and flips run on a PageCamScheduler worker, blocking the caller until it
 * finishes. There the image is first loaded into the PageCamEngine by processImage, then read back
 * in the requested format by getImageData, so those two steps must run in that order on the same
 * engine. Most engine-backed entry points return the input unchanged on failure; convertTo instead
 * lets the error propagate.
 */
package com.evernote.android.multishotcamera.util;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.ImageFormat2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.exifinterface.media.ExifInterface;

import com.evernote.android.pagecam.PageCamEngine;
import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.Rotation2;
import com.evernote.android.pagecam.ScanMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.jvm.functions.Function1;
import logging2.TagLogger;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    /**
     * Decodes to ARGB_8888, 4 bytes per pixel; BitmapFactory returns null rather than throwing
     * when the bytes cannot be decoded.
     */
    public static Bitmap fromCompressed(byte[] compressedImage) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(compressedImage, 0, compressedImage.length, op);
    }

    /**
     * The array must hold at least width*height*4 bytes in RGBA order, e.g. 16 bytes for a 2x2
     * image, or copyPixelsFromBuffer throws.
     */
    public static Bitmap fromRgba(byte[] rgbaImage, int width, int height) {
        ByteBuffer buffer = ByteBuffer.wrap(rgbaImage);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        return bitmap;
    }

    public static byte[] toCompressed(final Bitmap bitmap, final boolean prioritizeMemory) throws IOException {
        return toCompressed(bitmap, Bitmap.CompressFormat.JPEG, prioritizeMemory);
    }

    public static byte[] toCompressed(final Bitmap bitmap, final Bitmap.CompressFormat format, final boolean prioritizeMemory) throws IOException {
        return toCompressed(bitmap, format, 100, prioritizeMemory);
    }

    /**
     * On success the input bitmap is recycled, so callers must not draw or reuse it afterwards; if
     * compress fails an IOException is thrown and the bitmap is left intact.
     */
    public static byte[] toCompressed(final Bitmap bitmap, final Bitmap.CompressFormat format, int quality, final boolean prioritizeMemory) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // Trace: a 4000x3000 ARGB_8888 bitmap is 48,000,000 bytes, meeting the first threshold
            // (16000*3000) and getting quality 70; a 3264x2448 ARGB bitmap is 31,961,088 bytes,
            // matching the second threshold exactly and getting 90.
            int bmpByteCount = bitmap.getByteCount();
            // Large bitmaps get a lower quality when memory has priority
            if (prioritizeMemory && bmpByteCount >= 16000 * 3000) quality = 70;
            else if (prioritizeMemory && bmpByteCount >= 3264 * 2448 * 4) quality = 90;
            TagLogger.info("getByteCount:" + bmpByteCount + ", quality:" + quality);
            boolean success = bitmap.compress(format, quality, buffer);
            if (!success) throw new IOException("could not compress bitmap");
            bitmap.recycle();
            return buffer.toByteArray();
        } finally {
            IoUtil.close(buffer);
        }
    }

    public static ImageWrapper compress(final ImageWrapper image) {
        return compress(image, image.getFormat());
    }

    public static ImageWrapper compress(final ImageWrapper image, final ImageFormat2 format) {
        // Same-format pass through the engine with no rotation; any engine error yields the
        // original wrapper.
        return PageCamScheduler.INSTANCE.runOnWorker(ScanMode.TRANSFORM, true, new Function1<PageCamEngine, ImageWrapper>() {
            @Override public ImageWrapper invoke(PageCamEngine pageCamEngine) {
                return processImage(pageCamEngine, image, Rotation2.NOP, format);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static ImageWrapper crop(final ImageWrapper image, final Rect cropRect) {
        return crop(image, cropRect, image.getFormat());
    }

    public static ImageWrapper crop(final ImageWrapper image, final Rect cropRect, final ImageFormat2 outFormat) {
        // Compressed input is cropped with a region decoder so only the requested area is decoded,
        // never the full image.
        if (image.getFormat().isCompressed()) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(image.getData(), 0, image.getData().length, true);

                Bitmap regionBmp;
                try {
                    regionBmp = decoder.decodeRegion(cropRect, null);
                } finally {
                    // Recycled in finally so the native decoder is released even when decodeRegion
                    // throws.
                    decoder.recycle();
                }
                ImageWrapper result = BitmapHelper.ofBitmap(regionBmp).build();

                if (result.getFormat().equals(outFormat)) {
                    return result;
                }

                return convertTo(result, outFormat);
            } catch (IOException e) {
                TagLogger.error(e);
                return image;
            }
        } else {
            // The rect must lie inside the bitmap; for example (10,20,110,70) yields a 100x50
            // bitmap, while a rect past the edge makes createBitmap throw
            // IllegalArgumentException.
            Bitmap resultBmp = Bitmap.createBitmap(image.getBitmapHelper().getBitmap(),
                    cropRect.left,
                    cropRect.top,
                    cropRect.width(),
                    cropRect.height());
            ImageWrapper result = BitmapHelper.ofBitmap(resultBmp).build();

            if (result.getFormat().equals(outFormat)) {
                return result;
            }

            return convertTo(result, outFormat);
        }
    }

    public static ImageWrapper rotateImage(final ImageWrapper image, int rotation) {
        return rotateImage(image, rotation, image.getFormat());
    }

    public static ImageWrapper rotateImage(final ImageWrapper image, final int rotation, final ImageFormat2 outFormat) {
        // Returns the very same wrapper, not a copy, when nothing would change.
        if (rotation == 0 && outFormat.equals(image.getFormat())) {
            return image;
        }
        // Without rotation only the format differs, so convertTo is used, which has no
        // return-the-input fallback on error.
        if (rotation == 0) return convertTo(image, outFormat);
        return PageCamScheduler.INSTANCE.runOnWorker(ScanMode.TRANSFORM, true, new Function1<PageCamEngine, ImageWrapper>() {
            @Override public ImageWrapper invoke(PageCamEngine pageCamEngine) {
                return processImage(pageCamEngine, image, Rotation2.fromValue(rotation), outFormat);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static ImageWrapper flipImage(final ImageWrapper image, final boolean vertical) {
        return flipImage(image, vertical, image.getFormat());
    }

    public static ImageWrapper flipImage(final ImageWrapper image, final boolean vertical, final ImageFormat2 outFormat) {
        return PageCamScheduler.INSTANCE.runOnWorker(ScanMode.TRANSFORM, true, new Function1<PageCamEngine, ImageWrapper>() {
            @Override public ImageWrapper invoke(PageCamEngine pageCamEngine) {
                // A flip is passed to the engine as a Rotation2 value, using the same path as
                // rotation.
                return processImage(pageCamEngine, image, vertical ? Rotation2.FLIP_VERT : Rotation2.FLIP_HORZ, outFormat);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static ImageWrapper convertTo(final ImageWrapper image, ImageFormat2 newType) {
        // If the format already matches, the engine is skipped and a new ImageWrapper is built
        // over the same data.
        if (newType.equals(image.getFormat())) {
            // Compressed formats are rewrapped from their bytes; RGBA is rewrapped with the stored
            // width and height because raw bytes carry no dimensions.
            if (newType.isCompressed()) {
                return BitmapHelper.fromBytes(image.getData(), image.getFormat()).build();
            }
            return BitmapHelper.ofRgba(image.getData(), image.getWidth(), image.getHeight()).build();
        }

        // No onErrorReturnItem here, so an engine failure surfaces from blockingGet as an
        // exception.
        return PageCamScheduler.INSTANCE.runOnWorker(ScanMode.TRANSFORM, true, new Function1<PageCamEngine, ImageWrapper>() {
            @Override public ImageWrapper invoke(PageCamEngine pagecam) {
                return processImage(pagecam, image, Rotation2.NOP, newType);
            }
        }).blockingGet();
    }

    private static ImageWrapper processImage(PageCamEngine pagecam, final ImageWrapper image, Rotation2 rotate, ImageFormat2 outFormat) {
        // Loads the input into the engine by its format: JPEG bytes go in as-is, RGBA as a frame
        // with dimensions, PNG is decoded first because the engine only takes it as a raw frame.
        switch (image.getFormat()) {
            case JPEG:
                pagecam.processImage(image.getData(), rotate);
                break;
            case RGBA:
                pagecam.processFrame(image.getData(), image.getWidth(), image.getHeight(), rotate);
                break;
            case PNG:
                pagecam.processFrame(
                        // decoded raw uncompressed now
                        BitmapHelper.toRgbaBytes(fromCompressed(image.getData())),
                        image.getWidth(), image.getHeight(), // width and height
                        rotate); // also rotate
                break;
            default:
                throw new IllegalStateException("not implemented");
        }

        // Reads back the engine's result, so it must follow one of the process calls above.
        return getImageData(pagecam, outFormat);
    }

    public static int getImageDegree(String filePath) {
        int degree = 0;
        try {
            // Any exception, such as a missing or unreadable file, is printed and leaves the
            // degree at 0.
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations map to degrees; flips, transposes, normal and
            // undefined orientations all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: // 旋转90
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: // 旋转180
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: // 旋转270
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }


    public static Bitmap getRotateBitmap(int rotate, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        //旋转角度
        Matrix m = new Matrix();
        m.postRotate(rotate);
        //旋转后的图片
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        // The input is recycled only when a new bitmap was made, so a rotation that returns the
        // source never recycles the bitmap being returned.
        if (newbmp!=bitmap&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        return newbmp;
    }

    private static ImageWrapper getImageData(PageCamEngine pagecam, ImageFormat2 outFormat) {
        switch (outFormat) {
            case RGBA:
                // Rotation can swap width and height, so the RGBA size is read back from the
                // two-element array passed to encode rather than taken from the input.
                int[] newDimensions = new int[2];
                byte[] content = pagecam.encode(com.evernote.android.pagecam.ImageFormat2.RAW, newDimensions);
                return BitmapHelper.ofRgba(content, newDimensions[0], newDimensions[1]).build();
            case JPEG:
                // Compressed outputs are taken from the engine's latest result via encodeLatest
                // and carry no separate dimensions.
                return BitmapHelper.fromBytes(pagecam.encodeLatest(com.evernote.android.pagecam.ImageFormat2.JPEG), ImageFormat2.JPEG).build();
            case PNG:
                return BitmapHelper.fromBytes(pagecam.encodeLatest(com.evernote.android.pagecam.ImageFormat2.PNG), ImageFormat2.PNG).build();
            default:
                throw new IllegalStateException("not implemented");
        }
    }

}
