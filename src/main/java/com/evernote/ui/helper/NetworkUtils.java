package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers of the sharing and clipping screens: the network state, the main thread, and the
 * images put together for a share.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when there is a connected network; a failure to ask counts as none.
     */
    public static boolean isNetworkAvailable(Context context) {
        return !AppHelper.isNetworkUnreachable(context);
    }

    public static boolean isNetworkUnreachable(Context context) {
        return AppHelper.isNetworkUnreachable(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return AppHelper.isNetworkUnreachable(context);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int dpToPx(float dp) {
        return AppHelper.dpToPx(dp);
    }

    /**
     * The two images one above the other, on white, as wide as the wider one. A null image is left
     * out; both null gives null.
     */
    public static Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
        if (top == null) {
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        int width = Math.max(top.getWidth(), bottom.getWidth());
        Bitmap merged = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0f, null);
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
        return merged;
    }

    /**
     * The image as JPEG of at most maxBytes (e.g. a share thumbnail): the quality is lowered step by
     * step until it fits, down to the lowest step.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
