package pageproducer;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;

import pdfcache.CacheEntry;
import pool.ObjectPool;

/**
 * Serves the pages of a PDF file as bitmaps scaled to a view width.
 */
public interface PageProducer {
    CacheEntry loadPageSynchronously2(int page) throws Exception;

    void setViewWidth(int viewWidth);

    PointF getPageSize(int page);

    int getPageCount();

    void close() throws IOException;

    void setPageCache(ObjectPool<CacheEntry> pageCache);

    void finish();

    String getTitle();

    boolean isWriteProtected() throws IOException;

    void load2() throws Exception;

    void setFile(File file);

    void setCallback(PageProducerCallback callback);

    void queuePage(int page) throws Exception;

    File getFile();

    Point getPageSizeScaled(int pageNumber);
}
