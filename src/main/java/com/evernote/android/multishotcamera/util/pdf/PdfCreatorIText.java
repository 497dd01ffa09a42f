/*
 * Builds a PDF file from a list of image files with iText, placing one centered, aspect-preserving
 * image on each page. The constructor calls init, which loads a license file from the app assets
 * and records the result in a flag. createDocument refuses to run unless that flag is set.
 * Otherwise it picks one page size for the whole document, then for each path it decodes the
 * image, rotates it by its stored degree, recompresses it, scales it to fit and adds a page,
 * posting a progress event to the RxBus after each one.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.util.BitmapUtil;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.license.LicenseKeyException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import logging2.TagLogger;
import pdfexport.PdfCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.evernote.android.bitmap.BitmapHelper;

public class PdfCreatorIText implements PdfCreator {

    /**
     * Set only by init; while it is false, every createDocument call throws before it opens the
     * output file.
     */
    private boolean LICENSE_LOADED;

    @NonNull
    private final Context mContext;

    public PdfCreatorIText(@NonNull Context context) {
        mContext = context;
        init();
    }

    /**
     * Scales by the smaller of the two fit ratios so the whole image fits, then centers it. For a
     * 1000x1414 page and a 2000x1000 image the ratio is 0.5, so the image becomes 1000x500 and is
     * placed at x=0, y=457.
     */
    private void drawImageInCenter(Document document, Image image, final float width, final float height) throws DocumentException {
        final float bitmapWidth = image.getWidth();
        final float bitmapHeight = image.getHeight();
        final float ration = Math.min(width / bitmapWidth, height / bitmapHeight);
        image.scalePercent(ration * 100f);
        final float x = (width - ration * bitmapWidth) / 2f;
        final float y = (height - ration * bitmapHeight) / 2f;
        image.setAbsolutePosition(x, y);
        document.add(image);
    }

    /**
     * The content is the number with a percent sign, such as "25%".
     */
    private void postPdfBusEvent(int percentages) {
        PdfBusEvent pdfBusEvent = new PdfBusEvent();
        pdfBusEvent.setContent(percentages + "%");
        com.obnevio.rxbus.RxBus.getDefault().post(pdfBusEvent);
    }

    @Override
    public void createDocument(@NonNull List<String> paths, PdfCreationParams pdfCreationParams, File file, int maxPageSize, int[] sizes,
            Rectangle requestedPageSize, boolean compress) throws Exception {
        if (!LICENSE_LOADED) {
            throw new LicenseKeyException("License key wasn't loaded");
        }

        final int pageWidth;
        final int pageHeight;
        final Document document;
        // Without a requested size, the width is the widest input image capped at maxPageSize, and
        // the height comes from the format. A widest image of 2400 with a cap of 1600 gives a
        // 1600-wide page. Both branches use zero margins, so the centering math covers the full
        // page.
        if (requestedPageSize == null) {
            final int maxPageWidth = Math.min(sizes[0], maxPageSize);
            final int maxPageHeight = pdfCreationParams.getFormat().getHeight(maxPageWidth);
            document = new Document(new Rectangle(maxPageWidth, maxPageHeight), 0, 0, 0, 0);
            pageWidth = maxPageWidth;
            pageHeight = maxPageHeight;
        } else {
            pageWidth = (int) requestedPageSize.getWidth();
            pageHeight = (int) requestedPageSize.getHeight();
            document = new Document(requestedPageSize, 0, 0, 0, 0);
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Binds the writer before open so that added content is written to the stream.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            if (!document.isOpen()) {
                TagLogger.warn("PDF document isn't open");
            }
            for (int i = 0; i < paths.size(); i++) {
                String imagePath = paths.get(i);
                Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
                int rotateDegrees = BitmapUtil.getImageDegree(imagePath);
                Bitmap rotateBitmap = BitmapUtil.getRotateBitmap(rotateDegrees, imageBitmap);
                com.itextpdf.text.Image image = Image.getInstance(BitmapHelper.fromBytes(BitmapUtil.toCompressed(rotateBitmap, compress)).build().getData());
                drawImageInCenter(document, image, pageWidth, pageHeight);
                // Called after every image, so each image gets its own page.
                document.newPage();
                // Progress is computed before the current page is counted, so four pages report 0,
                // 25, 50 and 75.
                postPdfBusEvent((int) (((float) i) * 100 / paths.size()));
            }
            // A close failure is logged and rethrown to the caller.
            try {
                document.close();
            } catch (Exception e) {
                TagLogger.error(e);
                throw e;
            }
        } finally {
            // Runs whether building succeeded or threw, so the file handle is released either way.
            IoUtil.close(fileOutputStream);
        }
    }

    /**
     * Any failure, including a missing asset, is logged and leaves the flag false instead of
     * failing construction.
     */
    public void init() {
        boolean enabled;
        try {
            final AssetManager assets = mContext.getAssets();
            LicenseKey.loadLicenseFile(assets.open("itextkey.xml"));
            enabled = true;
        } catch (Exception e) {
            TagLogger.error(e);
            enabled = false;
        }
        LICENSE_LOADED = enabled;
    }
}
