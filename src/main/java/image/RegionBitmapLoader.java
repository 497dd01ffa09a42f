/*
 * Decodes a possibly huge image into one bitmap whose longer side is at most 2048 pixels, with its
 * EXIF rotation already applied. It avoids decoding the whole image at once by cutting it into
 * full-width horizontal strips of about a megabyte each with a region decoder. Each strip is drawn
 * into the target through a matrix that scales it, moves it down to its place, and rotates it. The
 * decoder and the EXIF stream are released in the finally block even when decoding fails.
 */
package image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import bitmaputil.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

@TargetApi(10)
public class RegionBitmapLoader extends ContentImageLoader {

    public RegionBitmapLoader(Context context) {
        super(context);
    }

    @Override
    protected Bitmap decodeBitmap(BitmapFactory.Options options, Uri uri) throws IOException {
        // bounds
        readBounds(options, uri);

        // Density scaling is turned off so decoded regions keep the source pixel size, and the
        // bounds-only flag from readBounds is cleared so regions return real pixels.
        options.inScaled = false;
        options.inJustDecodeBounds = false;

        // scale
        float w = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
        // Scale fits the longer side into 2048 and never enlarges. For example, a 4000x3000 image
        // gives a scale of 0.512 and a 2048x1536 target, while a 1000x800 image keeps a scale of
        // 1.
        float scale = (2048f) / w;
        if (scale > 1) {
            scale = 1;
        }

        // The decoder holds its own copy of the data, so the stream is closed at once.
        InputStream regionStream = contentResolver.openInputStream(uri);
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(regionStream, false);
        regionStream.close();

        // pixel size
        int pixelSize = 4;
        int maxPixels = 1024 * 1024;
        if (options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
            pixelSize = 4;
        }
        else if (options.inPreferredConfig == Bitmap.Config.RGB_565) {
            // RGB_565 uses 16 bits, so a pixel is 2 bytes.
            pixelSize = ImageFormat.getBitsPerPixel(ImageFormat.RGB_565) / 8;
        }
        else
        {
            throw new IllegalArgumentException("Can't calculate size for format");
        }
        // Strip height in source rows that keeps one strip near 1 MiB. For example, a width of
        // 4000 at 4 bytes per pixel gives 1048576 / 16000 = 65 rows.
        int maxStripPixels = (maxPixels / (pixelSize * options.outWidth));

        ExifOrientation orientaiton = null;
        Bitmap bmp = null;
        try {
            // orientation

            orientaiton = ExifOrientation.fromUri(contentResolver, uri);

            // calculate bitmap size
            int bmpWidth;
            int bmpHeight;
            // For quarter turns, width and height swap, so a 4000x3000 source rotated 90 degrees
            // becomes a 1536x2048 target.
            if (orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {

                bmpHeight = (int) (options.outWidth * scale + 0.5f);
                bmpWidth = (int) (options.outHeight * scale + 0.5f);
            }
            else {

                bmpHeight = (int) (options.outHeight * scale + 0.5f);
                bmpWidth = (int) (options.outWidth * scale + 0.5f);
            }

            float y = 0;
            // This is the strip height after scaling, used to advance the destination y for each
            // source strip.
            float spaceY = maxStripPixels * scale;
            int decodeWidth = options.outWidth;
            int decodeHeight = options.outHeight;
            Paint paint = new Paint();
            Rect decodeRegion = new Rect();
            Matrix bitmapMatrix = new Matrix();
            int rotate = orientaiton.getRotation();

            // Rotating about the origin moves content into negative coordinates. For 90 degrees,
            // (x, y) becomes (-y, x), so adding the target width pulls it back into view. 180
            // degrees shifts both axes, and 270 degrees shifts y by the target height.
            int rotateXOffset = (orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180) ? bmpWidth : 0;
            int rotateYOffset = (orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180 || orientaiton.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) ? bmpHeight : 0;

            bmp = BitmapUtils.allocateBitmap("OverGingerbreadBitmapImporter", bmpWidth, bmpHeight, options.inPreferredConfig);

            Canvas canvas = new Canvas(bmp);
            // convert bitmap in chunks
            for (int decodeY = maxStripPixels; decodeY < (decodeHeight + maxStripPixels); decodeY += maxStripPixels) {
                // decodeY marks the strip's bottom edge, and the last strip is clipped to the
                // image. For example, with a height of 3000 and 65-row strips, the final region
                // covers rows 2990 to 3000.
                if (decodeY > decodeHeight) {
                    decodeRegion.set(0, decodeY - maxStripPixels, decodeWidth, decodeHeight);
                }
                else {
                    decodeRegion.set(0, decodeY - maxStripPixels, decodeWidth, decodeY);
                }
                Bitmap src = decoder.decodeRegion(decodeRegion, options);
                // A strip that fails to decode is skipped, but y still advances below so later
                // strips land at their correct offsets.
                if (src != null) {
                    bitmapMatrix.reset();
                    bitmapMatrix.setScale(scale, scale);
                    bitmapMatrix.postTranslate(0, y);
                    bitmapMatrix.postRotate(rotate);
                    bitmapMatrix.postTranslate(rotateXOffset, rotateYOffset);
                    canvas.drawBitmap(src, bitmapMatrix, paint);
                    // Each strip is recycled right after drawing, so only one strip's pixels are
                    // held alongside the target.
                    src.recycle();
                }
                y += spaceY;

            }
        }
        finally {
            // Cleanup also closes the stream that ExifOrientation.fromUri left open, and any error
            // from that close is ignored.
            decoder.recycle();

            if (orientaiton != null && orientaiton.getStream() != null) {
                try {
                    orientaiton.getStream().close();
                }
                catch (IOException e) {
                }
            }
        }

        return bmp;
    }

}
