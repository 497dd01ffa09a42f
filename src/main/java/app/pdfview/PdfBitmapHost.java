/*
 * Contract for a host that holds a cached PDF bitmap entry and exposes its View.
 */
package app.pdfview;

import android.view.View;

import pdfcache.CacheEntry;

public interface PdfBitmapHost {
    CacheEntry getPDFBitmap();

    View getView();

    void setPDFBitmap(CacheEntry cacheEntry);
}
