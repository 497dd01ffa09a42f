package com.scanlibrary;

import android.graphics.Bitmap;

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
        // The page's corners in the picture for the result's corners (0,0), (1,0), (1,1), (0,1):
        // a projective map, worked out here and sampled pixel by pixel in plain Java.
        float dx1 = x2 - x4, dx2 = x3 - x4, dx3 = x1 - x2 + x4 - x3;
        float dy1 = y2 - y4, dy2 = y3 - y4, dy3 = y1 - y2 + y4 - y3;
        float den = dx1 * dy2 - dx2 * dy1;
        if (den == 0) {
            return null;
        }
        float g = (dx3 * dy2 - dx2 * dy3) / den;
        float h = (dx1 * dy3 - dx3 * dy1) / den;
        float a = x2 - x1 + g * x2, b = x3 - x1 + h * x3;
        float d = y2 - y1 + g * y2, e = y3 - y1 + h * y3;
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        bitmap.getPixels(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            float v = (row + 0.5f) / height;
            for (int column = 0; column < width; column++) {
                float u = (column + 0.5f) / width;
                float w = g * u + h * v + 1;
                int x = Math.min(sourceWidth - 1, Math.max(0, (int) ((a * u + b * v + x1) / w)));
                int y = Math.min(sourceHeight - 1, Math.max(0, (int) ((d * u + e * v + y1) / w)));
                pixels[row * width + column] = source[y * sourceWidth + x];
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static float distance(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }
}
