/*
 * Vertical ScrollView holding a HorizontalScrollView, which holds a vertical column of page views.
 * A PageProducer renders pages into bitmaps taken from an object pool. setPdfProducer sizes pages
 * and the pool from device memory, and measuring builds one view per page. Each scroll loads a
 * window of pages around the current one and releases pages outside it back to the pool.
 * loadedPages holds pages requested or showing a bitmap. pendingPages holds pages released before
 * their render arrived, which setPageBitmap then recycles. Zooming resizes the page views and
 * defers its scroll correction to onLayout.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.pdfview.PdfBitmapHost;

import bitmaputil.BitmapUtils;
import bitmaputil.DisplayUtils;

import com.evernote.skitchkit.models.DaltetroPageDirection;
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import logging2.TagLogger;

import pdfcache.CacheEntry;

import pool.CertifyState;
import pool.ObjectPool;
import pool.PoolFactory;

import pageproducer.PageProducer;
import producer.RenderListener;

public class ScrollablePDFView extends ScrollView implements RenderListener,
    CertifyState<CacheEntry> {
  /**
   * Largest scaled page width and height across all pages, possibly shrunk to fit memory; every
   * pooled bitmap has this size.
   */
  private Point pageSize;
  /**
   * Upper bound on a page view's width; starts at 2048 and is lowered in onMeasure to measured
   * width times maxZoomMultiple.
   */
  private int maxPageWidth;
  private int maxZoomMultiple;
  private int pageCount;
  /**
   * Pool size, also used as the width of the page window in loadPagesAround.
   */
  private int preloadRange;
  private ObjectPool<CacheEntry> pageLoader;
  protected LinearLayout pageContainer;
  /**
   * Offsets accumulated by zoomToRect and applied, then cleared, in onLayout once the resized
   * pages are laid out.
   */
  private Integer pendingScrollX;
  private Integer pendingScrollY;
  protected HorizontalScrollView horizontalContainer;
  private Set<Integer> loadedPages;
  private PageProducer pdfProducer;
  private Set<Integer> pendingPages;
  protected DaltetroPageDirection pageDirection;
  protected DaltetroPageNumberAlignment pageNumberAlignment;
  private boolean scrollingEnabled = true;

  public ScrollablePDFView(Context context) {
    super(context);
    init();
  }

  public ScrollablePDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScrollablePDFView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * The extent cancels out, so the result is (center + scrollPosition) * (ratio - 1). Example:
   * center 100, scroll 200, ratio 1.5 gives 150, keeping the focus point at 450 in the scaled
   * content.
   */
  private float computeOffset(float center, float scrollPosition, float extent,
                              float ratio) {
    float target = center + scrollPosition;
    target = target / extent * (extent * ratio);
    return target - (center + scrollPosition);
  }

  /**
   * Positive when the content scaled by amount reaches past the bottom of the visible area.
   * Example: content height 3000, amount 1.2, height 1000, scroll 2000 gives 3600 - 3000 = 600.
   */
  private float getPageYOffset(float amount) {
    float pageSize = horizontalContainer.getMeasuredHeight();
    return pageSize * amount - (getMeasuredHeight() + getScrollY());
  }


  /**
   * Builds the view hierarchy every constructor relies on; the bottom padding leaves room below
   * the last page.
   */
  private void init() {
    maxPageWidth = 2048;
    maxZoomMultiple = 3;
    horizontalContainer = new HorizontalScrollView(getContext());
    loadedPages = new HashSet<>();
    pendingPages = new HashSet<>();
    pageContainer = new LinearLayout(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
           LayoutParams.WRAP_CONTENT);
    pageContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    pageContainer.setOrientation(LinearLayout.VERTICAL);
    pageContainer.setPadding(0, 0, 0, (int)DisplayUtils.dpToPx(138));
    pageContainer.setLayoutParams(params);
    addView(horizontalContainer);
    horizontalContainer.addView(pageContainer);
  }

  /**
   * Width and height are maxed separately, so they may come from different pages. If half the
   * available memory holds fewer than min(3, pageCount) pages, both sides are scaled by halfMem /
   * (pageBytes * maxCached). Example: 60 MB half, 40 MB page, 3 pages gives ceil(1.5) = 2 < 3,
   * factor 0.5, so each side halves and a page takes 10 MB.
   */
  private void computeMaxPageSize() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context
        .ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);

    long availableMem = memoryInfo.availMem;
    int pageCount = pdfProducer.getPageCount();
    int maxWidth = 0;
    int maxHeight = 0;
    for (int i = 0; i < pageCount; i++) {
      Point dimens = pdfProducer.getPageSizeScaled(i);
      if (dimens.x > maxWidth) {
        maxWidth = dimens.x;
      }
      if (dimens.y > maxHeight) {
        maxHeight = dimens.y;
      }
    }
    pageSize = new Point(maxWidth, maxHeight);

    int maxCached = Math.min(3, (int)pageCount);
    float halfAvailableMem = availableMem / 2;
    if (Math.ceil(halfAvailableMem / getMaxPageBytes()) < maxCached) {
      float sizeInMemory = halfAvailableMem / (getMaxPageBytes() * maxCached);
      pageSize.x = (int) (pageSize.x * sizeInMemory);
      pageSize.y = (int) (pageSize.y * sizeInMemory);
      pdfProducer.setViewWidth(pageSize.x);
    }
  }

  /**
   * pageSize must be computed first: getMaxCachedPages throws when it is zero, and the pool
   * allocates entries of that size through newInstance.
   */
  private void initPageLoader() {
    computeMaxPageSize();
    preloadRange = getMaxCachedPages();
    ObjectPool<CacheEntry> pool = PoolFactory.createPool(this, preloadRange);
    pageLoader = PoolFactory.synchronizedPool(pool);
    if (pdfProducer != null) {
      pdfProducer.setPageCache(pageLoader);
    }
  }

  private float getMaxPageBytes() {
    return pageSize.x * pageSize.y * 4; // 4 bytes per pixel
  }

  /**
   * Page views are never narrowed below this in zoomToRect.
   */
  private float getVisibleWidth() {
    if (getMeasuredWidth() < getMaxPageWidth()) {
      return getMeasuredWidth();
    } else {
      return getMaxPageWidth();
    }
  }

  /**
   * Sum of the measured heights of the pages before index, i.e. the y where page index starts.
   */
  protected int getPagesHeight(int index) {
    int height = 0;
    for (int i = 0; i < index; i++) {
      height += getPageHeight(i);
    }
    return height;
  }

  public boolean isScrollingEnabled() {
    return scrollingEnabled;
  }


  /**
   * Does nothing until a producer is set and the view has a size; the first successful call loads
   * the window around page 0.
   */
  protected void refreshPages() {
    if (pdfProducer == null || getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
      return;
    }
    try {
      pdfProducer.setViewWidth(pageSize.x);
      pageCount = pdfProducer.getPageCount();
      addPageViews();
      if (loadedPages.size() == 0) {
        loadPagesAround(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void requestPage(int pageNumber) {
    // Marked loaded before loadPage, so repeated scroll events do not request a page twice.
    // A page wanted again keeps its bitmap when it arrives.
    pendingPages.remove(pageNumber);
    // Out-of-range pages and pages already requested or shown are skipped.
    if (loadedPages.contains(pageNumber) || pageNumber >= pageCount || pageNumber < 0) {
      return;
    }
    try {
      loadedPages.add(pageNumber);
      pdfProducer.queuePage(pageNumber);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads preloadRange / 2 pages on each side; near the start, the shortfall moves to the far
   * side. With range 5, page 0 loads 0-4 and releases 5 on; page 10 loads 8-12 and releases the rest.
   * Every loaded page outside that range is released per call.
   */
  protected void loadPagesAround(int pageNumber) {
    int neighbors = preloadRange / 2;
    if (pageNumber - neighbors < 0) {
      neighbors += neighbors - pageNumber;
    }
    for (int i = 0; i <= neighbors; i++) {
      int more = pageNumber + i;
      if (more < pageCount) {
        requestPage(more);
      }

      int less = pageNumber - i;
      if (less > -1) {
        requestPage(less);
      }
    }
    // Recycle the loaded pages outside the loaded range
    int remove = neighbors + 1;
    // Iterates over a copy because recyclePage removes entries from loadedPages.
    for (Integer loaded : new HashSet<>(loadedPages)) {
      if (loaded <= pageNumber - remove || loaded >= pageNumber + remove) {
        recyclePage(loaded);
      }
    }
  }

  @Override
  public void onPageRendered(CacheEntry bitmap) {
  }

  @Override
  public void onRenderFinished() {
  }

  /**
   * The pool calls this when it needs a fresh entry, so pageSize must already be set.
   */
  @Override
  public CacheEntry newInstance() {
    CacheEntry bitmap = new CacheEntry();
    bitmap.setBitmap(BitmapUtils.allocateBitmap("ScrollablePDFView", pageSize.x, pageSize.y,
        BitmapUtils.getDefaultConfig()));
    return bitmap;
  }

  /**
   * Erases a released bitmap so a reused entry shows no old page; null or recycled bitmaps are
   * skipped.
   */
  @Override
  public void clearBitmap(CacheEntry bitmap) {
    if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
      bitmap.getBitmap().eraseColor(Color.TRANSPARENT);
    }
  }

  /**
   * Takes the page's entry off its view and returns it to the pool. If the view has no entry yet,
   * the render is still pending, so the page stays in loadedPages and is marked pending instead.
   */
  protected void recyclePage(int pageNumber) {
    if (pageNumber < 0 || pageNumber >= pageCount) {
      return;
    }
    if (!loadedPages.contains(pageNumber)) {
      return;
    }
    // Child index equals page number because addPageViews adds one view per page in order.
    PdfBitmapHost image = getPageView(pageNumber);
    CacheEntry bitmap = image.getPDFBitmap();
    image.setPDFBitmap(null);
    loadedPages.remove(pageNumber);
    if (bitmap != null) {
      pageLoader.release(bitmap);
    } else {
      // It's pending, so don't overwrite the bitmap.
      // Also make it so that when the bitmap does come in we recycle it.
      loadedPages.add(pageNumber);
      pendingPages.add(pageNumber);
    }
  }

  /**
   * Only y matters: content y is reduced by each page height until it goes negative. Example:
   * heights 1000 and 1200, scroll 1500, y 0 gives 500, then -700, so page 1. A point below the
   * last page, as in the bottom padding, throws.
   */
  public int findHitIndex(float x, float y) throws IllegalArgumentException {
    float actualY = getScrollY() + y;
    for (int i = 0; i < pageCount; i++) {
      actualY -= getPageHeight(i);
      if (actualY < 0) {
        return i;
      }
    }
    throw  new IllegalArgumentException("Touch is not on a page, Use doesPageExistForPoint " +
        "first to make sure that the point has a page");
  }

  public int getPageCount() {
    return pageCount;
  }


  /**
   * Scales the pages and queues the scroll offsets that keep the focal point in place.
   *
   * @param focusX the focal point's x offset from the visible left edge
   * @param focusY the focal point's y offset from the visible top edge
   */
  public void zoomToRect(float scaleX, float scaleY, float focusX, float focusY) {
    if (pageContainer.getChildAt(0) == null) {
      return;
    }
    // Not reset between pages, so a clamp found for one page also applies to every later page.
    float excessScale = 1f;
    for (int i = 0; i < pageContainer.getChildCount(); i++) {
      ViewGroup.LayoutParams params = pageContainer.getChildAt(i).getLayoutParams();

      float maxScale = getMeasuredWidth() * maxZoomMultiple;

      params.height = (int) (params.height * scaleX);
      params.width = (int) (params.width * scaleY);

      // Pages are scaled up to the visible width or down to measured width times maxZoomMultiple.
      // Example: width 500 with visible width 1000 gives an extra factor of 2.
      if (params.width < getVisibleWidth()) {
        excessScale = getVisibleWidth() / params.width;
      } else if (params.width > maxScale) {
        excessScale = maxScale / params.width;
      }

      params.width *= excessScale;
      params.height *= excessScale;
    }
    // The clamp is folded into the scales so the scroll offsets match the sizes actually applied.
    scaleX *= excessScale;
    scaleY *= excessScale;
    // The first page's width from the last layout, taken before the new sizes are laid out.
    float pageWidth = pageContainer.getChildAt(0).getWidth();
    float xOffset = computeOffset(focusX, horizontalContainer.getScrollX(), pageWidth,
        scaleX);
    float zoomYOffset = 0;
    float pageOffset = getPageYOffset(scaleY);
    // Vertical correction is applied only while scaled content still reaches below the visible
    // area.
    if (pageOffset > 0) {
      View pageView = getCurrentPageView().getView();
      float extent = pageView.getHeight();
      zoomYOffset = computeOffset(focusY, getScrollY(), getScrollY() + extent, scaleY);
    }
    // Several zoom steps before one layout add their offsets together.
    if (pendingScrollX == null) {
      pendingScrollX = (int)xOffset;
    } else {
      pendingScrollX += (int)xOffset;
    }
    if (pendingScrollY == null) {
      pendingScrollY = (int)zoomYOffset;
    } else {
      pendingScrollY += (int)zoomYOffset;
    }
    requestLayout();
  }

  /**
   * Render callback. If the page was released while pending, recyclePage now finds the entry and
   * returns it to the pool at once; the pending mark is cleared afterwards.
   */
  @Override
  public void setPageBitmap(int pageNumber, CacheEntry bitmap) {
    PdfBitmapHost image = getPageView(pageNumber);
    image.setPDFBitmap(bitmap);
    if (pendingPages.contains(pageNumber)) {
      recyclePage(pageNumber);
      pendingPages.remove(pageNumber);
    }
  }

  /**
   * Views are built only when there are fewer than pages, all in one pass. Height follows the
   * page's aspect ratio, falling back to pageSize on error, and width is capped at maxPageWidth
   * with height scaled alike. Example: width 3000, ratio 1.414 gives 4242 high, then factor
   * 2048/3000 gives about 2048 by 2896.
   */
  protected void addPageViews() {
    pageContainer.getChildCount();
    if (pageContainer.getChildCount() < pageCount) {
      for (int i = 0; i < pageCount; i++) {
        PointF pointF;
        try {
          pointF = pdfProducer.getPageSize(i);
        } catch (Exception e) {
          e.printStackTrace();
          pointF = new PointF(pageSize.x, pageSize.y);
        }
        float aspectRatio = pointF.y / (float)pointF.x;
        int width = getMeasuredWidth();
        int height = (int)(width * aspectRatio);
        float shrinkFactor = 1f;
        if (width > maxPageWidth) {
          shrinkFactor = (float)maxPageWidth / (float)width;
        }
        width *= shrinkFactor;
        height *= shrinkFactor;
        PdfBitmapHost image = createPageView(width, height);
        pageContainer.addView(image.getView());
      }
    }
    pageContainer.requestLayout();
  }

  /**
   * Each page gets a fixed-size view; zoomToRect later changes these same layout params.
   */
  public PdfBitmapHost createPageView(int width, int height) {
    PDFImageView image = new PDFImageView(getContext());
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
    image.setLayoutParams(params);
    return image;
  }

  public boolean isTouchOnPage(float x, float y) {
    try {
      findHitIndex(x, y);
      return true;
    } catch (Exception e) {
      return false;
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

  /**
   * Deferred scrolls run after super lays out the resized pages, so they land in the new content
   * size.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (pendingScrollX != null) {
      horizontalContainer.scrollBy(pendingScrollX, 0);
      pendingScrollX = null;
    }
    if (pendingScrollY != null) {
      scrollBy(0, pendingScrollY);
      pendingScrollY = null;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only ever lowers maxPageWidth; refreshPages runs on every measure but adds views only when
    // they are missing.
    maxPageWidth = Math.min(maxPageWidth, getMeasuredWidth() * maxZoomMultiple);
    refreshPages();
    pageContainer.setMinimumWidth(MeasureSpec.getSize(widthMeasureSpec));
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    // If no page is hit, the window is centered on pageCount, which loads only the final pages.
    int pageNumber = getPageCount();
    try {
      // For horizontal paging, probe at half the maximum page width on both axes
      float point = pageDirection == DaltetroPageDirection.HORIZONTAL ? maxPageWidth >> 1: 0;
      pageNumber = findHitIndex(point, point);
    } catch (IllegalArgumentException e) {
      TagLogger.verbose(e.getMessage(), e);
    }

    loadPagesAround(pageNumber);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returns without calling super, so this view's own touch scrolling never runs; false leaves
    // the event unconsumed.
    if (isScrollingEnabled()) {
      return true;
    } else {
      return false;
    }
  }

  public Point getPageSize() {
    return pageSize;
  }

  public PdfBitmapHost getCurrentPageView() {
    return getPageView(findHitIndex(0, 0));
  }

  public void setMaxPageSize(float maxPageSize) {
    this.maxPageWidth = (int)maxPageSize;
  }

  public void setMaxZoomMultiple(int maxZoomMultiple) {
    this.maxZoomMultiple = maxZoomMultiple;
  }

  /**
   * Replacing a producer closes the old one and drops its views and bookkeeping. The callback is
   * set before initPageLoader so renders report here. The width given to the producer may be
   * replaced later by computeMaxPageSize or refreshPages.
   */
  public void setPdfProducer(PageProducer pdfProducer) throws IOException {

    if (this.pdfProducer != null) {
      this.pdfProducer.close();
      pageContainer.removeAllViews();
      loadedPages.clear();
      pendingPages.clear();
    }
    this.pdfProducer = pdfProducer;
    pdfProducer.setViewWidth(maxPageWidth);
    this.pdfProducer.setCallback(this);
    initPageLoader();
    refreshPages();
  }

  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }

  public float getMaxPageWidth() {
    return maxPageWidth;
  }

  public int getPageHeight(int i) {
    return pageContainer.getChildAt(i).getMeasuredHeight();
  }

  /**
   * The memory class in megabytes is divided as an int, so 512 gives 25 MB. A 1080 by 1920 page at
   * 4 bytes per pixel is about 7.9 MB, so 3 fit. The result is never below 3.
   */
  public int getMaxCachedPages() {
    ActivityManager activityManager = (ActivityManager) getContext()
        .getSystemService(Context.ACTIVITY_SERVICE);

    // Budget 5% of the large memory class for pages.
    float suggestedMemoryMBytes = activityManager.getLargeMemoryClass() / 20;
    getContext().getResources().getDisplayMetrics();

    float bytesForEntireScreenBitmaps = getMaxPageBytes();
    if (bytesForEntireScreenBitmaps == 0) {
      throw new IllegalStateException("Cannot have a bytesForEntireScreenBitmaps  equal to 0. " );
    }
    float mbytesForEntireScreenBitmaps = bytesForEntireScreenBitmaps / (1024f * 1024f);

    float numberOfBitmapsThatWouldFit = suggestedMemoryMBytes / mbytesForEntireScreenBitmaps;
    return Math.max(3, (int)Math.floor(numberOfBitmapsThatWouldFit));
  }

  public PdfBitmapHost getPageView(int pageNumber) {
    // Page numbers at or past pageCount are rejected.
    if (pageNumber >= pageCount) {
      throw new IllegalArgumentException("Can not get a page that doesn't exist");
    }
    return (PdfBitmapHost) pageContainer.getChildAt(pageNumber);
  }

  public PageProducer getPdfProducer() {
    return pdfProducer;
  }

  /**
   * Fraction of the total vertical scroll range passed by the top edge.
   */
  public float getScrollFraction() {
    return getScrollY() * 1f / (computeVerticalScrollRange() * 1f);
  }
}
