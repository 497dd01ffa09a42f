package app.graphics;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging2.TagLogger;

/**
 * Writes bitmaps to files: PNG, or JPEG for pages that are not kept as PNG.
 */
public class BitmapFiles {

    static final int JPEG_QUALITY = 90;

    /**
     * Returns false when the bitmap is missing or recycled, or the file cannot be written; a
     * partly written file is deleted.
     */
    public static boolean save(Bitmap bitmap, File file, boolean png) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        OutputStream os = null;
        boolean ok = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file), 16384);
            ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    png ? 100 : JPEG_QUALITY, os);
        } catch (IOException e) {
            TagLogger.verbose(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        if (!ok) {
            file.delete();
        }
        return ok;
    }
}
