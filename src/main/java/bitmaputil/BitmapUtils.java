package bitmaputil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.evernote.android.bitmap.ImageFormat2;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap allocation for the drawing code, and rotating and compressing bitmaps.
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

    /**
     * Returns a copy turned clockwise by the given degrees; 0 (or a full turn) returns the bitmap
     * itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Encodes the bitmap in the given format at the given quality (0-100). A format Android cannot
     * write (GIF, BMP, unknown) is written as PNG, which loses nothing.
     */
    public static byte[] compress(Bitmap bitmap, ImageFormat2 format, int quality) {
        Bitmap.CompressFormat compressFormat = format == null ? null : format.getCompressFormat();
        if (compressFormat == null) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, out);
        return out.toByteArray();
    }
}
