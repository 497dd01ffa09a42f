/*
 * Static helpers for the camera layer: touch and focus rectangles clamped to the preview, image
 * buffer sizes, picture orientation, a frame-rate range choice, readable format names, a
 * ringer-gated shutter sound, and scale matrices that make a camera image fill a texture view.
 * Orientation comes from the stored display orientation and the device rotation. init must run
 * before the orientation helpers, because they pass the stored application context to
 * OrientationHelper.
 */
package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Debug;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.util.List;

import config.ImageQualityConfig;
import helper.OrientationHelper;
import logging2.TagLogger;

public final class CameraUtils {

    /**
     * Starts at 0 until setDisplayOrientation is called; both orientation helpers combine it with
     * the current device rotation.
     */
    private static int displayOrientation;
    @SuppressLint("StaticFieldLeak") // only the application context is stored
    private static Context appContext;

    /**
     * Square bounds: the preview size caps both x and y. Example: x=100, y=100, offset 0,
     * previewSize 300 gives a half size of 300/15=20 and the rectangle 80,80,120,120.
     */
    public static Rect getFocusRect(int x, int y, int offset, int previewSize) {
        return createRect(x, y, offset, previewSize, previewSize);
    }

    /**
     * Creates a touch area around the given point, clamped to the given bounds. The half size of the
     * area is 1/15th of the smaller upper bound minus the offset.
     *
     * @param x             Touch x-coordinate
     * @param y             Touch y-coordinate
     * @param offset        Lower bound for both coordinates
     * @param previewWidth  Upper bound for x
     * @param previewHeight Upper bound for y
     * @return Touch area
     */
    public static Rect createRect(int x, int y, int offset, int previewWidth, int previewHeight) {
        // Integer division. Example: width 1000, height 600, offset 0 gives (600-0)/15=40, so the
        // area is up to 80 pixels wide.
        int halfHeight = (Math.min(previewWidth, previewHeight) - offset) / 15;
        return createRectWithSize(x, y, offset, previewWidth, previewHeight, halfHeight);
    }

    public static Rect createRectWithSize(int x, int y, int offset, int previewWidth, int previewHeight, int halfHeight) {
        Rect ret = new Rect();
        // Each edge is clamped separately, so near a border the rectangle shrinks instead of
        // shifting: x=10 with half size 40 and offset 0 gives left 0 and right 50.
        ret.left = Math.max(x - halfHeight, offset);
        ret.top = Math.max(y - halfHeight, offset);
        ret.right = Math.min(x + halfHeight, previewWidth);
        ret.bottom = Math.min(y + halfHeight, previewHeight);
        return ret;
    }

    public static int getImageBufferSize(int width, int height, int imageFormat) {
        // Bits per pixel divided by 8 as a double, with the total rounded up to whole bytes.
        // Example: NV21 at 12 bits per pixel and 640x480 gives 640*480*1.5 = 460800 bytes.
        return (int) Math.ceil(width * height * (ImageFormat.getBitsPerPixel(imageFormat) / 8d));
    }


    public static BitmapSize getDisplaySize() {
        return GpuSizeView.getMaxSize();
    }

    public static int getCameraOrientation() {
        // The back camera subtracts the device rotation and the front adds it, both modulo 360.
        // Example: display orientation 90 and rotation 270 give 180 for back and 0 for front; any
        // other facing throws.
        switch (CameraController.getInstance().getCameraFacing()) {
            case BACK:
                return getBackOrientation();
            case FRONT:
                return (OrientationHelper.getRotation(appContext) + displayOrientation) % 360;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Choose range optimal for frame quality: the range with the highest max fps and, if multiple
     * ranges share the highest max fps, the one of them with the highest min fps.
     *
     * @param ranges available ranges
     * @return optimal range for frame quality or {@code null} if ranges is empty or {@code null}
     */
    public static RangeSupportInteger getBestRange(List<RangeSupportInteger> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        // Keeps the first range and replaces it only on a strictly higher upper bound, or on an
        // equal upper bound with a strictly higher lower bound (&& binds tighter than ||), so
        // among exact ties the earliest wins. Example: [15,30], [30,30], [24,30] gives [30,30].
        RangeSupportInteger currentBest = ranges.get(0);
        for (int i = 1; i < ranges.size(); i++) {
            RangeSupportInteger rangeSupportInteger = ranges.get(i);
            if (currentBest.getUpper().intValue() < rangeSupportInteger.getUpper().intValue()
                    || currentBest.getUpper().intValue() == rangeSupportInteger.getUpper().intValue()
                    && currentBest.getLower().intValue() < rangeSupportInteger.getLower().intValue()) {
                currentBest = rangeSupportInteger;
            }
        }
        return currentBest;
    }

    public static int getBackOrientation() {
        // Adding 360 keeps the result non-negative when the rotation exceeds the display
        // orientation.
        return (displayOrientation - OrientationHelper.getRotation(appContext) + 360) % 360;
    }

    public static String formatToString(int imageFormat) {
        switch (imageFormat) {
            case -3:
                return "TRANSLUCENT";
            case -2:
                return "TRANSPARENT";
            case -1:
                return "OPAQUE";
            case 0:
                return "UNKNOWN";
            case 1:
                return "RGBA_8888";
            case 2:
                return "RGBX_8888";
            case 3:
                return "RGB_888";
            case 4:
                return "RGB_565";
            case ImageFormat.YV12:
                return "YV12";
            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.YUV_422_888:
                return "YUV_422_888";
            case ImageFormat.YUV_444_888:
                return "YUV_444_888";
            case ImageFormat.FLEX_RGB_888:
                return "FLEX_RGB_888";
            case ImageFormat.FLEX_RGBA_8888:
                return "FLEX_RGBA_8888";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            case ImageFormat.DEPTH_POINT_CLOUD:
                return "DEPTH_POINT_CLOUD";
            case ImageFormat.DEPTH16:
                return "DEPTH16";
            case ImageFormat.PRIVATE:
                return "PRIVATE";
            case ImageFormat.NV16:
                return "NV16";
            case ImageFormat.NV21:
                return "NV21";
            case ImageFormat.JPEG:
                return "JPEG";
            case ImageFormat.YUY2:
                return "YUY2";
            case ImageFormat.RAW10:
                return "RAW10";
            case ImageFormat.RAW12:
                return "RAW12";
            default:
                break;
        }
        // Codes without a matching case come back as their decimal text, so this never returns
        // null.
        return String.valueOf(imageFormat);
    }

    public static String[] formatsToStrings(int... imageFormat) {
        String[] imageFormatsAsStrings = new String[imageFormat.length];
        for (int i = 0; i < imageFormat.length; i++) {
            imageFormatsAsStrings[i] = CameraUtils.formatToString(imageFormat[i]);
        }
        return imageFormatsAsStrings;
    }

    /*package*/
    static void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
    }

    /*package*/
    static void init(Context context) {
        // Stores the application context for later orientation lookups, then initialises the size
        // and image quality helpers with it; OrientationHelper alone receives the context passed
        // in.
        appContext = context.getApplicationContext();
        GpuSizeView.restoreSize(appContext);
        ImageQualityConfig.init(appContext);
        OrientationHelper.init(context);

        long maxHeap = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long heapSize = Debug.getNativeHeapSize() / 1024 / 1024;
        TagLogger.debug("Heap size %d MB, native heap size %d MB", maxHeap, heapSize);
    }

    public static boolean isSoundEnabled() {
        boolean isSoundEnabled = false;
        // Reads the audio service through CameraController's context, not the one stored by init;
        // a missing service means no sound.
        AudioManager audio = (AudioManager) CameraController.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            final int ringerMode = audio.getRingerMode();

            // Sound counts as enabled only when the ringer is not silent and the ring stream
            // volume is above zero.
            if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                //at least the ring volume should be set
                final int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
                if (ringVolume > 0) {
                    isSoundEnabled = true;
                }
            }
        }
        return isSoundEnabled;
    }

    public static void playShutterSound(MediaActionSound shutterSound) {
        if (isSoundEnabled()) {
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
    }

    /**
     * @see #getPreviewTransform(AutoFitTextureView, SizeSupport, Matrix)
     */
    public static Matrix getTransform(int viewWidth, int viewHeight, SizeSupport cameraImageSize, Matrix transform) {
        return computeTransform(viewWidth, viewHeight, cameraImageSize, transform, false);
    }

    /**
     * @see #getInverseTransform(int, int, SizeSupport, Matrix)
     */
    private static Matrix computeTransform(int viewWidth, int viewHeight, SizeSupport cameraImageSize, Matrix transform, boolean inverse) {
        // In portrait the camera width and height are swapped before forming the aspect ratio, so
        // the comparison uses the view's orientation.
        int cw = cameraImageSize.getWidth();
        int ch = cameraImageSize.getHeight();
        double viewAspect = (double) viewWidth / viewHeight;
        double imgAspectRatio = (OrientationHelper.isPortrait())
                ? (double) ch / cw
                : (double) cw / ch;

        float sx = 1f, sy = 1f;
        // Only the axis where the image is relatively wider or taller is stretched, which fills
        // the view and crops the overflow. Example: a portrait view of 1080x1920 (aspect 0.5625)
        // and a camera of 1600x1200 (swapped aspect 0.75) give sx = 0.75/0.5625 = 1.333 and sy =
        // 1.
        if (viewAspect < imgAspectRatio) {
            sx = (float) (imgAspectRatio / viewAspect);
        } else {
            sy = (float) (viewAspect / imgAspectRatio);
        }

        if (inverse) {
            // The inverse uses reciprocal scales about the same centre, undoing the forward
            // mapping.
            sx = 1f / sx;
            sy = 1f / sy;
        }
        // Center the child TextureView within the parent.
        transform.postScale(sx, sy, viewWidth / 2, viewHeight / 2);
        // postScale multiplies onto the matrix passed in, so a non-identity argument gets this
        // scale composed after its existing transform.
        return transform;
    }

    public static Matrix getPreviewTransform(AutoFitTextureView textureView, SizeSupport cameraPreviewSize) {
        return getPreviewTransform(textureView, cameraPreviewSize, new Matrix());
    }

    public static Matrix getPreviewTransform(AutoFitTextureView textureView, SizeSupport cameraPreviewSize, Matrix transform) {
        // Uses the view's current size, so call it after layout, once width and height are
        // non-zero.
        return getTransform(textureView.getWidth(), textureView.getHeight(), cameraPreviewSize, transform);
    }

    public static Matrix getInverseTransform(int viewWidth, int viewHeight, SizeSupport cameraImageSize, Matrix transform) {
        return computeTransform(viewWidth, viewHeight, cameraImageSize, transform, true);
    }
}
