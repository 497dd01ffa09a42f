package bitmaputil;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Bitmap allocation for the drawing code.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * The config for bitmaps that are drawn into: full colour with alpha.
     */
    public static Bitmap.Config getDefaultConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public static Bitmap.Config getDefaultBitmapConfig() {
        return getDefaultConfig();
    }

    /**
     * Creates a mutable bitmap. When memory runs out, the collector is asked once and the
     * allocation tried again; the second failure is thrown. The owner names the caller in the log.
     */
    public static Bitmap allocateBitmap(String owner, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, owner + ": out of memory for a " + width + "x" + height + " bitmap, retrying");
            System.gc();
            return Bitmap.createBitmap(width, height, config);
        }
    }
}
