/*
 * List of page thumbnails backed by a PdfThumbnailAdapter, which setPdfProducer builds from a
 * PageProducer. Scroll state turns thumbnail loading on and off: a fling disables it, and any
 * other state enables it again, first rebinding the visible rows that were skipped. A click maps
 * the row to a page number, tells the listener, and moves the highlight. Detaching closes the
 * producer.
 */
package com.evernote.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import pdf.thumbnail.PdfThumbnailAdapter;

import pageproducer.PageProducer;

/**
 * Shows a list of pdf page thumbnails.
 */
public class PDFThumbnailListView extends ListView  implements AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener {
  private PageSelectListener listener;
  /**
   * Closed in onDetachedFromWindow, so the list must not be reattached with the same producer.
   */
  private PageProducer pdfProducer;

  public PDFThumbnailListView(Context context) {
    super(context);
    setDivider(null);
    setOnItemClickListener(this);
    setOnScrollListener(this);
  }

  public PDFThumbnailListView(Context context,
                              AttributeSet attrs) {
    super(context, attrs);
    setDivider(null);
    setOnItemClickListener(this);
    setOnScrollListener(this);
  }

  public PDFThumbnailListView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setDivider(null);
    setOnItemClickListener(this);
    setOnScrollListener(this);
  }

  /**
   * Child index runs from 0 while list position runs from the first visible one; header rows give
   * negative page numbers and are skipped. Example: first visible position 3 with one header binds
   * child 0 to page 2.
   */
  private void updateVisiblePages(PdfThumbnailAdapter adapter) {
    int start = getFirstVisiblePosition();
    int end = getLastVisiblePosition();
    int index = 0;
    for (int i = start; i <= end; i++) {
      View view = getChildAt(index);
      int pageNumber = i - getHeaderViewsCount();
      if (pageNumber >= 0) {
        adapter.bindThumbnail(view, pageNumber);
      }
      index++;
    }
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    PdfThumbnailAdapter adapter = (PdfThumbnailAdapter)getAdapter();
    if (adapter == null) {
      return;
    }
    // Thumbnails are not loaded for rows that only fly past.
    if (scrollState == SCROLL_STATE_FLING) {
      adapter.setThumbnailsEnabled(false);
    } else {
      // Rebinds only when leaving the disabled state, because rows bound during the fling got no
      // thumbnail.
      if (!adapter.isThumbnailsEnabled()) {
        updateVisiblePages(adapter);
      }
      adapter.setThumbnailsEnabled(true);
    }
  }

  /**
   * Converts a page number to a child index among the visible rows; pages outside the visible
   * range are ignored. Example: page 5, first visible position 4, one header gives child 2.
   */
  private void setPageHighlighted(int pageNumber, boolean isHighlighted) {
    int start = getFirstVisiblePosition();
    int position = pageNumber - (start - getHeaderViewsCount());
    if (position >= 0 && position < getChildCount()) {
      View parent = getChildAt(position);
      View child = parent.findViewById(android.R.id.content);
      if (isHighlighted) {
        child.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
      } else {
        child.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
      }
  }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (pdfProducer != null) {
      try {
        pdfProducer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    if (listener != null) {
      // Header rows come first, so they are subtracted; with a page list the row index is then
      // mapped to the actual page number.
      int position = (i - getHeaderViewsCount());
      PdfThumbnailAdapter adapter = (PdfThumbnailAdapter)getAdapter();
      if (adapter.isUsePageList()) {
        List<Integer> pages = adapter.getPageList();
        position = pages.get(position);
      }
      listener.onPageSelected(position);
      setSelectedPage(position);
    }
  }

  public void setListener(PageSelectListener listener) {
    this.listener = listener;
  }


  /**
   * Each call replaces the adapter; if setDocument throws, the old adapter stays in place but the
   * field already holds the new producer.
   */
  public void setPdfProducer(PageProducer pdfProducer) throws Exception {
    this.pdfProducer = pdfProducer;
    PdfThumbnailAdapter adapter = new PdfThumbnailAdapter(getContext());
    adapter.setDocument(pdfProducer);
    setAdapter(adapter);
  }

  public void setSelectedPage(int selectedPage) {
    PdfThumbnailAdapter adapter = (PdfThumbnailAdapter)getAdapter();
    if (adapter != null) {
      // The old selection is read before it is replaced so its row can lose the highlight.
      int unselect = adapter.getSelectedPage();
      adapter.setSelectedPage(selectedPage);
      setPageHighlighted(unselect, false);
      setPageHighlighted(selectedPage, true);
      // Redraws every row so the adapter's new selection shows up.
      invalidateViews();
    }
  }

  /**
   * With headers, the list wraps the adapter in a HeaderViewListAdapter, so it is unwrapped for
   * the casts in this class; if that throws NullPointerException, the raw adapter is returned.
   */
  @Override
  public ListAdapter getAdapter() {
    try {
     return getHeaderViewsCount() == 0  ? (PdfThumbnailAdapter)super.getAdapter() :
          (PdfThumbnailAdapter)((HeaderViewListAdapter) super.getAdapter()).getWrappedAdapter();
    } catch (NullPointerException e) {
      return super.getAdapter();
    }
  }

  public interface PageSelectListener {
    void onPageSelected(int pageNumber);
  }
}
