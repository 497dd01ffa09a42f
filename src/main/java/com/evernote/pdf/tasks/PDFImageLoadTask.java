/*
 * Renders one page thumbnail off the UI thread through a PageProducer and copies it into an
 * optional bitmap cache. It then hands the result to the thumbnail view that asked for it. The
 * view is held through a SoftReference. The result is dropped if the view has since been rebound
 * to another page, so a reused row never shows a stale image.
 */
package com.evernote.pdf.tasks;

import android.os.AsyncTask;

import com.evernote.pdf.views.PDFThumbnailView;

import java.lang.ref.SoftReference;

import pdfcache.CacheEntry;
import pdfcache.PdfBitmapCache;

import pageproducer.PageProducer;

public class PDFImageLoadTask extends AsyncTask<Void, Void, CacheEntry> {

  private final PageProducer producer;
  private int pageNumber;
  private SoftReference<PDFThumbnailView> viewRef;
  private PdfBitmapCache cache;

  public PDFImageLoadTask(PDFThumbnailView view, PageProducer producer, int pageNumber) {
    this.viewRef = new SoftReference<>(view);
    this.producer = producer;
    this.pageNumber = pageNumber;
  }

  private CacheEntry getBitmapFromProducer(Integer pageNumber) throws Exception {
    return producer.loadPageSynchronously2(pageNumber);
  }

  public int getPageNumber() {
    return pageNumber;
  }

  /**
   * Must be set before execute; a null cache skips caching.
   */
  public void setCache(PdfBitmapCache cache) {
    this.cache = cache;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  @Override
  protected CacheEntry doInBackground(Void... voids) {
    try {
      CacheEntry entry = getBitmapFromProducer(pageNumber);
      if (cache != null) {
        cache.putBitmap(producer, pageNumber, entry.getBitmap());
      }
      return entry;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  protected void onPostExecute(CacheEntry bitmap) {
    if (viewRef.get() != null && bitmap != null) {
      PDFThumbnailView view = viewRef.get();
      // The view may have been reused for another page while this task ran; setPage changes its
      // page number first, so a mismatch means this bitmap is stale.
      if (view.getPageNumber() != pageNumber) {
        return;
      }
      view.setImageBitmap(bitmap.getBitmap());
    }
  }
}
