/*
 * ImageView for one thumbnail row. setPage records the page, tries the shared bitmap cache, and on
 * a miss runs a PDFImageLoadTask, reusing one already running for the same page. A null bitmap
 * marks the view blank, which suppresses layout requests while it is empty.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.pdf.tasks.PDFImageLoadTask;

import java.lang.ref.SoftReference;

import pdfcache.PdfBitmapCache;

import pageproducer.PageProducer;

@SuppressLint("AppCompatCustomView")
public class PDFThumbnailView extends ImageView {

  /**
   * A soft reference, so a cleared reference counts as no task and a new one is started.
   */
  private SoftReference<PDFImageLoadTask> taskRef;
  private int pageNumber;
  private boolean blank;
  private PdfBitmapCache cache;


  public PDFThumbnailView(Context context) {
    super(context);
  }


  public PDFThumbnailView(Context context,  AttributeSet attrs, int input) {
    super(context, attrs, input);
  }

  private void startLoading(PageProducer pdfProducer) {
    PDFImageLoadTask task = new PDFImageLoadTask(this, pdfProducer, pageNumber);
    task.setCache(cache);
    taskRef = new SoftReference<>(task);
    task.execute();
  }

  /**
   * Starts a task when there is none, when it has finished, or when it has been collected; keeps a
   * running task for the same page; cancels a running task for another page without interrupting
   * it and starts a fresh one.
   */
  private void requestPage(PageProducer pdfProducer) {
    if (taskRef != null) {
      PDFImageLoadTask task = taskRef.get();
      if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
        if (task.getPageNumber() != pageNumber) {
          task.cancel(false);
          startLoading(pdfProducer);
        }
      } else {
        startLoading(pdfProducer);
      }
    } else {
      startLoading(pdfProducer);
    }
  }

  /**
   * Removes the image but pins the layout size to the old drawable's bounds, so the row keeps its
   * height while empty.
   */
  public void clearImage() {
    Drawable bitmap = getDrawable();
    if (bitmap == null) {
      return;
    }
    setImageDrawable(null);
    Rect bounds = bitmap.getBounds();
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
    setLayoutParams(params);
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public void setPage(PageProducer pdfProducer, int pageNumber) {
    // The page number is set before loading so an in-flight task for the old page fails its page
    // check and discards its result.
    setPageNumber(pageNumber);
    if (cache != null) {
      Bitmap bitmap = cache.getBitmap(pdfProducer, pageNumber);
      if (bitmap != null && !bitmap.isRecycled()) {
        setImageBitmap(bitmap);
        return;
      }
    }
    requestPage(pdfProducer);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Without a cache, every later setPage goes through a load task until setCache is called
    // again.
    cache = null;
  }

  @Override
  public void requestLayout() {
    // While no bitmap is shown, layout requests are dropped, so clearing the image does not
    // relayout the list.
    if (blank) {
      return;
    }
    super.requestLayout();
  }

  public void setCache(PdfBitmapCache cache) {
    this.cache = cache;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    if (bm == null) {
      // Set before super.setImageBitmap so the layout request that call makes is filtered by the
      // new state.
      blank = true;
    } else {
      blank = false;
    }
    super.setImageBitmap(bm);
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public PDFThumbnailView(Context context,  AttributeSet attrs) {
    super(context, attrs);
  }

}
