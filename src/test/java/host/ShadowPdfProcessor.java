// Stands for the native PDF engine (pdfium) behind Android's PdfRenderer, which can't load on this host: the
// document is read and its pages drawn by Apache PDFBox (Java2D), and the pixels copied into the Android Bitmap.
// PdfRenderer and its Page run as they are on top of it.
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {
    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // The descriptor stays open: PdfRenderer closes it.
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        byte[] bytes = in.readAllBytes();
        String password = params != null ? params.getPassword() : null;
        document = password != null ? Loader.loadPDF(bytes, password) : Loader.loadPDF(bytes);
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int page) {
        PDPage p = document.getPage(page);
        return (int) (p.getRotation() % 180 == 0 ? p.getCropBox().getWidth() : p.getCropBox().getHeight());
    }

    @Implementation
    protected int getPageHeight(int page) {
        PDPage p = document.getPage(page);
        return (int) (p.getRotation() % 180 == 0 ? p.getCropBox().getHeight() : p.getCropBox().getWidth());
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    /** Draws the page with transform (page points to bitmap pixels; null: the page fills clip) inside clip. */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
            boolean renderFormFields) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect dest = clip != null ? clip : new Rect(0, 0, width, height);
        AffineTransform at;
        if (transform != null) {
            float[] v = new float[9];
            transform.getValues(v);
            at = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y],
                    v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        } else {
            at = new AffineTransform();
            at.translate(dest.left, dest.top);
            at.scale(dest.width() / (double) getPageWidth(page), dest.height() / (double) getPageHeight(page));
        }
        // The page is drawn on its own transparent layer (PDFBox clears the page's area first), then over the bitmap.
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        try {
            g.setBackground(new Color(0, 0, 0, 0));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.clipRect(dest.left, dest.top, dest.width(), dest.height());
            g.transform(at);
            new PDFRenderer(document).renderPageToGraphics(page, g);
        } catch (IOException e) {
            throw new IllegalStateException("Can't render page " + page, e);
        } finally {
            g.dispose();
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D over = image.createGraphics();
        over.drawImage(layer, 0, 0, null);
        over.dispose();
        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
                // nothing is left to free
            }
            document = null;
        }
    }
}
