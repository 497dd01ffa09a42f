package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Scaled copies of image files, such as page thumbnails.
 */
public class ImageScaler {

    /**
     * Writes a copy of source scaled to fit within maxWidth x maxHeight, keeping its aspect ratio,
     * in the source's format (PNG stays PNG, anything else becomes JPEG). Unless upscale is set, a
     * smaller image keeps its size. Returns false if either file is missing or the image cannot be
     * decoded or written.
     */
    public static boolean scaleImageFile(File source, File target, int maxWidth, int maxHeight,
                                         boolean upscale) {
        if (source == null || target == null || !source.exists() || maxWidth <= 0 || maxHeight <= 0) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        boolean png = "image/png".equals(bounds.outMimeType);

        // decode at the largest power-of-two reduction that still covers the target size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (decoded == null) {
            return false;
        }

        float scale = Math.min((float) maxWidth / decoded.getWidth(),
                (float) maxHeight / decoded.getHeight());
        if (scale > 1 && !upscale) {
            scale = 1;
        }
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = decoded;
        if (width != decoded.getWidth() || height != decoded.getHeight()) {
            scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            decoded.recycle();
        }
        boolean ok = BitmapFiles.save(scaled, target, png);
        scaled.recycle();
        return ok;
    }
}
