/*
 * Hosts an ink drawing control inside a Fragment and stands between it and an outside
 * InkControlListener. Setters called before the view exists are kept in fields. onCreateView then
 * restores any saved Bundle over those fields, builds the ENInkControl, applies the fields to it
 * and attaches it. Most listener callbacks are passed to the outside listener, and some only once
 * a control has been created. saveState and restoreState use the same Bundle keys, so values
 * survive when the fragment is recreated.
 */
package com.evernote.eninkcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ink.AnalyticsTracker;
import app.ink.InkException;
import app.ink.InkViewHost;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.PUSizeF;
import logging2.TagLogger;
import app.notebook.Attachment2;

import java.util.List;

public class ENInkControlFragment extends Fragment implements InkControlListener {
  ENInkControl inkControl;
  /**
   * Set when a close goes ahead, so later close calls return early. onCreateView clears it for a
   * new control.
   */
  boolean closing = false;
  PUSizeF defaultPageSize = null;
  int initialOffsetX = 0;
  int initialOffsetY = 0;
  boolean autoAddEmptyPage = false;
  boolean interactive = true;
  String externalDirPath = null;
  List<Attachment2> pageList = null;
  boolean visible = true;
  public boolean debugMode = false;

  /**
   * Holds the scroll position until a control exists. After that, getPageScrollPos reads it from
   * the control.
   */
  float pageScrollPos = 0;
  int currentTool = 1;
  int penColor = 0xff222222;
  int penWidth = 1;
  boolean restoring = false;
  AnalyticsTracker gaTracker;
  boolean testRenderingMode = false;
  InkControlListener listener;

  public void setTestRenderingMode(boolean testMode) {
    testRenderingMode = testMode;
  }

  /**
   * Keys that are missing leave most fields as they were, but offsets and scroll fall back to 0. A
   * page size is rebuilt only when both width and height are present.
   */
  private void restoreState(Bundle savedState) {
    if (savedState == null) {
      return;
    }
    externalDirPath = savedState.getString("externalDirPath");
    if (savedState.containsKey("defaultPageWidth") && savedState.containsKey(
      "defaultPageHeight")) {
      defaultPageSize = new PUSizeF();
      defaultPageSize.x = savedState.getFloat("defaultPageWidth");
      defaultPageSize.y = savedState.getFloat("defaultPageHeight");
    }
    initialOffsetX = savedState.getInt("initialOffsetX", 0);
    initialOffsetY = savedState.getInt("initialOffsetY", 0);
    autoAddEmptyPage = savedState.getBoolean("autoAddEmptyPage", autoAddEmptyPage);
    pageScrollPos = savedState.getFloat("currPageScrollPos", 0);
    currentTool = savedState.getInt("currTool", currentTool);
    penColor = savedState.getInt("currPenColor", penColor);
    penWidth = savedState.getInt("currPenWidth", penWidth);
  }

  /**
   * Scroll and tool values are written only when a control exists. A later restore without them
   * keeps the current field values.
   */
  private void saveState(Bundle state) {
    if (externalDirPath != null) {
      state.putString("externalDirPath", externalDirPath);
    }
    if (defaultPageSize != null) {
      state.putFloat("defaultPageWidth", (float) defaultPageSize.x);
      state.putFloat("defaultPageHeight", (float) defaultPageSize.y);
    }
    state.putInt("initialOffsetX", initialOffsetX);
    state.putInt("initialOffsetY", initialOffsetY);
    state.putBoolean("autoAddEmptyPage", autoAddEmptyPage);

    if (inkControl != null) {
      state.putFloat("currPageScrollPos", inkControl.getPageScrollPos());
      InkViewHost settings = inkControl.getToolSettings();
      if (settings != null) {
        state.putInt("currTool", settings.getPageCount2());
        state.putInt("currPenColor", settings.getPageIndex());
        state.putInt("currPenWidth", settings.getZoomMode());
      }
    }
  }

  @Override
  public int getOffset(int[] pageAdded) {
    if (listener != null) {
      return listener.getOffset(pageAdded);
    }
    if (pageAdded != null) {
      pageAdded[0] = pageAdded[1] = 0;
    }
    return 0; // nothing was added
  }

  @Override
  public void onInkClosed() {
    if (inkControl != null && listener != null) {
      listener.onInkClosed();
    }
  }

  /**
   * Returns null until onCreateView has succeeded.
   */
  public List<Attachment2> getPages(boolean copyPages) {
    if (inkControl != null) {
      return inkControl.getPages(copyPages);
    }
    return null;
  }

  @Override
  public int getPageAt(int offset, boolean localTop) {
    return (listener != null) ? listener.getPageAt(offset, localTop) : 0;
  }

  @Override
  public void reportError(InkException error) {
    if (listener != null) {
      listener.reportError(error);
    }
  }

  public InkViewHost getToolSettings() {
    if (inkControl != null) {
      return inkControl.getToolSettings();
    }
    return null;
  }

  public void setPageScrollPos(int scrollPos) {
    pageScrollPos = scrollPos;
  }

  public float getPageScrollPos() {
    if (inkControl != null) {
      return inkControl.getPageScrollPos();
    }
    return pageScrollPos;
  }

  @Override
  synchronized public void close(InkControlHost source, long undoCounterValue, String externalDirPath,
                                 CloseReason closeReason) {
    if (closing || inkControl == null) {
      return;
    }

    if (source == null) {
      source = inkControl;
    }
    closing = true;

    inkControl.setClosingInProgress(true);
    if (inkControl != null && listener != null) {
      listener.close(source, undoCounterValue, externalDirPath, closeReason);
    }
  }

  public void setDefaultPageSize(PUSizeF defaultPageSize) {
    // The field gets a new PUSizeF built from the argument, while a live control receives the
    // caller's object.
    this.defaultPageSize = new PUSizeF(defaultPageSize);
    if (inkControl != null) {
      inkControl.setDefaultPageSize(defaultPageSize);
    }
  }

  public void setExternalDirPath(String externalDirPath) {
    this.externalDirPath = externalDirPath;
  }

  public void setGATracker(AnalyticsTracker gaTracker) {
    this.gaTracker = gaTracker;
    if (inkControl != null) {
      inkControl.setGATracker(gaTracker);
    }
  }

  public void setPageList(List<Attachment2> pageList) {
    this.pageList = pageList;
  }

  public void setListener(InkControlListener listener) {
    this.listener = listener;
  }

  @Override
  synchronized public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                        Bundle savedState) {
    ENInkControl control;
    try {
      control = new ENInkControl(container.getContext());
      if (savedState != null) {
        restoreState(savedState);
      }

      control.initialized = debugMode;
      control.setDefaultPageSize(defaultPageSize);
      control.setTestRenderingMode(testRenderingMode);

      // Read from the shared InkSettings singleton, which is created on first use with this
      // context.
      if (InkSettings.getInstance(control.getContext()).hardwareLayer) {
        container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      control.attach(this, pageList, externalDirPath);

      // Skips scrolling for a zero offset and when the control has no pageController.
      if (initialOffsetX != 0 || initialOffsetY != 0) {
        InkViewHost viewHost = control.pageController;
        if (viewHost != null) {
          viewHost.scrollTo(initialOffsetX, initialOffsetY);
        }
      }

      control.setAutoAddEmptyPage(autoAddEmptyPage);

      control.setBackgroundColor(Color.TRANSPARENT);
      control.setFocusable(true);
      control.setFocusableInTouchMode(true);

      closing = false;

      control.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          // Returning false lets every key event go on to default handling.
          return false;
        }
      });

      control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            TagLogger.verbose("=========== OnFocusChangeListener: focus lost");
          }
        }
      });

      control.setPageScrollPos(pageScrollPos);
      // Only a recreated fragment pushes the restored tool values. This code assumes
      // getToolSettings is non-null here.
      if (savedState != null) {
        // restore previous settings
        InkViewHost settings = control.getToolSettings();
        settings.setPageIndex(currentTool);
        settings.setZoomMode(penColor);
        settings.setPageColor(penWidth);
      }
      inkControl = control;
    } catch (Throwable iex) {
      reportError(new InkException("InkControl.instantiate()", false, iex));
      return null;
    }
    attachInkControl(control);
    if (gaTracker != null) {
      inkControl.setGATracker(gaTracker);
    }
    return inkControl;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (inkControl != null) {
      inkControl.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (inkControl != null) {
      inkControl.onResume();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    saveState(state);
  }


  @Override
  public void attachInkControl(InkControlHost host) {
    if (inkControl != null && listener != null) {
      listener.attachInkControl(host);
    }
  }

  @Override
  public boolean isLocked() {
    return false;
  }
}
