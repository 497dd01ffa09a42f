package com.scanlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity;

/**
 * The crop screen opened from the scanner's pages: the image to crop comes under "EXTRA_IMAGE"
 * and goes back under the same key (see {@link MagicCropActivity}); "EXTRA_FROM_CERTIFICATE"
 * says it was opened from a certificate.
 * <p>
 * Also straightens a page: {@link #getScannedBitmap} maps the four corners found on a photo onto
 * an upright rectangle.
 */
public class ScanActivity extends MagicCropActivity {

    /**
     * Cuts the quadrangle (x1,y1) top left, (x2,y2) top right, (x3,y3) bottom left, (x4,y4) bottom
     * right out of the bitmap and stretches it to a rectangle as wide as its longer top or bottom
     * edge and as high as its longer left or right edge.
     *
     * @return the new bitmap, or null when the corners give an empty page.
     */
    public static Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
                                          float x3, float y3, float x4, float y4) {
        int width = Math.round(Math.max(distance(x1, y1, x2, y2), distance(x3, y3, x4, y4)));
        int height = Math.round(Math.max(distance(x1, y1, x3, y3), distance(x2, y2, x4, y4)));
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        float[] src = {x1, y1, x2, y2, x4, y4, x3, y3};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    private static float distance(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }
}
