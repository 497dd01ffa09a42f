/*
 * Provides PDF utilities built on two libraries. A reactive pipeline turns page image files into
 * one PDF. Static helpers size pages by available heap, detect PDF data by its header, and render
 * the first page of a PDF to image bytes. The constructor initializes the Radaee library with the
 * context wrapper, and pdfToPng relies on that library. createPdf measures every image, creates or
 * opens the output file, announces its name on the RxBus, and hands the paths to the PdfCreator
 * from PdfCreator.Factory, timing the whole run.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.image.MagicPdfFileHelper;
import com.evernote.android.multishotcamera.util.BitmapUtil;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.itextpdf.text.Rectangle;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import logging2.TagLogger;

import pdfexport.PdfCreator;
import io.reactivex.schedulers.Schedulers;

public final class PdfHelper {
    /**
     * Used to read the header bytes as text in isPdf.
     */
    private static final Charset ASCII = StandardCharsets.US_ASCII;

    private final ContextWrapper mContextWrapper;

    public PdfHelper(@NonNull ContextWrapper contextWrapper) {
        mContextWrapper = contextWrapper;
        initialize();
    }

    /**
     * Chooses a cap on page width from the heap limit in megabytes: under 128 gives 800, under 256
     * gives 1200, and anything else gives 1600. A 192 MB heap therefore gives 1200.
     */
    public static int getMaxPageSize() {
        final long maxMemMb = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        final int maxPageSize;
        if (maxMemMb < 128) {
            maxPageSize = 800;
        } else if (maxMemMb < 256) {
            maxPageSize = 1200;
        } else {
            maxPageSize = 1600;
        }
        return maxPageSize;
    }

    private void initialize() {
        try {
            // Catches Throwable, so errors as well as exceptions are logged and swallowed, and
            // construction still succeeds.
            Global.Init(mContextWrapper);
        } catch (Throwable t) {
            TagLogger.error(t);
        }
    }

    /**
     * Compares at most the first five bytes with the PDF header marker; arrays shorter than five
     * bytes never match.
     */
    public static boolean isPdf(byte[] data) {
        final int length = Math.min(data.length, 5);
        String start = new String(data, 0, length, ASCII);
        return start.startsWith("%PDF-");
    }

    public static byte[] pdfToPng(byte[] data) {
        TagLogger.debug("Start converting PDF to PNG");
        Document doc = new Document();
        doc.OpenMem(data, null);
        int count = doc.GetPageCount();
        // With more than one page, the count is logged and only the first page is rendered. With
        // zero pages, the document is closed and null is returned.
        if (count != 1) {
            TagLogger.error("Wrong page count %d", count);
            // take one page anyway
            if (count < 1) {
                doc.Close();
                return null;
            }
        }
        Page page = doc.GetPage(0);
        int width = (int) doc.GetPageWidth(0);
        int height = (int) doc.GetPageHeight(0);
        // The bitmap matches the page size in ARGB_8888, and it is filled white first so that
        // unpainted areas come out white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Matrix lt2dp = new Matrix(1.0f, -1.0f, 0.0f, (float) (1.0 * height));

        // Page and document are closed before the result is checked, so both are released on
        // failure too.
        boolean rendered = page.RenderToBmp(bitmap, lt2dp);
        page.Close();
        doc.Close();
        if (!rendered) {
            TagLogger.error("Couldn't create PDF to bitmap");
            return null;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // The output is JPEG-encoded at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return outputStream.toByteArray();
        } finally {
            IoUtil.close(outputStream);
        }
    }

    /**
     * Posts the bare file name, so listeners learn the target file before any pages are written.
     */
    private void postPdfBusEvent(String path) {
        PdfBusEvent pdfBusEvent = new PdfBusEvent();
        pdfBusEvent.setContent(path);
        com.obnevio.rxbus.RxBus.getDefault().post(pdfBusEvent);
    }

    @NonNull
    public Single<File> createPdf(final PdfCreationParams pdfCreationParams) {
        // Passes an empty path list with useDocName set, no page size and no compression.
        return createPdf(pdfCreationParams, new ArrayList<String>(), true, null, false);
    }

    @NonNull
    public Single<File> createPdf(final PdfCreationParams pdfCreationParams, final ArrayList<String> pagesPaths, boolean useDocName, Rectangle pageSize, boolean compress) {
        // An empty docName and a null target path make the main overload generate the output file.
        return createPdf(pdfCreationParams, pagesPaths, useDocName, "", pageSize, null, compress);
    }

    @NonNull
    public Single<File> createPdf(final PdfCreationParams pdfCreationParams, final ArrayList<String> pagesPaths, boolean useDocName, String docName, Rectangle pageSize, String filePathToCreate, boolean compress) {
        final TimeTracker timeTracker = PerformanceTracker.get(7);

        // Each page image is decoded here to measure it, and the creator decodes it again when
        // drawing.
        return Observable
                .fromIterable(pagesPaths)
                .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            timeTracker.start();
                            TagLogger.debug("PDF - start creation");
                        }
                    })
                .observeOn(Schedulers.io())
                .reduce(new int[2], new BiFunction<int[], String, int[]>() {
                    @Override
                    public int[] apply(int[] sizes, String path) throws Exception {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        int imageDegree = BitmapUtil.getImageDegree(path);
                        bitmap = BitmapUtil.getRotateBitmap(imageDegree, bitmap);
                        BitmapSize bitmapSize = BitmapSize.fromBitmap(bitmap);
                        sizes[0] = Math.max(sizes[0], bitmapSize.getWidth());
                        sizes[1] = Math.max(sizes[1], bitmapSize.getHeight());
                        return sizes;
                    }
                })
                .zipWith(Observable.fromIterable(pagesPaths).toList(), new BiFunction<int[], List<String>, File>() {
                    @Override
                    public File apply(int[] sizes, List<String> pagePaths) throws Exception {
                        final int maxPageSize = getMaxPageSize();
                        final PdfCreator pdfCreator = PdfCreator.Factory.create(mContextWrapper);

                        final File file;
                        // TextUtils.isEmpty treats null and empty the same, so both create a new
                        // file through the helpers. Otherwise the given path is used as is and is
                        // not created here.
                        if (TextUtils.isEmpty(filePathToCreate)) {
                            MagicPdfFileHelper pdfFileHelper = new MagicPdfFileHelper();
                            file = pdfFileHelper.createPdfFile(mContextWrapper, useDocName, docName);
                            MagicFileHelper.createFile(file);
                        } else {
                            file = new File(filePathToCreate);
                        }
                        postPdfBusEvent(file.getName());
                        // Runs on the io thread chosen above. Any exception from the creator, such
                        // as the license check, becomes the Single's error.
                        pdfCreator.createDocument(pagePaths, pdfCreationParams, file, maxPageSize, sizes, pageSize, compress);

                        return file;
                    }
                })
                .doOnEvent(new BiConsumer<File, Throwable>() {
                    @Override
                    public void accept(File file, Throwable throwable) throws Exception {
                        // file is null when creation failed
                        if (file != null) {
                            TagLogger.debug("PDF - finish creation, file size %d", file.length());
                        }
                        timeTracker.stop();
                    }
                });
    }
}
