/*
 * Declares what an ink control offers its owner: touch input, zoom, gesture modes, undo and redo,
 * and scrolling. It also gives access to the document, settings, pages and default page size. It
 * extends InkControlListener, so a host can be passed wherever a listener is expected.
 * ENInkControlFragment, for example, passes its control as the close source.
 */
package com.evernote.eninkcontrol;

import android.content.Context;

import app.ink.InkViewHost;
import app.notebook.Attachment2;
import app.notebook.PageDataStore;
import app.notebook.NotebookController;
import app.notebook.SnapshotRequestQueue;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageLayout;

import java.util.List;

public interface InkControlHost extends InkControlListener {
  boolean handleTouch(int rawActionCode, int pid, int x, int y, int ms, int changedActionButtons);

  InkViewHost getToolSettings();

  void setZoom(int deltaZoom);

  void clearSelection();

  void setGestureMode(GestureMode gestureMode);

  void redo();

  void undo();

  /**
   * Selects how later gestures are read, set through setGestureMode.
   */
  enum GestureMode {
    ZoomIn, ZoomOut, Pan, Rotation
  }

  NotebookController getDocument();

  PageDataStore getSettings();

  SnapshotRequestQueue getPageLayout();

  List<Attachment2> getPages(boolean copyPages);

  boolean scrollTo(int x, int y, boolean allowDelay);

  boolean dispatchPageTap(int x, int y, PageLayout overlay, boolean down);

  Context getContext();

  boolean isDirty();

  PUSizeF getDefaultPageSize();
}
