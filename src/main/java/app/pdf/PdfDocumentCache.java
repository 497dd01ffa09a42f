/*
 * Shares one open PDF among PdfPageProvider instances for the same file, reading page sizes once
 * and rendering with the platform PdfRenderer. getInstance reuses the current instance when the
 * absolute path matches and otherwise replaces it. Each provider registers as a listener, and
 * removeListener closes the renderer and drops the shared instance once none remain. Rendering and
 * size queries are synchronized on the instance.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.radaee.pdf.Document;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PdfDocumentCache implements PdfPageProvider.PdfDocumentSource {

    private static PdfDocumentCache instance;

    /**
     * Guards the static instance; where both locks are needed LOCK is taken before the instance
     * monitor, as in getInstance and removeListener.
     */
    private static Object LOCK = new Object();

    private Set<PdfPageProvider> listeners = new HashSet<>();

    private File file;

    private PdfRenderer renderer = null;

    // page sizes, indexed by page
    private List<PointF> pageSizes = new ArrayList<>();

    public static PdfDocumentCache getInstance(File file, PdfPageProvider listener) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new PdfDocumentCache(file, listener);
            } else {
                if (instance.isSameFile(file)) {
                    instance.addListener(listener);
                } else {
                    // Null clears every listener of the old file's cache, closing its renderer
                    // before the new file is opened.
                    instance.removeListener(null);
                    instance = new PdfDocumentCache(file, listener);
                }
            }
            return instance;
        }
    }

    private PdfDocumentCache(File file, PdfPageProvider listener) {
        this.file = file;
        addListener(listener);
        loadDocument();
    }

    /**
     * A null on either side counts as a different file, so getInstance builds a new cache.
     */
    private boolean isSameFile(File file) {
        return this.file != null && file != null &&
                this.file.getAbsolutePath().equals(file.getAbsolutePath());
    }

    private synchronized void addListener(PdfPageProvider listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isLoaded() {
        return renderer != null;
    }

    @Override
    public synchronized int getPageCount3() {
        if (!isLoaded()) {
            throw new IllegalStateException("Must load before you can call getPageCount()");
        }
        return renderer.getPageCount();
    }

    @Override
    public void removeListener(PdfPageProvider listener) {
        synchronized (LOCK) {
            synchronized (this) {
                if (listener != null) {
                    listeners.remove(listener);
                } else {
                    listeners.clear();
                }
                // The instance is released only when a renderer is open; a cache whose load failed
                // stays current until another file replaces it.
                if (listeners.isEmpty() && renderer != null) {
                    renderer.close();
                    renderer = null;
                    instance = null;
                }
            }
        }
    }

    @Override
    public synchronized boolean renderPageToBitmap2(Bitmap bitmap, int page, PointF pageSize, float scale) throws Exception {
        if (!isLoaded()) {
            throw new IllegalStateException("Must load before you can call renderPageToBitmap()");
        }
        PdfRenderer.Page pdfPage = renderer.openPage(page);
        // With null clip and transform the page is scaled to fill the whole bitmap, so the
        // bitmap's size sets the output size; the page is closed at once because PdfRenderer
        // allows only one open page.
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        return true;
    }

    @Override
    public synchronized PointF getPageSize2(int page) {
        if (!isLoaded()) {
            throw new IllegalStateException("Must load before you can call getPageSize()");
        }
        return pageSizes.get(page);
    }

    /**
     * Page sizes come from the Document library and rendering from PdfRenderer; pageSizes is
     * indexed by page number.
     */
    void loadDocument() {
        if (file == null) {
            return;
        }
        try {
            Document document = new Document();
            document.Open(file.getAbsolutePath(), null);
            int pageCount = document.GetPageCount();
            for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
                PointF pageSize = new PointF(document.GetPageWidth(pageNumber), document.GetPageHeight(pageNumber));
                pageSizes.add(pageNumber, pageSize);
            }
            document.Close();
            // Only IOException is caught; it leaves renderer null, so isLoaded() is false and the
            // provider reports the failed load.
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                renderer = new PdfRenderer(fd);
            } catch (IOException e) {
                // Closes the descriptor when PdfRenderer rejects it, then rethrows so the outer
                // catch marks the load failed.
                fd.close();
                throw e;
            }
        } catch (IOException e) {
            renderer = null;
        }
    }

    @Override
    public void close2() {
    }

    @Override
    public String getTitle() {
        return "";
    }
}
