/*
 * A RelativeLayout that stacks a render surface (GL or canvas, chosen by the hardwareLayer
 * setting), a transparent PageView and an inflated navigation layout with fading up and down
 * buttons. attach() must run before onPause, onResume, onClick or getPages, because it creates the
 * owner link, the page store, the notebook controller, both queues and the PageViewInk those
 * methods use. Most host callbacks forward to the owner and return neutral defaults when none is
 * set. Touches, clicks and layout changes ask the owner for the scroll offset and range, then
 * refreshNavState shows or hides the up button and swaps the down button between "down" and "add".
 */
package com.evernote.eninkcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import app.ink.AnalyticsTracker;
import app.ink.InkException;
import app.ink.InkViewHost;

import app.notebook.Attachment2;
import app.notebook.InkStore;
import app.notebook.NotebookController;
import app.notebook.PageDataStore;
import app.notebook.SnapshotRequestQueue;
import app.notebook.ThumbnailQueue;

import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.gl.PageGLSurfaceView;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.InkPageLayout;
import com.evernote.eninkcontrol.pageview.PageViewInk;

import render.InkRenderer;
import logging2.TagLogger;

import java.lang.reflect.Method;
import java.util.List;

public class ENInkControl extends RelativeLayout 
    implements InkControlHost, View.OnClickListener {

  public static final int inkControlId = R.id.inkcontrol_id;

  public static final int pageViewId = R.id.pageview_id;

  public static final int renderViewId = R.id.renderview_id;

  public static final int upNavButtonId = R.id.up_navbutton_id;

  public static final int downNavButtonId = R.id.down_navbutton_id;

  public static final int addNavButtonId = R.id.add_navbutton_id;

  /**
   * Analytics sink; when null, every tracking call below is skipped.
   */
  AnalyticsTracker gaTracker;

  public PageView pageView;

  /**
   * The rendering surface for the ink renderer.
   */
  public InkRenderer renderView;

  InkSettings configManager;

  public PageDataStore pageSource;

  public NotebookController inkManager;

  public InkViewHost pageController;

  /**
   * Created in attach, shut down in onPause, restarted with ensureWorker in onResume, and returned
   * by getPageLayout.
   */
  SnapshotRequestQueue lifecycleHandler;

  /**
   * Shut down in onPause; onResume shuts it down again and replaces it with a fresh instance.
   */
  ThumbnailQueue gestureHandler;

  /**
   * The owner of this control; most host callbacks are forwarded to it.
   */
  private InkControlListener owner;

  public boolean initialized = false;

  /**
   * Null until setDefaultPageSize; while set, dispatchPageTap overwrites its fields in place.
   */
  PUSizeF defaultPageSize = null;

  /**
   * When true, onClick and onTouchEvent stop early.
   */
  boolean closingInProgress = false;

  boolean testRenderingMode = false;

  /**
   * Cached state of the up button so updateNavVisibility posts only when the value changes; it
   * starts true.
   */
  boolean navButtonsVisible = true;

  public ENInkControl(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Returns null without a context, a fixed 718 x 865 size when iOS-sized notebooks are
   * configured, and otherwise four fifths of the display. For a raw display of 1080 x 1920 this
   * gives 864 x 1536.
   */
  public PUSizeF computeDefaultPageSize() {
    Context context = getContext();
    if (context == null)
      return null;

    if (configManager.iosSizedNotebooks)
      return new PUSizeF(718f, 865f);

    WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display disp = wm.getDefaultDisplay();
    int windowHeight = disp.getHeight();
    int windowWidth = disp.getWidth();

    // Uses reflection for getRawWidth and getRawHeight; if either lookup or call fails, the
    // getWidth and getHeight values read above are kept and the error is passed to the owner.
    try {
      // prefer the raw display size when the platform exposes it
      Method mw = Display.class.getMethod("getRawWidth");
      Method mh = Display.class.getMethod("getRawHeight");
      int w = (Integer) mw.invoke(disp);
      int h = (Integer) mh.invoke(disp);
      windowWidth = w;
      windowHeight = h;
    } catch (Exception e) {
      TagLogger.verbose("============= getPortraitPageSizeForDevice(): getRawW/H exception");
      reportError(new InkException(
          "getPortraitPageSizeForDevice(): getRawW/H exception", false, e));
    }

    // Integer arithmetic truncates before the cast, e.g. 1366 * 4 / 5 = 5464 / 5 = 1092.
    int pageWidth = (int) (windowWidth * 4 / 5);
    int pageHeight = (int) (windowHeight * 4 / 5);

    return new PUSizeF(pageWidth, pageHeight);
  }

  /**
   * Forwards the flag to the controller's setInkEnabled; does nothing before attach.
   */
  public void setAutoAddEmptyPage(boolean autoAdd) {
    if (pageController != null)
      pageController.setInkEnabled(autoAdd);
  }


  public boolean isClosing() {
    return closingInProgress;
  }

  public void setClosingInProgress(boolean closeInProgress) {
    closingInProgress = closeInProgress;
  }

  /**
   * The up button is hidden only when the offset equals range[0] while the controller is
   * animating. The down button becomes "add" only when the offset equals range[1] while it is
   * panning; e.g. range {0, 500} with offset 500 while panning shows the add icon.
   */
  private void refreshNavState() {
    if (pageController == null)
      return;

    int[] offset = { 0, 0 };
    int off = getOffset(offset);

    updateNavVisibility(off != offset[0] || !pageController.isAnimating());
    updateNavButtonIcon(off == offset[1] && pageController.isPanning());
  }


  /**
   * When y equals scroll, nothing moves and the result is false. Otherwise the owner resolves the
   * delta scroll - y: for scroll 300 and y 100 it calls getPageAt(200, 300 > handWidth), and a
   * zero result means true. The finally block refreshes the buttons on every later path, including
   * the early return when no owner is set.
   */
  @Override
  public boolean handleTouch(int x, int y, int pointerId, int scroll, int maxScroll, int handWidth) {
    if (y == scroll) {
      refreshNavState();
      return false;
    }

    try {
      if (owner == null)
        return true;

      if (scroll > y) {
        if (getPageAt(scroll - y, scroll > handWidth) != 0)
          return false;
        return true;
      }

      if (getPageAt(scroll - y, scroll < 0) == 0)
        return true;
    } finally {
      refreshNavState();
    }

    return false;
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction,
      Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  /**
   * Order: switch the controller to fast mode and detach it, pause the renderer, save settings,
   * then stop both queues.
   */
  public void onPause() {
    pageController.setFastMode(true);
    pageController.detach();

    renderView.onPause();

    if (configManager != null)
      configManager.save();

    lifecycleHandler.shutdown();
    gestureHandler.shutdown();
  }

  /**
   * Reuses the snapshot queue's worker but always builds a new thumbnail queue after shutting down
   * the old one.
   */
  public void onResume() {
    pageController.save();
    renderView.onResume();
    lifecycleHandler.ensureWorker();
    gestureHandler.shutdown();
    gestureHandler = new ThumbnailQueue(this);
  }

  void updateNavVisibility(final boolean visible) {
    if (navButtonsVisible == visible)
      return;

    // View.post runs the change on the UI thread; the cached flag only changes when the runnable
    // runs.
    post(new Runnable() {
      @Override
      public void run() {
        setNavButtonsVisible(visible);
      }
    });
  }

  /**
   * The view id doubles as state: onClick dispatches on the id, so swapping the id together with
   * the icon changes what a click on this button does.
   */
  private void updateNavButtonIcon(boolean looseMode) {
    if (looseMode) {
      if (downButton.getId() != addNavButtonId) {
        downButton
            .setImageResource(R.drawable.btn_ink_page_control_add);
        downButton.setId(addNavButtonId);
      }
    } else {
      if (downButton.getId() != downNavButtonId) {
        downButton.setImageResource(R.drawable.btn_ink_page_control_down);
        downButton.setId(downNavButtonId);
      }
    }
  }

  /**
   * The point is in this control's coordinates; subtracting the gap between the two screen
   * positions makes it button-local. For a control at (0, 100), a button at (20, 700) and a point
   * (30, 610), this gives (10, 10). Both edges count as hits.
   */
  private boolean hitTestButton( int[] offset, final View btn, int x, int y, boolean performClick) {
    int[] btnOffset = { 0, 0 };
    btn.getLocationOnScreen(btnOffset);
    x -= (btnOffset[0] - offset[0]);
    y -= (btnOffset[1] - offset[1]);

    if ((x < 0) || (x > btn.getWidth()) || (y < 0)
        || (y > btn.getHeight()))
      return false;

    if (performClick) {
      // The click is posted 10 ms later, so onClick runs after the current call returns.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          onClick(btn);
        }
      }, 10L);
    }

    return true;
  }

  @Override
  public boolean scrollTo(int x, int y, boolean performClick) {
    // Returns false when the down button has been inactive longer than 1000 by getInactiveTime.
    if (!downButton.isActive() && downButton.getInactiveTime() > 1000L)
      return false;

    int[] offset = { 0, 0 };
    getLocationOnScreen(offset);

    // The up button is tested only while it is visible; the down button is always tested.
    if (upButton.getVisibility() == View.VISIBLE) {
      if (hitTestButton(offset, upButton, x, y, performClick))
        return true;
    }

    return hitTestButton(offset, downButton, x, y, performClick);
  }

  FadingButton upButton, downButton;

  View fader;

  /**
   * Applies no transform to the fader; its interpolated time drives the alpha of whichever buttons
   * are active, e.g. from 0 to 1 at time 0.25 gives alpha 0.25.
   */
  public class FadeAnimation extends Animation {

    float startAlpha, endAlpha, interpolatedAlpha;

    public FadeAnimation(float start, float end) {
      startAlpha = start;
      endAlpha = end;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
        Transformation t) {
      super.applyTransformation(interpolatedTime, t);

      interpolatedAlpha = startAlpha
          + (endAlpha - startAlpha) * interpolatedTime;

      if (upButton != null && upButton.isActive())
        upButton.setAlpha(interpolatedAlpha);

      if (downButton != null && downButton.isActive())
        downButton.setAlpha(interpolatedAlpha);
    }
  }

  /**
   * Hiding is immediate: the buttons become inactive and fully transparent. Showing sets them
   * active and fades from 0 to 1 over the full duration, since interval = |1 - 0| * duration, e.g.
   * 400 ms for 400. Intervals under 20 ms jump straight to alpha 1.
   */
  synchronized void animateNavButtons(boolean hide, int duration) {
    float endAlpha = hide ? 1f : 0f;

    // A running fade is cleared first so it cannot keep setting alpha on buttons after this call.
    Animation animation = fader.getAnimation();
    if (animation != null) {
      fader.clearAnimation();
    }

    if (hide) {
      upButton.setActive(false);
      downButton.setActive(false);

      upButton.setAlpha(0.0f);
      downButton.setAlpha(0.0f);
      return;
    }

    upButton.setActive(true);
    downButton.setActive(true);

    long interval = (long) (Math.abs(1f - endAlpha) * duration);
    if (interval < 20L) {
      upButton.setAlpha(1.0f);
      downButton.setAlpha(1.0f);
      return;
    }

    Animation fadeAnimation = new FadeAnimation(endAlpha, 1.0f);
    fadeAnimation.setDuration(interval);
    fadeAnimation.setFillAfter(false);
    fader.startAnimation(fadeAnimation);
  }

  @Override
  public void setGestureMode(GestureMode newMode) {
    if (gaTracker == null)
      return;

    // Only Pan, ZoomIn and ZoomOut are tracked; other modes send nothing.
    if (newMode == GestureMode.Pan)
      gaTracker.trackEvent("note", "ink", "pan", 0L);
    else if (newMode == GestureMode.ZoomIn)
      gaTracker.trackEvent("note", "ink", "zoom_in", 0L);
    else if (newMode == GestureMode.ZoomOut)
      gaTracker.trackEvent("note", "ink", "zoom_out", 0L);
  }

  /**
   * Ignored while closing or while the controller reports it is editable. Up first tries
   * goToPage(-scroll, false) when scroll > 0; then, if animating, goToPage(range[0] - scroll,
   * true); otherwise it falls back to post(null). Down tries goToPage(-scroll, false) when scroll
   * < 0, then either postIdle(null), or while panning goToPage(range[1] - scroll + 2, true), e.g.
   * 1000 - 400 + 2 = 602. Add sets the controller interactive.
   */
  @Override
  public void onClick(View v) {
    try {
      if (isClosing() || pageController.isEditable())
        return;

      int id = v.getId();
      if (id == upNavButtonId) {
        if (gaTracker != null)
          gaTracker.trackEvent("note", "ink", "arrow_up", 0L);

        int[] scrollRange = { 0, 0 };
        int scroll = getOffset(scrollRange);

        if (scroll > 0)
          if (pageController.goToPage(-scroll, false))
            return;

        if (pageController.isAnimating() && scroll >= 0
            && pageController.goToPage(scrollRange[0] - scroll, true))
          return;

        pageController.post(null);
      } else if (id == downNavButtonId) {
        if (gaTracker != null)
          gaTracker.trackEvent("note", "ink", "arrow_down", 0L);

        int[] scrollRange = { 0, 0 };
        int scroll = getOffset(scrollRange);

        if (scroll < 0)
          if (pageController.goToPage(-scroll, false))
            return;

        if (!pageController.isPanning()) {
          pageController.postIdle(null);
        } else {
          pageController.goToPage(scrollRange[1] - scroll + 2, true);
        }
      } else if (id == addNavButtonId) {
        if (gaTracker != null)
          gaTracker.trackEvent("note", "ink", "add_page", 0L);

        pageController.setInteractive(true);
      }
    } finally {
      refreshNavState();
    }
  }

  /**
   * Children are added in drawing order: render surface, then the page view, then the navigation
   * layout.
   */
  private void init(Context context) {
    configManager = InkSettings.getInstance(context);

    setId(inkControlId);

    boolean trySurfaceViewFirst = InkSettings.getInstance(context).hardwareLayer;

    if (trySurfaceViewFirst) {
      PageGLSurfaceView v = new PageGLSurfaceView(context);
      v.setLayoutParams(new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      v.setBackgroundColor(Color.TRANSPARENT);
      renderView = v;
    } else {
      PageCanvasRenderView c = new PageCanvasRenderView(context);
      c.setLayoutParams(new RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      c.setBackgroundColor(Color.TRANSPARENT);
      renderView = c;
    }

    ((View) renderView).setId(renderViewId);
    ((View) renderView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    // setZOrderOnTop places the GL surface above the window, not only above its siblings.
    if (renderView instanceof GLSurfaceView) {
      GLSurfaceView v = (GLSurfaceView) renderView;
      v.setZOrderOnTop(true);
    }

    addView((View) renderView);

    pageView = new PageView(context);
    pageView.setId(pageViewId);
    pageView.setBackgroundColor(Color.TRANSPARENT);
    pageView.setLayoutParams(new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    addView(pageView);

    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

    // The context must be an Activity; any other context makes this cast throw.
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();

    RelativeLayout sd = (RelativeLayout) inflater.inflate(
        R.layout.page_navigate, (ViewGroup) null, false);

    // move the navigation layout out of the inflated container into this control
    final View btns = sd.findViewById(R.id.nav_layout);

    // The layout is detached from its inflated parent first, because a view that already has a
    // parent cannot be added to another one.
    sd.removeView(btns);
    addView(btns);

    // Ids are replaced with this control's ids so onClick and updateNavButtonIcon can dispatch on
    // them.
    upButton = (FadingButton) btns.findViewById(R.id.nav_up_button);
    upButton.setId(upNavButtonId);

    downButton = (FadingButton) btns.findViewById(R.id.nav_down_button);
    downButton.setId(downNavButtonId);

    upButton.setOnClickListener( this);
    downButton.setOnClickListener( this);

    fader = btns.findViewById(R.id.fader);

    // setOnClickListener makes a view clickable, so this must come after it; clicks still arrive
    // through scrollTo's hit test.
    upButton.setClickable(false);
    downButton.setClickable(false);

    upButton.setAlpha( 0.0f);
    downButton.setAlpha( 0.0f);

    // The buttons start transparent and fade in over 400 ms, starting 800 ms after init.
    final int cycpulseDurationMS = 400;
    postDelayed(new Runnable() {
      @Override
      public void run() {
        animateNavButtons(false, cycpulseDurationMS);
      }
    }, cycpulseDurationMS * 2);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Deferred by 100 ms so the visible rect reflects the finished layout.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        updateNavLayout();
      }
    }, 100);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Consumes every touch unless closing.
    if (isClosing())
      return false;

    return true;
  }

  /**
   * Fits the navigation layout to the visible part of this control. setLayoutParams triggers a new
   * layout, and onLayout posts this method again; the equality check ends that loop once the
   * margins match.
   */
  private void updateNavLayout() {

    Rect visibleRect = new Rect();
    getLocalVisibleRect(visibleRect);

    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) findViewById(R.id.nav_layout)
        .getLayoutParams();

    if (l.topMargin == visibleRect.top && l.height == visibleRect.height())
      return;

    l.topMargin = visibleRect.top;
    l.height = visibleRect.height();

    findViewById(R.id.nav_layout).setLayoutParams(l);

    refreshNavState();
  }

  /**
   * Only the up button is toggled; INVISIBLE keeps its space in the layout.
   */
  synchronized void setNavButtonsVisible(boolean visible) {
    navButtonsVisible = visible;
    upButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public List<Attachment2> getPages(boolean omitDrawings) {
    pageController.setFastMode(true);
    return pageSource.listPageResources(omitDrawings);
  }


  /**
   * transmit error to owner of InkControl via InkControlListener hook
   */
  @Override
  public void reportError(InkException e) {
    if (owner != null) {
      owner.reportError(e);
    }
  }

  /**
   * Set by redo and cleared by clearSelection, so repeated redo calls do not restart the hide.
   */
  boolean hidingInProgress;

  @Override
  public synchronized void clearSelection() {
    hidingInProgress = false;
    animateNavButtons(false, 400);
  }

  @Override
  public synchronized void redo() {
    if (hidingInProgress)
      return;

    hidingInProgress = true;
    animateNavButtons(true, 400);
  }

  @Override
  public void undo() {
    refreshNavState();
  }

  /**
   * The computed size is not cached, so each call without a stored size computes it again.
   */
  @Override
  public PUSizeF getDefaultPageSize() {
    if (defaultPageSize != null)
      return defaultPageSize;

    return computeDefaultPageSize();
  }

  @Override
  public InkViewHost getToolSettings() {
    return pageController;
  }

  @Override
  public void attachInkControl(InkControlHost inkControl) {
    if (owner != null) {
      owner.attachInkControl(inkControl);
    }
  }

  @Override
  public SnapshotRequestQueue getPageLayout() {
    return lifecycleHandler;
  }

  @Override
  public PageDataStore getSettings() {
    return pageSource;
  }

  @Override
  public NotebookController getDocument() {
    return inkManager;
  }

  /**
   * Returns the controller's zoom, or 0 before attach.
   */
  public float getPageScrollPos() {
    if (pageController != null)
      return pageController.getZoom();

    return 0;
  }

  @Override
  public void setZoom(int zoom) {
    if (gaTracker != null)
      gaTracker.trackEvent("note", "ink", "shape_reco", zoom);
  }

  /**
   * A non-zero page result from the owner also refits the navigation layout.
   */
  @Override
  public int getPageAt(int offset, boolean alignTop) {
    if (owner != null) {
      int off = owner.getPageAt(offset, alignTop);
      if (off != 0)
        updateNavLayout();
      return off;
    }

    return 0;
  }

  @Override
  public int getOffset(int[] range) {
    // return the true scroll position
      if (owner != null) {
        return owner.getOffset(range);
      }

      // Without an owner, the range is zeroed so callers always read defined values.
      if (range != null) {
        range[0] = 0;
        range[1] = 0;
      }

      return 0;
  }

  @Override
  public boolean isLocked() {
    if (owner != null) {
      return owner.isLocked();
    }

      return false;
  }

  @Override
  public void close(InkControlHost inkControl, long dirtyTime, String caption,
      InkControlListener.CloseReason why) {
    if (owner != null) {
      owner.close(inkControl, dirtyTime, caption, why);
    }
  }

  @Override
  public void onInkClosed() {
    if (owner != null) {
      owner.onInkClosed();
    }
  }

  public ENInkControl(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public ENInkControl(Context context) {
    super(context);
    init(context);
  }

  /**
   * Order matters: the owner is set first because callbacks made during construction forward to
   * it. The page size is then rounded and applied to the layout, the store, the notebook
   * controller and the queues are built, metadata is loaded, and the page controller is created
   * last.
   */
  public void attach(InkControlListener owner, List<Attachment2> pages, String micrArgs)
      throws Exception {

    this.owner = owner;

    InkPageLayout pageLayout = new InkPageLayout(getContext());

    if (defaultPageSize != null) {
      // Adding 0.5 before the cast rounds a positive size to the nearest integer, e.g. 863.6
      // becomes 864.
      int desiredWidth = (int) (defaultPageSize.x + 0.5f);
      int desiredHeight = (int) (defaultPageSize.y + 0.5f);

      dispatchPageTap(desiredWidth, desiredHeight, pageLayout, false);
    }

    pageSource = new InkStore( this, pages, micrArgs);
    inkManager = new NotebookController( this, pageSource);

    lifecycleHandler = new SnapshotRequestQueue(this);
    gestureHandler = new ThumbnailQueue(this);

    inkManager.loadMetadata();

    pageController = new PageViewInk(this, pageView, renderView,
        pageLayout);
  }

  /**
   * Stores the given size in the default page size, if one is set, and lets
   * the page layout adjust it.
   */
  @Override
  public boolean dispatchPageTap(int x, int y, PageLayout pageLayout, boolean isMarginMode) {
    if (defaultPageSize == null)
      return false;

    // These writes go to the copy made in setDefaultPageSize, not to the caller's object.
    defaultPageSize.x = x;
    defaultPageSize.y = y;

    pageLayout.adjustForMargins(defaultPageSize, isMarginMode);

    return true;
  }

  @Override
  public boolean isDirty() {
    return testRenderingMode;
  }

  /**
   * Forwards the size to the page store; does nothing before attach.
   */
  public void setTargetPageSize(int x, int y) {
    if (pageSource != null)
      pageSource.onSizeChanged(x, y);
  }

  public void setTestRenderingMode(boolean isMarginMode) {
    this.testRenderingMode = isMarginMode;
  }

  public void setOwner(InkControlListener owner) {
    this.owner = owner;
  }

  public void setDefaultPageSize(PUSizeF dimensions) {
    if (dimensions != null) {
      // Keeps a new instance so the in-place writes in dispatchPageTap never reach the caller's
      // object.
      defaultPageSize = new PUSizeF(dimensions);
    } else {
      defaultPageSize = null;
    }
  }

  public void setGATracker(AnalyticsTracker tracker) {
    gaTracker = tracker;
  }

  /**
   * Stored through the controller's setZoom, which getPageScrollPos reads back.
   */
  public void setPageScrollPos(float yPos) {
    if (pageController != null)
      pageController.setZoom(yPos);
  }

}
