/*
 * Builds a PDF from a list of image file paths with the iText Document and PdfWriter, each image
 * followed by a new page. Each image is decoded and turned upright from its EXIF orientation. An
 * image that is wider than tall, or square, is also padded onto a white canvas. It is then
 * compressed to JPEG and scaled and centered on a page of the given size. Bitmaps are recycled as
 * soon as a replacement exists, so each step consumes its input, and streams are closed through
 * closeQuietly, which logs failures instead of throwing.
 */
package app.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.exifinterface.media.ExifInterface;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import logging2.TagLogger;

public class PdfExporter {

    /**
     * Scales by the smaller of the two ratios so the whole image fits: a 1200x900 image on a
     * 600x800 page gets 0.5, is drawn 600x450 and placed at (0, 175).
     */
    private void fitImageToPage(Document document, Image image, float pageWidth, float pageHeight) throws DocumentException {
        float bitmapWidth = image.getWidth();
        float bitmapHeight = image.getHeight();

        float scaleRatio = Math.min(pageWidth / bitmapWidth, pageHeight / bitmapHeight);
        image.scalePercent(scaleRatio * 100); // scale x% on original image.
        image.setBackgroundColor(BaseColor.WHITE);

        image.setAbsolutePosition((pageWidth - bitmapWidth * scaleRatio) / 2, (pageHeight - bitmapHeight * scaleRatio) / 2);
        document.add(image);
    }

    /**
     * Fit bitmap width to page, thereby also fit bitmap height to page while maintaining aspect ratio
     * Paste the resized bitmap in the center
     *
     * @param bitmap       original image
     * @param pageWidth  width of the page
     * @param pageHeight height of the page
     */
    private Bitmap fitBitmapToPage(final Bitmap bitmap, int pageWidth, int pageHeight) {

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // Fit bitmap width to page. Also fit height to page while maintaining aspect ratio
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Height follows the width ratio: 2000x1000 onto a 1000-wide page gives 500.
        int scaledHeight = bitmapHeight * pageWidth / bitmapWidth;
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, pageWidth, scaledHeight, false);

        Bitmap canvasBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.WHITE);
        Rect src = new Rect(0, 0, pageWidth, scaledHeight);
        // Cover entire page
        Rect dest = new Rect(0, (pageHeight - scaledHeight) / 2, (pageWidth + pageWidth) / 2, (pageHeight + scaledHeight) / 2);
        canvas.drawBitmap(resized, src, dest, null);

        // Both the input and the intermediate bitmap are recycled, so the caller must use only the
        // returned one.
        bitmap.recycle();
        resized.recycle();

        return canvasBitmap;
    }

    /**
     * Flushes, syncs file data to the device for file streams, then closes; each failure is logged
     * and the next step still runs.
     */
    public void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        if (closeable instanceof OutputStream) {
            try {
                ((OutputStream) closeable).flush();
            } catch (final IOException ex) {
                TagLogger.warn("PDF close OutputStream error", ex);
            }
        }

        if (closeable instanceof FileOutputStream) {
            try {
                ((FileOutputStream) closeable).getFD().sync();
            } catch (final IOException ex) {
                TagLogger.warn("PDF close FileOutputStream error", ex);
            }
        }
        try {
            closeable.close();
        } catch (final IOException ex) {
            TagLogger.warn("PDF close closeable error", ex);
        }
    }


    /**
     * @param pageSize     PageSize[ pageWidth, pageHeight ]
     */
    public void generatePdf(Context context, File pdfFile, ArrayList<String> localImages, int[] pageSize, Point biggestPage) {
        // Returns without writing when any of these is null; pageSize is not checked and needs at
        // least two entries.
        if (pdfFile == null || localImages == null || biggestPage == null) {
            return;
        }

        // A license load failure is only logged, so generation carries on.
        loadLicense(context);

        // page setup
        int pageWidth = pageSize[0];
        int pageHeight = pageSize[1];

        TagLogger.debug("generatePdfFile: pageWidth=" + pageWidth + ", pageHeight=" + pageHeight + ", biggestPage=" + biggestPage);

        Document document = new Document(new Rectangle(pageWidth, pageHeight), 0, 0, 0, 0);

        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(pdfFile);
            PdfWriter.getInstance(document, fileOutputStream);

            document.open();
            if (!document.isOpen()) {
                TagLogger.warn("PDF document isn't open");
            }

            for (String imagePath : localImages) {
                // Files that cannot be decoded are skipped and get no page.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    continue;
                }
                bitmap = applyExifRotation(imagePath, bitmap);

                // Only landscape or square images are padded to biggestPage; portrait ones go
                // straight to JPEG.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    bitmap = fitBitmapToPage(bitmap, biggestPage.x, biggestPage.y);
                }

                if (bitmap != null) {
                    final byte[] bitmapBytes = toJpegBytes(bitmap);
                    Image image = Image.getInstance(bitmapBytes);
                    fitImageToPage(document, image, pageWidth, pageHeight);
                    document.newPage();

                }
            }

            try {
                // Closing the document writes the end of the PDF to the stream, so it must come
                // before the stream is closed in finally.
                document.close();
            } catch(final Exception ex) {
                logging2.TagLogger.error(ex);
            }
        } catch (DocumentException | IOException e) {
            // Document and I/O errors end the loop and are only printed; the stream is still
            // closed in finally.
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Maps only the three plain rotations; flipped orientations, a missing tag and read errors all
     * give 0.
     */
    public int getExifRotation(String imgPath) {
        int rotate = 0;
        try {
            int orientation = new ExifInterface(imgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public Bitmap applyExifRotation(String imgPath, Bitmap bitmap) {
        int rotate = getExifRotation(imgPath);
        if (rotate == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Filtering is on; when createBitmap returns a new bitmap the original is recycled, so
        // callers must keep only the returned one.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (newBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    public void loadLicense(Context context) {
        try {
            InputStream is = context.getAssets().open("itextkey.xml");
            LicenseKey.loadLicenseFile(is);
        } catch (Exception e) {
            logging2.TagLogger.error(e);
        }
    }

    public byte[] toJpegBytes(final Bitmap bitmap) throws IOException {
        return toBytes(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public byte[] toBytes(final Bitmap bitmap, final Bitmap.CompressFormat compressFormat) throws IOException {
        // Always compresses at quality 100.
        return compressBitmap(bitmap, compressFormat, 100);
    }

    public byte[] compressBitmap(final Bitmap bitmap, final Bitmap.CompressFormat compressFormat, int quality) throws IOException {
        byte[] bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A false return from compress becomes an IOException, so callers never get partial
            // bytes.
            if (!bitmap.compress(compressFormat, quality, baos)) {
                throw new IOException("could not compress bitmap");
            }
            bytes = baos.toByteArray();
        } finally {
            closeQuietly(baos);
        }
        return bytes;
    }
}
