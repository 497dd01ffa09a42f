package bitmaputil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Screen measures of the device, and colouring of bitmaps for display.
 */
public class DisplayUtils {

    /**
     * Set once an editing operation has been applied to a document.
     */
    public static boolean enabled;

    private DisplayUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Gives every pixel that isn't fully transparent the colour, keeping its alpha. Works in place
     * when the bitmap is mutable, else on a copy; returns the tinted bitmap.
     */
    public static Bitmap tintOpaquePixels(Bitmap bitmap, int color) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int rgb = color & 0x00ffffff;
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            if (alpha != 0) {
                pixels[i] = (alpha << 24) | rgb;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
