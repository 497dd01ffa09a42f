/*
 * Declares what a page view provides: layout, scrolling, zoom reset, page navigation and counts.
 * It also answers state queries such as panning, animating, drawing, editing and last touch time.
 * post and postIdle accept Runnables, and their boolean result reports the outcome of handing one
 * over.
 */
package com.evernote.eninkcontrol;

import android.graphics.Point;
import android.view.View;

import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageStrokes;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.SelectionController;

import java.util.List;

public interface InkView {
  SelectionController getGestureDetector();

  void relayout(View view);

  void resetZoom();

  void scrollBy(int x, int y);

  void setFastMode(boolean enabled);

  PageLayout getPageState();

  boolean isPanning();

  void setInteractive(boolean interactive);

  int getPageCount();

  boolean goToPage(int page, boolean allowDelay);

  void refreshLayout();

  boolean isAnimating();

  boolean canScroll(boolean vertical);

  PageStrokes getStrokeRenderer();

  void layoutPages(List<PageUpdater> pages, Point offset, Point boundaries);

  boolean isAttached();

  boolean isDrawing();

  boolean isEditing();

  long getLastTouchTime();

 boolean post(Runnable updater);
  boolean postIdle(Runnable updater);
}
