/*
 * Coordinates one ink page view by holding the input mode, layout mode, scroll position and a zoom
 * matrix, and routing touch, key and host calls to the selection controller, stroke renderer,
 * touch dispatchers and notebook controller. The constructor wires the view, renderer and page
 * geometry, then initPageState builds the page manager, stroke renderer, selection and zoom
 * handler that most methods read. proceedTouchEvent lets a new touch interrupt inertia, then
 * offers events to the erase dispatcher, the gesture tracker, the selection and its own tap and
 * edge logic before the generic dispatcher. Scroll changes end in setPageScrollPos2, zoom changes
 * rewrite viewMatrix with its inverse, and page edits run under the page's write lock.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import buffer.SharedBufferSupport;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.DocumentModel;
import com.evernote.eninkcontrol.model.HistoryAction;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageEdit;
import com.evernote.eninkcontrol.model.PageProperties;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.TouchDispatcher;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import app.gesture.MotionTransformer;
import app.gesture.TouchTransformBase;
import app.graphics.ProgressAnimation;
import app.ink.InkViewHost;
import logging2.TagLogger;
import app.notebook.NotebookController;
import app.notebook.PageInfo;
import render.InkRenderer;
import render.ZoomHandler;
import state.InkState;

import java.util.HashSet;
import java.util.List;

public abstract class PageViewController implements InkViewHost, AppFeedback.SearchQuery, NotebookController.Listener {

    /**
     * Gates the verbose TagLogger traces in the touch, zoom, scroll and animation paths.
     */
    private static boolean debugEnabled;

    public static float[] arrowPoints = {3.0F, 8.0F, 5.0F, 11.0F, 6.0F, 14.0F, 5.0F, 11.0F};

    /**
     * Shared settings instance from InkSettings.getInstance; it supplies smoothing, zoomScale,
     * smallStrokeSize, the page scroll mode and the last pen choices.
     */
    public InkSettings config;
    /**
     * Shape recognizer shared by the handwriting handler and the selection.
     */
    public final ShapeRecognizer pagePool = new ShapeRecognizer();
    /**
     * Single-pointer tap tracking for proceedTouchEvent: the pointer id seen at ACTION_DOWN, its
     * last position, the down time (0 means no sequence is being tracked) and the total path
     * length moved so far.
     */
    int activePointerId;
    float lastTouchX;
    float lastTouchY;
    long downTime;
    double moveDistance;
    /**
     * Scroll position captured by saveScrollPosition just before a gesture-tracker transform
     * starts.
     */
    private int savedScrollX;
    private int savedScrollY;

    /**
     * Named input modes offered to callers; the controller itself switches behavior on the integer
     * currentMode, not on this enum.
     */
    public enum WritingInputMode {
        WritingInputModeWriting,
        WritingInputModeErasing,
        WritingInputModeSelecting,
        WritingInputModeSelectionEditing,
        WritingInputModeImageEditing
    }

    /**
     * True for layout modes 1 and 2, the values isHorizontalLayout and isVerticalLayout test; any
     * other value from config.pageScroll turns off scroll-only behavior such as isDrawing and
     * isScrollable.
     */
    public boolean isScrollLayout() {
        int mode = layoutMode;
        return mode == 1 || mode == 2;
    }

    @Override
    public float getMinZoom() {
        return 1.0F;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    /**
     * Reports the offset field of the pen settings, the same field setZoomMode writes.
     */
    @Override
    public int getPageIndex() {
        return penSettings.offset;
    }

    /**
     * Switches currentMode after checkInputAllowed passes. Leaving mode 3 or 2 calls
     * touchHandler.begin, and leaving mode 1 queries the erase dispatcher. Calling with the mode
     * already current does not switch: in mode 3 it clears the page's items, and in mode 2 it
     * resets the selection.
     */
    @Override
    public void setPageIndex(int mode) {
        if (!checkInputAllowed()) {
            return;
        }
        int current = currentMode;
        if (current != mode) {
            if (current == 3 || current == 2) {
                touchHandler.begin();
            }
            if (currentMode == 1) {
                multiTouchHandler.isZoomActive();
            }
            // Going from selecting (2) to mode 3 while a selection is held leaves the mode at 2;
            // the drag is finished and the page redrawn instead.
            if (currentMode == 2 && mode == 3 && isScrolling()) {
                selectionTool.finishDrag();
                invalidateAll();
            } else {
                // previousMode remembers the mode being left, and any target other than 2 drops
                // the selection.
                previousMode = currentMode;
                currentMode = mode;
                if (mode != 2) {
                    selectionTool.reset();
                }
            }
            // Both branches of a real mode change refresh the host controls and clear the zoom
            // handler's selection.
            refreshViews();
            zoomHandler.resetSelection();
        } else if (current == 3) {
            // clear any selected item
            PageUpdater page = getCurrentPage();
            if (page != null) {
                // Same sequence as deselectAll: flush, reset, commit with 0 and rebuild strokes
                // under the write lock. unlockWrite sits in finally, so an exception cannot leave
                // the page locked.
                page.lockWrite();
                try {
                    page.model.flush();
                    page.model.reset();
                    page.commitUpdate(0L);
                    page.refreshStrokes();
                    invalidateAll();
                } finally {
                    page.unlockWrite();
                }
            }
        } else if (current == 2) {
            selectionTool.reset();
        }
    }

    /**
     * Refreshes controls, then tells the notebook controller which page is current by its model
     * name, or passes null when no page is active.
     */
    public void updatePageData() {
        refreshViews();
        PageUpdater page = getCurrentPage();
        documentStore.selectPageById(page != null ? page.model.getName() : null);
    }

    /**
     * Reports the ready flag, which turns true at the end of the constructor and false when
     * reportReason closes the control.
     */
    @Override
    public boolean isEditing() {
        return ready;
    }

    @Override
    public boolean isEditable() {
        return isDrawing() || multiTouchHandler.shouldSuppressTouch(true);
    }

    /**
     * Built from the current notebook's scale and type; scrollBy reads the result as x and y. If
     * findNotebook returns null for documentId, this throws.
     */
    @Override
    public PUSizeF getPageSize() {
        PageInfo pageInfo = documentStore.findNotebook(documentId);
        return new PUSizeF(pageInfo.getScale(), pageInfo.getType());
    }

    /**
     * Points the stroke renderer at the given page and clears the selection and the zoom handler's
     * selection before reapplying the pen settings.
     */
    public void setCurrentPage(PageUpdater model) {
        strokeRenderer.setTarget(model);
        selectionTool.reset();
        zoomHandler.resetSelection();
        strokeRenderer.setPage(penSettings);
    }

    /**
     * currentMode starts at 1, the value isErasing tests. previousMode is written only when
     * setPageIndex really switches modes.
     */
    int previousMode = 0;
    int currentMode = 1;
    int pendingCount = 0;
    /**
     * Combined with isScrollLayout in isScrollable; changed through setScrollAllowed.
     */
    boolean scrollAllowed = true;

    /**
     * Returns currentMode, the same integer setPageIndex writes.
     */
    @Override
    public int getPageCount2() {
        return currentMode;
    }

    /**
     * The default 2 is replaced in the constructor by config.pageScroll; 1 and 2 are the two
     * scroll layouts.
     */
    int layoutMode = 2;
    /**
     * The running scroll or inertia animation, or null. Each animation sets it in its constructor
     * and clears it when it finishes; proceedTouchEvent and isDrawing read it to block or classify
     * input.
     */
    ProgressAnimation currentAnimation = null;

    /**
     * Page manager rebuilt by initPageState; it supplies the active page, page lookup by point,
     * page offsets and page layout.
     */
    public PageViewManager pageLayout;

    public boolean isVerticalLayout() {
        return layoutMode == 2;
    }

    public boolean isHorizontalLayout() {
        return layoutMode == 1;
    }

    public boolean isErasing() {
        return currentMode == 1;
    }

    public boolean isSelectionEditing() {
        return currentMode == 3;
    }

    /**
     * Gate for mode, undo, pen and close actions. In mode 1 it refuses while canScroll(false)
     * reports touches suppressed, otherwise flushes the erase dispatcher through refreshLayout and
     * allows the action. In other modes it refuses while touchHandler has an active handler.
     */
    private boolean checkInputAllowed() {
        if (isErasing()) {
            if (canScroll(false)) {
                return false;
            }
            refreshLayout();
            return true;
        }
        return !touchHandler.hasActiveHandler();
    }

    @Override
    public void undo() {
        if (!checkInputAllowed()) {
            return;
        }
        // A fresh selection that is cleared counts as the whole undo step; only when nothing was
        // cleared does the current page undo its history.
        if (selectionTool.isFresh() && selectionTool.clearSelection()) {
            invalidateAll();
            return;
        }
        PageUpdater page = getCurrentPage();
        if (page != null) {
            page.undo();
        }
    }

    @Override
    public void redo() {
        if (!checkInputAllowed()) {
            return;
        }
        // Redo has no selection handling; once input is allowed it goes straight to the current
        // page.
        PageUpdater page = getCurrentPage();
        if (page != null) {
            page.redo();
        }
    }

    @Override
    public boolean isAnimating() {
        // True only in layout 1 once scrollY is at least viewportHeight, the value scrollTo
        // stores.
        return isHorizontalLayout() && scrollY >= viewportHeight;
    }

    @Override
    public void deselectAll() {
        // With no active page nothing happens; otherwise the model is flushed, reset and committed
        // with 0 under the write lock before a full redraw.
        PageUpdater page = getCurrentPage();
        if (page != null) {
            page.lockWrite();
            try {
                page.model.flush();
                page.model.reset();
                page.commitUpdate(0L);
                page.refreshStrokes();
                invalidateAll();
            } finally {
                page.unlockWrite();
            }
        }
    }

    @Override
    public PageStrokes getStrokeRenderer() {
        return strokeRenderer;
    }

    /**
     * Reports whether the selection controller holds a selection; the touch paths use this to
     * choose between moving a selection and drawing a new path.
     */
    @Override
    public boolean isScrolling() {
        return selectionTool.hasSelection();
    }

    /**
     * Set by onTouchDown and cleared by onTouchUp or by the first move past the smallStrokeSize
     * threshold; while set, the touch is still a tap candidate.
     */
    private boolean pressPending = false;

    public boolean isScrollable() {
        return isScrollLayout() && scrollAllowed;
    }

    @Override
    public boolean isAnnotating() {
        PageUpdater page = getCurrentPage();
        // Undo availability counts only when the erase dispatcher does not claim the page.
        if (page != null && !multiTouchHandler.canHandlePage(page)) {
            return page.canUndo();
        }
        return false;
    }

    /**
     * Recomputes page geometry for the page size and the given offsets, then reapplies the stored
     * zoom as a scroll position. In a scrollable layout 1 it appends pages until the notebook
     * height reaches dy. The page manager, the page view and the whole canvas are refreshed
     * afterwards; with no page size it returns at once.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        PointF pageSize = getPageSize();
        if (pageSize == null) {
            return;
        }
        boolean attached = isAttached();
        PageLayout layout = getPageState();
        layout.updateLayout(pageSize.x, pageSize.y, dx, dy, attached);
        setZoom(zoom);
        if (isScrollable() && isHorizontalLayout()) {
            // With pageHeight 1000, 2 pages and dy 3500, pages are added at 2 and 3, since 4000 ≥
            // 3500. A zero pageHeight adds no pages.
            int pageHeight = layout.notebookRect.height();
            // add pages until the notebook covers the requested offset
            for (int pageCount = documentStore.getPageCount(); pageHeight > 0 && pageCount * pageHeight < dy; pageCount++) {
                documentStore.addPageAt(pageCount, false);
            }
        }
        documentStore.getPageCount();
        // The page manager re-selects the current page of documentId after geometry and page count
        // may have changed.
        pageLayout.resetCurrentPage2(documentId);
        if (pageView != null) {
            pageView.updateLayout();
            pageView.postInvalidate();
        }
        invalidateAll();
    }

    /**
     * Current pen settings, built in the constructor from config.lastPenColor and lastPenStyle;
     * setZoomMode writes its offset and setPageColor its step.
     */
    PageRange penSettings = null;

    public InkState inkState = new InkState();

    /** Undo/redo item for writing changes */
    void processWritingUndoRedoItem2(PageProperties properties) {
        PageUpdater page = getCurrentPage();
        if (page == null) {
            TagLogger.verbose("============= processWritingUndoRedoItem(): page==null");
            return;
        }
        page.lockWrite();
        try {
            // A fresh selection in mode 2 makes the model drop its items before the history entry
            // is replayed.
            if (isSelecting() && selectionTool.isFresh()) {
                page.model.clearItems();
            }

            // Timestamp before the change; it becomes the reverse entry's timestamp, so undoing
            // this step restores it.
            long version = page.model.getTimestamp();

            page.model.flush();
            page.model.setAttachments(properties.attachments);
            page.model.setTimestamp(properties.timestamp);
            HashSet<String> instanceIds = new HashSet<>();
            // The edits returned here become the reverse history entry pushed below.
            List<PageEdit> undoItems = page.model.findAttachments(instanceIds);

            // With a live selection, its title, enabled flag, tags and transform are restored from
            // the entry.
            if (isScrolling()) {
                selectionTool.restoreSelection(properties.title, properties.enabled, properties.tags, properties.transform);
            }

            // The reverse entry gets the returned edits, the old timestamp, the same title and
            // flag and the inverse transform, so replaying it moves the selection back. An empty
            // edit list pushes nothing.
            if (undoItems.size() > 0) {
                PageProperties undoProps = new PageProperties();
                undoProps.attachments = undoItems;
                undoProps.timestamp = version;
                undoProps.title = properties.title;
                undoProps.enabled = properties.enabled;
                if (properties.transform != null) {
                    // Matrix.invert leaves the target untouched when the transform cannot be
                    // inverted, so the reverse entry then carries the identity.
                    Matrix inverted = new Matrix();
                    properties.transform.invert(inverted);
                    undoProps.transform = inverted;
                }
                page.pushUpdate(undoProps);
            }
            page.refreshStrokes();
            invalidateAll();
        } finally {
            page.unlockWrite();
        }
    }

    public boolean handleHoverEvent(MotionEvent touchEvent) {
        return false;
    }

    @Override
    public boolean canScroll(boolean vertical) {
        return multiTouchHandler.shouldSuppressTouch(vertical);
    }

    /**
     * Mode 1 asks the erase dispatcher whether scaling is active, mode 2 returns the result of
     * commitShapeEdit, and every other mode reports false.
     */
    public boolean hasDrawingInProgress() {
        if (isErasing()) {
            return multiTouchHandler.isScaleActive();
        }
        if (isSelecting()) {
            return selectionTool.commitShapeEdit();
        }
        return false;
    }

    @Override
    public boolean isDrawing() {
        // Only in a scroll layout: true while the gesture tracker is active, the erase dispatcher
        // is panning or an animation runs.
        return isScrollLayout() && (gestureTracker.isActive() || multiTouchHandler.isPanning() || currentAnimation != null);
    }

    @Override
    public boolean isDirty() {
        // Dirty when a fresh selection exists, when the current page can redo, or when the erase
        // dispatcher claims the page; a null page is passed through to canHandlePage.
        if (selectionTool.isFresh()) {
            return true;
        }
        PageUpdater page = getCurrentPage();
        if (page != null && page.canRedo()) {
            return true;
        }
        return multiTouchHandler.canHandlePage(page);
    }

    WritingInputMode writingInputMode = WritingInputMode.WritingInputModeWriting;

    @Override
    public SelectionController getGestureDetector() {
        return selectionTool;
    }

    /**
     * Active page from the page manager; it may be null, so most callers check before use.
     */
    public PageUpdater getCurrentPage() {
        return pageLayout.getActivePage();
    }

    /**
     * Mode 1 reports the erase dispatcher's pointer count, mode 2 the selection's shape type, and
     * every other mode 0.
     */
    public int getSelectionCount() {
        if (isErasing()) {
            return multiTouchHandler.getPointerCount();
        }
        if (isSelecting()) {
            return selectionTool.getShapeType();
        }
        return 0;
    }

    /**
     * Under the page's write lock, swaps oldItem for newItem in the model. On success the change
     * is committed with 0 and strokes rebuilt; on failure the model's items are cleared and
     * nothing is committed. The result tells whether the swap happened.
     */
    public boolean tryReplaceItems(PageUpdater sourceUpdater, InkElement oldItem, InkElement newItem) {
        sourceUpdater.lockWrite();
        boolean rc;
        try {
            DocumentModel model = sourceUpdater.model;
            model.hasBackground();
            model.flush();
            if (!model.swapItems(oldItem, newItem)) {
                model.clearItems();
                rc = false;
            } else {
                sourceUpdater.commitUpdate(0L);
                sourceUpdater.refreshStrokes();
                rc = true;
            }
        } finally {
            sourceUpdater.unlockWrite();
        }
        return rc;
    }

    /**
     * Only PageProperties entries are applied; any other HistoryAction is ignored.
     */
    public void processUndoRedo(HistoryAction item) {
        if (item instanceof PageProperties) {
            processWritingUndoRedoItem2((PageProperties) item);
        }
    }

    PageView pageView;
    /**
     * Geometry passed to the constructor and returned by getPageState; it supplies notebookRect,
     * pageRect, viewHeight, inverseMatrix and hitTest.
     */
    protected PageLayout pageGeometry;

    /**
     * Called once near the end of the constructor with isAttached(); empty here, so subclasses can
     * add setup.
     */
    public void onSetup(boolean isAttached) {}

    @Override
    public boolean isAttached() {
        return inkView.isLocked();
    }

    @Override
    public boolean isPanning() {
        // Layout 1 only: true while scrollY is at or below getMaxScrollY, the most negative
        // allowed scroll.
        return isHorizontalLayout() && scrollY <= getMaxScrollY();
    }

    /**
     * Determine the maximum y scroll for the current page and notebook
     * @return max scroll y
     */
    int getMaxScrollY() {
        PageLayout pageState = getPageState();
        // Scroll values are negative offsets: with notebook height 1000, 3 pages and view height
        // 800, the limit is -(3000 - 800) = -2200.
        return -(pageState.notebookRect.height() * documentStore.getPageCount() - pageState.viewHeight);
    }

    public boolean isSelecting() {
        return currentMode == 2;
    }

    /**
     * Shape button: while selecting, switches the selection between its recognized shape and the
     * stroke as drawn.
     */
    public void toggleShapeMode() {
        if (isSelecting()) {
            selectionTool.toggleShape();
        }
    }

    /**
     * In layout 1, animates forward to the next stop and then runs onIdle; the result is false in
     * every case. Offset is the positive scroll distance and nextPage the next page boundary below
     * it. The page height must be nonzero, since offset is divided by it.
     */
    @Override
    public boolean postIdle(Runnable onIdle) {
        if (isErasing()) {
            refreshLayout();
        }
        PageLayout pane = getPageState();
        int pageHeight = pane.notebookRect.height();
        int paneHeight = pane.viewHeight;
        if (isHorizontalLayout()) {
            int offset = -scrollY;
            // Example: page height 1000, view 600, scrollY -100 gives offset 100, nextPage 1000
            // and gap 900.
            int nextPage = (offset / pageHeight + 1) * pageHeight;
            int gap = nextPage - offset;
            // When the view is shorter than a page and the gap is exactly 20 or at least the view
            // height, it scrolls by one view height; otherwise it goes to the boundary. The cap
            // keeps the last page's end at the view bottom. Example: gap 900 ≥ 600 gives 700; with
            // 3 pages the cap 2400 leaves 700.
            int target = Math.min(gap >= 20 && paneHeight < pageHeight && (gap <= 20 || gap >= paneHeight) ? offset + paneHeight : nextPage,
                    documentStore.getPageCount() * pageHeight - paneHeight);
            int currentY = scrollY;
            // Already at or past the target: no animation starts.
            if (target <= -currentY) {
                return false;
            }
            // 500 ms per view height of travel: moving from 100 to 700 with view 600 takes 500 ms.
            int duration = Math.abs(currentY + target) * 500 / paneHeight;
            new ScrollPositionAnimation(scrollX, scrollY, scrollX, -target, duration, onIdle);
        }
        return false;
    }

    /**
     * Animates back in layout 1 and returns true; other layouts return false without moving.
     */
    @Override
    public boolean post(Runnable onIdle) {
        if (isErasing()) {
            refreshLayout();
        }
        PageLayout pane = getPageState();
        int pageHeight = pane.notebookRect.height();
        int paneHeight = pane.viewHeight;
        if (isHorizontalLayout()) {
            int currentY = scrollY;
            int offset = -currentY;
            int pageIndex = offset / pageHeight;
            int target = pageIndex * pageHeight;
            int excess = offset - target;
            // A view at least as tall as a page goes to the start of the current page, or to the
            // previous page's start when less than 20 past the boundary.
            if (paneHeight >= pageHeight) {
                if (excess < 20) {
                    target -= pageHeight;
                }
            } else {
                // A shorter view steps back one view height if that stays in the same page.
                // Example: page 1000, view 600, offset 1700 goes to 1100; offset 1300 crosses into
                // page 0, so with excess 300 it goes to 1000. Within 20 of the boundary it goes
                // one view height before it.
                int previous = offset - paneHeight;
                if (previous / pageHeight == pageIndex) {
                    target = previous;
                } else if (excess <= 20) {
                    target -= paneHeight;
                }
            }
            int duration = Math.abs(currentY + target) * 500 / paneHeight;
            new ScrollPositionAnimation(scrollX, scrollY, scrollX, -target, duration, onIdle);
            return true;
        }
        return false;
    }

    /**
     * Moves by relativePageNumber pages through the host's getPageAt. One page step is taken at
     * once in the direction of the sign. A zero count or a refused step returns false, and so does
     * a one-page move after moving.
     */
    @Override
    public boolean goToPage(int relativePageNumber, boolean allowOverscroll) {
        if (isErasing()) {
            refreshLayout();
        }
        if (relativePageNumber == 0) {
            return false;
        }
        if (inkView.getPageAt(relativePageNumber > 0 ? 1 : -1, allowOverscroll) == 0) {
            return false;
        }
        int remaining = Math.abs(relativePageNumber) - 1;
        if (remaining == 0) {
            return false;
        }
        // Example: 3 pages with view height 800 leaves 2, and 2 * 500 / 800 = 1 ms is under 20, so
        // getPageAt gets the whole count at once; an animation needs at least 32 remaining pages
        // at that height.
        int duration = remaining * 500 / getPageState().viewHeight;
        if (duration < 20) {
            inkView.getPageAt(relativePageNumber, allowOverscroll);
            return true;
        }
        new EdgeScrollAnimation(0, relativePageNumber, allowOverscroll, duration, false, null);
        return true;
    }

    @Override
    public void refreshLayout() {
        // Flushes the erase dispatcher: it is queried for zoom and its pending strokes are
        // flushed. Most scroll, zoom and key actions call this first in mode 1.
        multiTouchHandler.isZoomActive();
        multiTouchHandler.flushStrokes();
    }

    @Override
    public void scrollTo(int horz, int vert) {
        // A negative value on either axis returns without change; otherwise the values are stored
        // as the viewport size and used as the scroll target.
        if (horz < 0 || vert < 0) {
            return;
        }
        viewportWidth = horz;
        viewportHeight = vert;
        scrollTo2(horz, vert);
    }

    @Override
    public void onPageChanged(long pageId, int reason) {
        // Reasons 2 and 3 re-select the current page, 5 rebuilds all per-page state through
        // initPageState, 6 resets the page manager, and others are ignored.
        switch (reason) {
            case 2:
            case 3:
                if (pageLayout != null) {
                    pageLayout.resetCurrentPage2(documentId);
                }
                break;
            case 5:
                initPageState();
                break;
            case 6:
                if (pageLayout != null) {
                    pageLayout.reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void layoutPages(List<PageUpdater> visiblePages, Point viewport, Point offset) {
        pageLayout.copyLayout(visiblePages, viewport, offset);
    }

    public void applyPanAt(float x, float y, boolean convertCoord) {
        // With convertCoord the point is mapped from view to page space in pointBuffer; without
        // page geometry the hover point is dropped.
        if (convertCoord) {
            pointBuffer[0] = x;
            pointBuffer[1] = y;
            if (!mapPointsToPage(null, pointBuffer)) {
                return;
            }
            x = pointBuffer[0];
            y = pointBuffer[1];
        }
        strokeRenderer.addHoverPoint(x, y);
    }

    /**
     * Scratch arrays reused across calls: pointBuffer uses its first two slots for one point,
     * rectBuffer holds two corners mapped as points, matrixValues the nine Matrix values, and
     * screenLocation the view's screen origin. Each holds values only within one call.
     */
    protected float[] pointBuffer = new float[9];
    protected float[] rectBuffer = new float[4];
    protected float[] matrixValues = new float[9];
    protected int[] screenLocation = new int[2];

    /**
     * Maps the point like applyPanAt, then feeds a pressure sample to the stroke renderer and
     * invalidates the render view.
     */
    public void zoomAt(float x, float y, double pressure, boolean convertCoord) {
        if (convertCoord) {
            pointBuffer[0] = x;
            pointBuffer[1] = y;
            if (!mapPointsToPage(null, pointBuffer)) {
                return;
            }
            x = pointBuffer[0];
            y = pointBuffer[1];
        }
        strokeRenderer.addSample(x, y, pressure);
        invalidateCanvas();
    }

    /**
     * Hit-tests strokes near a view point on the given page, only when the model exists and
     * isLoaded() returns false. The point is mapped to page space and a square of half-size
     * smallStrokeSize, scaled by the page matrix, is searched. Example: a tolerance of 6 around
     * (100,50) searches 94..106 by 44..56.
     */
    public boolean selectItemsUnderPoint2(PageUpdater page, int x, int y, boolean isLargeStroke) {
        if (page != null) {
            DocumentModel model = page.model;
            if (model != null && !model.isLoaded()) {
                float[] pt = {x, y};
                mapPointsToPage(page, pt);
                if (debugEnabled) {
                    TagLogger.verbose(String.format("============= selectItemsUnderPoint():  check for pt={%.1f,%.1f}", pt[0], pt[1]));
                }
                float tolerance = getPageMatrix(page).mapRadius(config.smallStrokeSize);
                PURectF searchRect = new PURectF(pt[0] - tolerance, pt[1] - tolerance, pt[0] + tolerance, pt[1] + tolerance);
                List<Stroke> results = page.model.findStrokes(searchRect, false);
                if (results != null && results.size() > 0) {
                    Stroke result = results.get(0);
                    new PURectF(result.getBounds()).union(result.getBounds());
                    // Any hit selects the whole result list, not just the first stroke.
                    selectionTool.selectElements(results, isLargeStroke);
                    if (debugEnabled) {
                        TagLogger.verbose("============= selectItemsUnderPoint(): STROKE FOUND 2");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only when the host is dirty and the renderer is a PageCanvasRenderView. A supported
     * device toggles shared-buffer mode, shows a toast and closes the control with ReasonTest so
     * it takes effect on reentry; other devices only get a toast. True whenever the first check
     * passes.
     */
    private boolean toggleSharedBufferMode() {
        if (inkView.isDirty() && renderView instanceof PageCanvasRenderView) {
            if (SharedBufferSupport.isSupported(context)) {
                boolean toggled = ((PageCanvasRenderView) renderView).toggleSharedBufferMode();
                String toastText = (toggled ? "SharedBufferMode is ON " : "SharedBufferMode is OFF") + "\n Please reenter handriting to make it effective";
                Toast toast = Toast.makeText(pageView.getContext(), toastText, Toast.LENGTH_SHORT);
                toast.show();
                View view = toast.getView();
                if (view != null) {
                    view.bringToFront();
                }
                reportReason(InkControlListener.CloseReason.ReasonTest);
            } else {
                Toast.makeText(pageView.getContext(), "SharedBufferMode is not supported by device", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Pans the zoom matrix by a pixel offset, keeps the inverse in step, and lets
     * adjustZoomedLayout pull the content back to cover the view with a full redraw.
     */
    private void translateView(int dx, int dy) {
        if (isErasing()) {
            refreshLayout();
        }
        viewMatrix.postTranslate(dx, dy);
        viewMatrix.invert(inverseViewMatrix);
        adjustZoomedLayout(false, true);
    }

    /**
     * Same guard as toggleSharedBufferMode; it flips live-stroke rendering between the surface and
     * onDraw() and announces the new state.
     */
    private boolean showLiveStrokesToast() {
        if (inkView.isDirty()) {
            InkRenderer view = renderView;
            if (view instanceof PageCanvasRenderView) {
                boolean isOnSurface = ((PageCanvasRenderView) view).toggleLiveStrokesRendering();
                String text = isOnSurface ? "Live Strokes rendering on surface" : "Live Strokes rendering at onDraw()";
                Toast toast = Toast.makeText(pageView.getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
                View toastView = toast.getView();
                if (toastView != null) {
                    toastView.bringToFront();
                }
                return true;
            }
        }
        return false;
    }

    public void finishGesture() {
        zoomHandler.endScale();
        invalidateAll();
    }

    public void cancelZoomGesture() {
        zoomHandler.cancelScale();
    }

    /**
     * Idle notice queued by scheduleUpdate; cancelScheduledUpdate removes it on the next touch
     * down.
     */
    Runnable pendingRunnable = null;

    @Override
    public int getPageCount() {
        return pageLayout.getPageCount();
    }

    /** Notifies the host that touch input went idle, after a short delay */
    void scheduleUpdate() {
        Runnable idleRunnable = new Runnable() {
            @Override
            public void run() {
                inkView.clearSelection();
            }
        };
        // Removing the previous runnable first keeps one idle notice queued, so a burst of
        // gestures fires it once, 500 ms after the last.
        handler.removeCallbacks(pendingRunnable);
        handler.postDelayed(idleRunnable, 500L);
        pendingRunnable = idleRunnable;
    }

    /**
     * Called on ACTION_DOWN: it drops the pending idle notice and calls the host's redo.
     */
    void cancelScheduledUpdate() {
        Runnable pending = pendingRunnable;
        pendingRunnable = null;
        inkView.redo();
        handler.removeCallbacks(pending);
    }

    public void cancelSelectionIfIdle() {
        // The selection controller is reset only when it holds no selection.
        if (!isScrolling()) {
            selectionTool.reset();
        }
    }

    /**
     * View or content changes repost the page view. Stroke changes rebuild the current page's
     * strokes, which needs an active page, and redraw everything. Otherwise a content change, or a
     * selection change with a live selection, takes the lighter refreshPage; && binds tighter than
     * ||.
     */
    public void onModelChanged(boolean contentChanged, boolean viewChanged, boolean selectionChanged, boolean strokesChanged) {
        if (viewChanged || contentChanged) {
            postRedraw();
        }
        if (strokesChanged) {
            getCurrentPage().refreshStrokes();
            invalidateAll();
        } else if (contentChanged || selectionChanged && isScrolling()) {
            refreshPage(false);
        }
    }

    public float getScaleFactor() {
        // Notebook scale divided by 2000; a scale of 4000 gives 2.0 and doubles every tool size.
        return documentStore.findNotebook(documentId).getScale() / 2000.0F;
    }

    /**
     * Picks a base size by settings.step, with index 3 for any step above 2 or below 0, and
     * multiplies by the scale factor. Example: step 2 with scale 3000 gives 14 * 1.5 = 21.
     */
    public float getToolSize(PageRange settings) {
        float scaleFactor = getScaleFactor();
        float toolSize;
        switch (settings.step) {
            case 0:
                toolSize = toolSizes[0];
                break;
            case 1:
                toolSize = toolSizes[1];
                break;
            case 2:
                toolSize = toolSizes[2];
                break;
            default:
                toolSize = toolSizes[3];
                break;
        }
        return toolSize * scaleFactor;
    }

    /**
     * Reused by drawSelectionPath, which overwrites all four entries before building each dash
     * effect.
     */
    float[] dashIntervals = {10.0F, 5.0F, 5.0F, 5.0F};

    public float[] toolSizes = {7.0F, 10.0F, 14.0F, 10.0F};

    /**
     * Handles the end of a tracker transform. Mode 2 is static at velocity 0.2 or less and tells
     * the host zoom in or out by scaleRatio; mode 3 is static below twice smallStrokeSize and gets
     * 1000 ms of inertia; other modes are static. Static gestures snap at once; moving ones start
     * an inertia animation that snaps afterwards only when resetBeforeConcat is set.
     */
    public boolean handleTransform(TouchTransformBase gesture, Matrix matrix, boolean resetBeforeConcat) {
        int transformMode = gesture.lastMode;
        int duration = 400;
        boolean isStatic;
        if (transformMode == 2) {
            isStatic = !(Math.abs(gesture.velocity) > 0.2F);
            if (gesture.scaleRatio > 1.0F) {
                inkView.setGestureMode(InkControlHost.GestureMode.ZoomIn);
            } else {
                inkView.setGestureMode(InkControlHost.GestureMode.ZoomOut);
            }
        } else if (transformMode == 3) {
            isStatic = !(Math.abs(gesture.velocity) > config.smallStrokeSize * 2);
            duration = 1000;
            inkView.setGestureMode(InkControlHost.GestureMode.Pan);
        } else {
            isStatic = true;
        }

        // The idle notice is rescheduled for every finished transform, with or without inertia.
        scheduleUpdate();
        if (isStatic) {
            adjustZoomedLayout(false, gesture.isScaling);
            return true;
        }
        Runnable onEnd = null;
        if (resetBeforeConcat) {
            onEnd = new Runnable() {
                @Override
                public void run() {
                    adjustZoomedLayout(false, gesture.isScaling);
                }
            };
        }
        new ZoomPanInertiaAnimation(gesture, matrix, duration, onEnd);
        return true;
    }

    /**
     * With smoothing on, the view point is first unzoomed through inverseViewMatrix before the
     * page manager chooses the active page; with smoothing off the raw coordinates are used.
     */
    public void setPointerPosition(float scaledX, float scaledY) {
        if (config.smoothing) {
            pointBuffer[0] = scaledX;
            pointBuffer[1] = scaledY;
            inverseViewMatrix.mapPoints(pointBuffer);
            pageLayout.getPageForTouch((int) pointBuffer[0], (int) pointBuffer[1]);
            pageLayout.setActivePageForTouch2((int) pointBuffer[0], (int) pointBuffer[1]);
        } else {
            pageLayout.setActivePageForTouch2((int) scaledX, (int) scaledY);
        }
    }

    /**
     * Inverse of getPageMatrix, mapping page space back to view space; a missing page geometry
     * makes getPageMatrix return null and this throw.
     */
    public final Matrix computeInverseMatrix(PageUpdater pageUpdater) {
        Matrix m = new Matrix();
        getPageMatrix(pageUpdater).invert(m);
        return m;
    }

    /**
     * Builds the view-to-page transform as a new matrix each call. Pre-operations act first on
     * points, so a view point is unzoomed (with smoothing), shifted by the negative page offset
     * (with a page), then mapped by the layout's inverseMatrix. Returns null without page
     * geometry.
     */
    public final Matrix getPageMatrix(PageUpdater page) {
        PageLayout pageState = getPageState();
        if (pageState != null) {
            Matrix trans = new Matrix(pageState.inverseMatrix);
            if (page != null) {
                Point pt = new Point();
                pageLayout.getPageOffset(page, pt);
                trans.preTranslate(-pt.x, -pt.y);
            }
            if (config.smoothing) {
                trans.preConcat(inverseViewMatrix);
            }
            return trans;
        }
        return null;
    }

    /**
     * Bound to the Looper of the thread that builds the controller; scheduleUpdate and
     * setInteractive post delayed work on it.
     */
    Handler handler = new Handler();

    /**
     * Redoes layout after a view change: updates the page view, snaps the zoom back to fill,
     * reapplies the stored zoom as a scroll position, and lays out pages directly only when
     * setZoom did not move.
     */
    @Override
    public void relayout(View view) {
        if (pageView != null) {
            pageView.updateLayout();
            pageView.postInvalidate();
        }
        adjustZoomedLayout(true, false);
        if (!setZoom(zoom)) {
            pageLayout.layoutPages();
        }
        requestRedraw();
    }

    public void resetMatrix(Matrix m) {
        m.reset();
    }

    @Override
    public long getLastTouchTime() {
        // Returns documentId, the notebook id read in initPageState.
        return documentId;
    }

    /**
     * Selection outline sizes in screen pixels; the constructor replaces these defaults with
     * dimension resources, and drawSelectionPath converts them into path space.
     */
    float steadyLineWidth = 4.0F;
    float dragLineWidth = 1.0F;
    float dashSize = 10.0F;
    /**
     * Scratch matrices for drawSelectionPath: the path-to-screen transform and its inverse.
     */
    Matrix pathMatrix = new Matrix();
    Matrix pathInverse = new Matrix();
    /**
     * Dispatcher that takes every touch in mode 1 and answers the scroll-suppression, pan, scale
     * and erase queries.
     */
    TouchDispatcher multiTouchHandler;

    /**
     * Draws the selection path in gray when it is not empty and either no selection is held or the
     * selection is in path mode. Widths are converted with mapRadius through the inverse of the
     * canvas and selection transforms, so the line keeps its screen thickness at any zoom.
     * Example: at canvas scale 2 the steady width of 4 px becomes 2 in path space.
     */
    public void drawSelectionPath(Canvas canvas, Matrix onto) {
        if (!selectionTool.strokePath.isEmpty() && (!isScrolling() || selectionTool.isPathMode())) {
            // Matrix.set(null) resets to identity, matching the skipped concat below when onto is
            // null.
            pathMatrix.set(onto);
            pathMatrix.preConcat(selectionTool.getScreenMatrix());
            pathMatrix.invert(pathInverse);
            float lineWidth = pathInverse.mapRadius(selectionTool.isInteracting() ? dragLineWidth : steadyLineWidth);
            if (isScrolling()) {
                // Held selections get a dash of dashSize on screen followed by gaps of half that
                // length.
                float dash = pathInverse.mapRadius(dashSize);
                float gap = dash / 2.0F;
                dashIntervals[0] = dash;
                dashIntervals[3] = gap;
                dashIntervals[2] = gap;
                dashIntervals[1] = gap;
                DashPathEffect dashEffect = new DashPathEffect(dashIntervals, 0.0F);
                lineWidth += 0.1F;
                strokePaint.setPathEffect(dashEffect);
            } else {
                strokePaint.setPathEffect(null);
            }
            strokePaint.setColor(Color.GRAY);
            strokePaint.setStrokeWidth(lineWidth);
            // save and restore keep the concatenated transforms from affecting later drawing on
            // this canvas.
            canvas.save();
            if (onto != null) {
                canvas.concat(onto);
            }
            canvas.concat(selectionTool.getScreenMatrix());
            canvas.drawPath(selectionTool.strokePath, strokePaint);
            canvas.restore();
        }
    }

    /**
     * Round-capped gray stroke paint set up in the constructor; drawSelectionPath changes its
     * width and dash effect on each call.
     */
    Paint strokePaint = new Paint();
    Paint textPaint = new TextPaint();

    public void requestRedraw() {
        renderView.requestRender();
    }

    void postRedraw() {
        pageView.postInvalidate();
    }

    /**
     * Requests a render and a page-view invalidation; immediate adds one more postInvalidate.
     */
    void refreshPage(boolean immediate) {
        requestRedraw();
        pageView.postInvalidate();
        if (immediate) {
            postRedraw();
        }
    }

    public void resetRenderer() {
        strokeRenderer.reset();
        invalidateCanvas();
    }

    @Override
    public void setFastMode(boolean turnOn) {
        // Flushes the erase dispatcher and drops any selection before switching the update mode of
        // every page.
        refreshLayout();
        if (selectionTool.hasSelection()) {
            selectionTool.reset();
        }
        pageLayout.updateAllPages(turnOn);
    }

    public PageRange getPenSettings() {
        return penSettings;
    }

    public void invalidateAll() {
        // The empty PURectF still reaches the current page as a dirty mark, unlike
        // refreshRect(null), which skips it.
        refreshRect(new PURectF());
    }

    public void enableNormalRendering() {
        // The mode value goes straight to the renderer and is followed by a render request.
        renderView.setRenderMode(1);
        requestRedraw();
    }

    public void enableFastRendering() {
        renderView.setRenderMode(0);
        requestRedraw();
    }

    /**
     * Animated inertial pan / zoom
     */
    class ZoomPanInertiaAnimation extends ProgressAnimation {
        /**
         * Progress at the previous frame; pan uses the difference to turn velocity into a
         * per-frame distance, and onAnimationEnd checks that it reached 1 before running onEnd.
         */
        float lastInterpolated = 0.0F;
        private TouchTransformBase gesture;
        private int transMode;
        private Runnable onEnd;
        Matrix matrix;
        /**
         * Start and end of the animated value: the scale ratio toward 1 in mode 2, pan velocity
         * per second toward 0 in mode 3, rotation per second toward 0 in mode 6.
         */
        private float fromX;
        private float toX;
        private float fromY;
        private float toY;

        /**
         * Registers itself as currentAnimation and starts on the render view, which must be a
         * View. Its values are seeded from the gesture's last mode, and unknown modes animate
         * nothing.
         */
        public ZoomPanInertiaAnimation(TouchTransformBase gesture, Matrix matrix, long duration, Runnable onFinish) {
            super(1, duration);
            this.gesture = gesture;
            currentAnimation = this;
            transMode = gesture.lastMode;
            onEnd = onFinish;
            this.matrix = matrix;
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== ZoomPanInertiaAnimation: init _trans_mode=%d", transMode));
            }
            switch (transMode) {
                case 2:
                    setInterpolator(new DecelerateInterpolator());
                    fromX = gesture.scaleRatio;
                    if (debugEnabled) {
                        TagLogger.verbose(String.format("=========== ZoomPanInertiaAnimation: _startX=%f", fromX));
                    }
                    toX = 1.0F;
                    break;
                case 3:
                    setInterpolator(new LinearInterpolator());
                    PointF translation = gesture.translationAccum;
                    long eventDelta = gesture.eventDelta;
                    // Velocity per second from the accumulated translation over the event interval
                    // in ms: 30 px over 15 ms gives 2000 px/s.
                    fromX = translation.x * 1000.0F / eventDelta;
                    fromY = translation.y * 1000.0F / eventDelta;
                    toX = 0.0F;
                    toY = 0.0F;
                    break;
                case 6:
                    fromX = gesture.rotationDelta * 1000.0F / gesture.eventDelta;
                    toX = 0.0F;
                    break;
                default:
                    break;
            }
            ((View) renderView).startAnimation(this);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }

        /**
         * Each frame writes the interpolated value back into the gesture and reapplies it through
         * adjustZoomDuringTransform without the finger-lift slack. In mode 2 the ratio multiplies
         * the current matrix every frame, so the zoom keeps growing by a shrinking factor until
         * the ratio reaches 1.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float interpolatedX = fromX + (toX - fromX) * interpolatedTime;
            float interpolatedY = fromY + (toY - fromY) * interpolatedTime;
            boolean doAdjust = true;
            switch (transMode) {
                case 2:
                    gesture.scaleRatio = interpolatedX;
                    break;
                case 3:
                    // velocity times the time elapsed since the previous frame
                    PointF translation = gesture.translationAccum;
                    // Example: 2000 px/s with progress 0.10 to 0.12 gives 2000 * 0.88 * 0.02 ≈ 35
                    // px this frame; with the 1000 ms pan duration one progress unit equals one
                    // second.
                    translation.x = interpolatedX * (interpolatedTime - lastInterpolated);
                    translation.y = interpolatedY * (interpolatedTime - lastInterpolated);
                    break;
                case 6:
                    gesture.rotationDelta = interpolatedX;
                    break;
                default:
                    doAdjust = false;
                    break;
            }
            if (doAdjust) {
                adjustZoomDuringTransform(gesture, matrix, false);
            }
            // Stored after applying, so the next frame's delta starts from here.
            lastInterpolated = interpolatedTime;
        }

        /**
         * Clears currentAnimation in any case, but posts onEnd 10 ms later only when the last
         * frame reached full progress; an animation that stopped short drops it.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            currentAnimation = null;
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== onAnimationEnd: _lastInterpolatedTime=%f", lastInterpolated));
            }
            if (lastInterpolated >= 1.0F) {
                Runnable onFinish = onEnd;
                if (onFinish != null) {
                    onEnd = null;
                    pageView.postDelayed(onFinish, 10L);
                }
            }
        }
    }

    public void onNotebookRefreshed() {}

    void invalidateCanvas() {
        renderView.onRegionInvalidated(null);
    }

    public void invalidateRenderRect(PURectF rect) {
        renderView.onRegionInvalidated(rect);
    }

    /**
     * Runs adjustZoomedLayout later from the page view's message queue instead of within the
     * current call.
     */
    public void postZoomAdjust(boolean zoomAdjust, boolean event) {
        pageView.post(new Runnable() {
            @Override
            public void run() {
                adjustZoomedLayout(zoomAdjust, event);
            }
        });
    }

    /**
     * Entry point for render-view touches, returning whether the event was used. While an
     * animation runs, only ACTION_DOWN during an inertia animation gets through, cancelling it.
     * Mode 1 sends everything to the erase dispatcher; then the active tracker, then a held
     * selection, then the tap and gesture checks below. Whatever remains goes to touchHandler.
     */
    public boolean proceedTouchEvent(View view, MotionEvent touchEvent) {
        if (currentAnimation != null) {
            // only a new touch may interrupt an inertia animation
            if ((touchEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN
                    || !(currentAnimation instanceof ZoomPanInertiaAnimation)) {
                return false;
            }
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== proceedTouchEvent: before clearAnimation"));
            }
            ((View) renderView).clearAnimation();
            currentAnimation = null;
        }

        // Masking strips the pointer index bits, so pointer down and up of any finger compare
        // equal.
        int eventType = touchEvent.getAction() & MotionEvent.ACTION_MASK;
        // Down cancels the pending idle notice and up schedules a new one, before any handler sees
        // the event.
        if (eventType == MotionEvent.ACTION_DOWN) {
            cancelScheduledUpdate();
        } else if (eventType == MotionEvent.ACTION_UP) {
            scheduleUpdate();
        }

        if (isErasing()) {
            return multiTouchHandler.onTouchEvent(touchEvent);
        }
        if (gestureTracker.isActive()) {
            // A zero result ends the tracker gesture: the final transform is posted for inertia
            // handling and the event is not consumed; otherwise the live transform is applied and
            // consumed.
            if (gestureTracker.onTouchEvent(touchEvent, touchMatrix) == 0) {
                applyTouchTransform(touchMatrix, true);
                return false;
            }
            applyTouchTransform(touchMatrix, false);
            return true;
        }
        // A held selection that handles the event claims it before touchHandler, which only gets
        // begin called.
        if (isScrolling() && selectionTool.onTouch(view, touchEvent)) {
            touchHandler.begin();
            return true;
        }
        switch (eventType) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = touchEvent.getX();
                lastTouchY = touchEvent.getY();
                downTime = touchEvent.getEventTime();
                moveDistance = 0.0;
                activePointerId = touchEvent.getPointerId(touchEvent.getActionIndex());

                // An edge tap starts a one-finger tracker gesture (mode 1) instead of drawing. In
                // layout 1 it is an x outside pageRect's span after removing the manager origin;
                // in layout 2 a y that hitTest places above or below the page; other layouts
                // never.
                boolean edgeTap;
                if (isHorizontalLayout()) {
                    float offsetX = touchEvent.getX() - pageLayout.origin.x;
                    Rect pageRect = getPageState().pageRect;
                    edgeTap = offsetX <= pageRect.left || offsetX >= pageRect.right;
                } else if (!isVerticalLayout()) {
                    edgeTap = false;
                } else {
                    float offsetY = touchEvent.getY() - pageLayout.origin.y;
                    PageLayout.PointArea pointArea = getPageState().hitTest(0, (int) offsetY);
                    edgeTap = pointArea == PageLayout.PointArea.ptOverOutUp || pointArea == PageLayout.PointArea.ptOverOutDown;
                }
                if (edgeTap) {
                    touchMatrix.reset();
                    saveScrollPosition();
                    // When the tracker accepts, it owns the sequence: touchHandler gets begin and
                    // the fresh identity transform is applied at once.
                    if (gestureTracker.beginTouch(touchEvent, 1, touchMatrix, true)) {
                        touchHandler.begin();
                        applyTouchTransform(touchMatrix, false);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // downTime 0 means the sequence was already claimed or ended, so its later events
                // are consumed here.
                if (downTime == 0L) {
                    return true;
                }
                long previousEventTime = lastEventTime;
                lastEventTime = touchEvent.getEventTime();
                // A tap is an up more than 1000 ms after the previous up with total movement under
                // twice smallStrokeSize. Example: previous up at 5000 ms, this one at 6200 ms, 8
                // px moved with smallStrokeSize 6 gives a tap check at the last position.
                if (lastEventTime - previousEventTime > 1000L && moveDistance < config.smallStrokeSize * 2
                        && handleTapAt((int) lastTouchX, (int) lastTouchY, true)) {
                    touchHandler.begin();
                    downTime = 0L;
                    return true;
                }
                downTime = 0L;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves after the sequence ended, or whose pointer at index 0 is not the tracked
                // one, are consumed without handling.
                if (downTime == 0L || touchEvent.getPointerId(0) != activePointerId) {
                    return true;
                }
                float x = touchEvent.getX();
                float y = touchEvent.getY();
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                // Path length accumulates per move, so a back-and-forth wiggle counts even if it
                // ends at the start.
                moveDistance += Math.sqrt(dx * dx + dy * dy);
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                touchHandler.begin();
                downTime = 0L;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchEvent.getX();
                touchEvent.getY();
                // A second finger starts a two-finger tracker gesture (mode 6) only within 500 ms
                // of the first down and before the first finger moved twice smallStrokeSize; later
                // ones are consumed without reaching touchHandler.
                if (touchEvent.getEventTime() - downTime > 500L || moveDistance > config.smallStrokeSize * 2) {
                    return true;
                }
                touchMatrix.reset();
                saveScrollPosition();
                if (gestureTracker.beginTouch(touchEvent, 6, touchMatrix, true)) {
                    touchHandler.begin();
                    applyTouchTransform(touchMatrix, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the tracked pointer ends tap tracking; other lifts are consumed here.
                if (touchEvent.getPointerId(touchEvent.getActionIndex()) != activePointerId) {
                    return true;
                }
                downTime = 0L;
                break;
            default:
                break;
        }
        return touchHandler.onTouch(view, touchEvent);
    }

    /**
     * finish posts the end-of-gesture handling with snapping enabled; otherwise the live matrix is
     * applied with the finger-lift slack. Both request a render without a dirty mark.
     */
    private void applyTouchTransform(Matrix matrix, boolean finish) {
        if (finish) {
            postTransformation(gestureTracker, matrix, true);
        } else {
            adjustZoomDuringTransform(gestureTracker, matrix, true);
        }
        refreshRect(null);
    }

    /**
     * Runs handleTransform later on the page view's queue, after the current touch event has
     * returned.
     */
    public void postTransformation(TouchTransformBase gesture, Matrix matrix, boolean resetBeforeConcat) {
        pageView.post(new Runnable() {
            @Override
            public void run() {
                handleTransform(gesture, matrix, resetBeforeConcat);
            }
        });
    }

    /**
     * Posts the control refresh and the content-change notice to the page view's queue, keeping
     * their order.
     */
    public void postPageContentChanged(int changeType, PURectF rect, PUPointF point) {
        pageView.post(new Runnable() {
            @Override
            public void run() {
                refreshViews();
                pageView.onPageContentChanged(changeType, rect, point);
            }
        });
    }

    private void saveScrollPosition() {
        savedScrollX = scrollX;
        savedScrollY = scrollY;
    }

    /**
     * Layout-to-screen zoom and pan transform used when config.smoothing is on; every writer here
     * recomputes inverseViewMatrix right after changing it.
     */
    public Matrix viewMatrix = new Matrix();
    public Matrix inverseViewMatrix = new Matrix();

    /**
     * Scales around the view center: move the center to the origin, scale, move back, then let
     * adjustZoomedLayout clamp. The plus and minus keys use 1.1 and 0.9.
     */
    private void zoomBy(float targetFactor) {
        if (isErasing()) {
            refreshLayout();
        }
        float w = ((View) inkView).getWidth();
        float h = ((View) inkView).getHeight();
        viewMatrix.postTranslate(-w / 2.0F, -h / 2.0F);
        viewMatrix.postScale(targetFactor, targetFactor);
        viewMatrix.postTranslate(w / 2.0F, h / 2.0F);
        viewMatrix.invert(inverseViewMatrix);
        adjustZoomedLayout(false, true);
    }

    /**
     * Snaps the zoom matrix to its allowed range when smoothing is on. resetToFill, or a scale
     * under 1.01, returns to identity; above config.zoomScale it shrinks around the view center to
     * exactly zoomScale; otherwise it shifts the content to cover the whole view. forceRefresh
     * redraws everything instead of only requesting a render.
     */
    public void adjustZoomedLayout(boolean resetToFill, boolean forceRefresh) {
        if (!config.smoothing) {
            return;
        }
        Matrix tx = new Matrix(viewMatrix);
        tx.getValues(matrixValues);
        float scale = matrixValues[0];
        // The x scale stands for the zoom; 1.005 is within 0.01 of 1, so it snaps to identity.
        if (resetToFill || scale - 1.0F < 0.01F) {
            // reset zoom to fill
            tx.reset();
        } else if (scale > config.zoomScale) {
            // clamp to the maximum zoom around the view center
            pointBuffer[0] = ((View) inkView).getWidth() / 2;
            pointBuffer[1] = ((View) inkView).getHeight() / 2;
            tx.postTranslate(-pointBuffer[0], -pointBuffer[1]);
            float maxScale = config.zoomScale;
            tx.postScale(maxScale / scale, maxScale / scale);
            tx.postTranslate(pointBuffer[0], pointBuffer[1]);
        } else {
            // Example: width 1000 at scale 2 shifted by +50 maps the left edge to 50, so the
            // content moves left by 50; the right edge at 2050 stays past the width.
            float width = ((View) inkView).getWidth();
            float height = ((View) inkView).getHeight();
            rectBuffer[0] = 0.0F;
            rectBuffer[1] = 0.0F;
            rectBuffer[2] = width;
            rectBuffer[3] = height;
            tx.mapPoints(rectBuffer);

            // keep the zoomed content covering the view
            if (rectBuffer[0] > 0.0F) {
                tx.postTranslate(-rectBuffer[0], 0.0F);
            } else if (rectBuffer[2] < width) {
                tx.postTranslate(width - rectBuffer[2], 0.0F);
            }

            if (rectBuffer[1] > 0.0F) {
                tx.postTranslate(0.0F, -rectBuffer[1]);
            } else if (rectBuffer[3] < height) {
                tx.postTranslate(0.0F, height - rectBuffer[3]);
            }
        }

        viewMatrix.set(tx);
        viewMatrix.invert(inverseViewMatrix);
        if (forceRefresh) {
            invalidateAll();
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== adjustZoomedLayout: renderEntirePage();"));
            }
        } else {
            requestRedraw();
        }
    }

    /**
     * Applies a live scale (mode 2) or pan (mode 3) from the gesture to the zoom matrix, keeps the
     * view covered, and scrolls the ink control vertically when zoomed content overhangs an edge.
     * fingerLift allows a range of 0.95 to 1.05 times zoomScale. Returns false when smoothing is
     * off, the mode is other, or the scale would not change.
     */
    public boolean adjustZoomDuringTransform(TouchTransformBase gesture, Matrix matrix, boolean fingerLift) {
        if (!config.smoothing) {
            return false;
        }
        int transMode = gesture.lastMode;
        if (transMode != 2 && transMode != 3) {
            return false;
        }

        // lower bound of the scale; becomes the resulting scale below
        float newScale = fingerLift ? 0.95F : 1.0F;
        float maxScale = config.zoomScale;
        if (fingerLift) {
            maxScale *= 1.05F;
        }
        Matrix trans = new Matrix(viewMatrix);
        trans.getValues(matrixValues);
        float scale = matrixValues[0];
        // A pan keeps the current scale and applies the accumulated translation as is.
        if (transMode != 2) {
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: translateDelta:{%f.%f}",
                        gesture.translationAccum.x, gesture.translationAccum.y));
            }
            trans.postTranslate(gesture.translationAccum.x, gesture.translationAccum.y);
            newScale = scale;
        } else {
            float adjusted = gesture.scaleRatio;
            if (adjusted == 1.0F) {
                return false;
            }
            trans.getValues(matrixValues);
            scale = matrixValues[0];
            float targetScale = adjusted * scale;
            // Falling to or below the floor resets the transform, and newScale stays at the floor.
            // Example: scale 1 pinched by 0.8 with fingerLift gives 0.8 ≤ 0.95, so the content is
            // shown centered at 0.95; without fingerLift identity is kept.
            if (targetScale <= newScale) {
                trans.reset();
            } else {
                // Example: scale 2, ratio 1.5 and zoomScale 2.5 without fingerLift give 3 > 2.5,
                // so the ratio becomes 1.25 and newScale 2.5.
                if (targetScale > maxScale) {
                    adjusted = maxScale / scale;
                    newScale = maxScale;
                } else {
                    newScale = targetScale;
                }
                // A ratio within 0.001 of 1 makes no visible change, so nothing is touched.
                if (Math.abs(adjusted - 1.0F) < 0.001F) {
                    return false;
                }
                ((View) inkView).getLocationOnScreen(screenLocation);
                // The pivot is in screen coordinates; subtracting the view's screen origin makes
                // it view-local.
                pointBuffer[0] = gesture.scalePivot.x - screenLocation[0];
                pointBuffer[1] = gesture.scalePivot.y - screenLocation[1];
                if (debugEnabled) {
                    TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: trans.postTranslate: scale=%f oldScale=%f newScale=%f",
                            adjusted, scale, newScale));
                }
                // anchor zoom at the gesture pivot
                trans.postTranslate(-pointBuffer[0], -pointBuffer[1]);
                trans.postScale(adjusted, adjusted);
                trans.postTranslate(pointBuffer[0], pointBuffer[1]);
            }
        }
        float width = ((View) inkView).getWidth();
        float height = ((View) inkView).getHeight();

        // zoom below 100%: keep centered
        if (newScale < 1.0F) {
            viewMatrix.reset();
            viewMatrix.postTranslate(-width / 2.0F, -height / 2.0F);
            viewMatrix.postScale(newScale, newScale);
            viewMatrix.postTranslate(width / 2.0F, height / 2.0F);
            viewMatrix.invert(inverseViewMatrix);
            requestRedraw();
            return true;
        }
        // allow oversize until finger lift
        if (scale != newScale && newScale > config.zoomScale) {
            // This rescales the current viewMatrix around the view center by newScale / scale, not
            // the pivot-based trans built above.
            viewMatrix.postTranslate(-width / 2.0F, -height / 2.0F);
            float ratio = newScale / scale;
            viewMatrix.postScale(ratio, ratio);
            viewMatrix.postTranslate(width / 2.0F, height / 2.0F);
            viewMatrix.invert(inverseViewMatrix);
            requestRedraw();
            return true;
        }

        // Maps the view rectangle through the new transform to find uncovered gaps at the edges.
        rectBuffer[0] = 0.0F;
        rectBuffer[1] = 0.0F;
        rectBuffer[2] = width;
        rectBuffer[3] = height;
        trans.mapPoints(rectBuffer);
        if (debugEnabled) {
            TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: after map viewport(%f,%f) {%f,%f,%f,%f}",
                    width, height, rectBuffer[0], rectBuffer[1], rectBuffer[2], rectBuffer[3]));
        }
        float dx;
        // A gap on the left shifts left by its size; a gap on the right shifts right, but by no
        // more than the left overhang, so the left edge stays covered.
        if (rectBuffer[0] > 0.0F) {
            dx = -rectBuffer[0];
        } else if (rectBuffer[2] < width) {
            dx = Math.min(-rectBuffer[0], width - rectBuffer[2]);
        } else {
            dx = 0.0F;
        }
        float dy;
        // The top gap is handled like the left one; a bottom gap then overrides it with the
        // smaller of the top overhang and the bottom gap.
        if (rectBuffer[1] > 0.0F) {
            dy = -rectBuffer[1];
        } else {
            dy = 0.0F;
        }
        if (rectBuffer[3] < height) {
            dy = Math.min(-rectBuffer[1], height - rectBuffer[3]);
        }

        int scrollToY;
        if (dy == 0.0F) {
            // content exceeds the view vertically: scroll the ink control instead
            int scrollOverflow = inkView.getOffset(null);
            // Example: top at -120 with getOffset -80 scrolls the control by -80 and shifts the
            // content down by the full 120; a bottom overhang with positive room does the mirror
            // image.
            if (rectBuffer[1] <= -1.0F && scrollOverflow < 0) {
                scrollToY = -Math.min(-(int) rectBuffer[1], -scrollOverflow);
                dy = -rectBuffer[1];
                if (debugEnabled) {
                    TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d  dy=%f", scrollToY, dy));
                }
            } else if (rectBuffer[3] >= 1.0F + height && scrollOverflow > 0) {
                scrollToY = Math.min((int) (rectBuffer[3] - height), scrollOverflow);
                dy = -(rectBuffer[3] - height);
                if (debugEnabled) {
                    TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: scrollInkControlBy %d", -scrollToY));
                }
            } else {
                scrollToY = 0;
            }
        } else {
            scrollToY = 0;
        }

        // Without a control scroll, the edge correction itself is turned into a scroll of the
        // unzoomed distance: dy 30 at scale 1.5 gives -20.
        if (scrollToY == 0) {
            scrollToY = (int) (-dy / newScale);
        }
        if (scrollToY != 0) {
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== adjustZoomDuringTransform:  translateScrollPos(0, %d);", (int) -dy));
            }
            // The third argument, true unless the scale shrank, becomes setPageScrollPos2's
            // restrictPage.
            translateScrollPos2(0, scrollToY, newScale >= scale);
        }

        // clamp zoom to edges
        if (dx != 0.0F || dy != 0.0F) {
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: dx=%f, dy=%f", dx, dy));
            }
            trans.postTranslate(dx, dy);
        }
        viewMatrix.set(trans);
        viewMatrix.invert(inverseViewMatrix);
        // The mapped notebook rectangle feeds only the trace below.
        rectBuffer[0] = 0.0F;
        rectBuffer[1] = 0.0F;
        rectBuffer[2] = pageGeometry.notebookRect.width();
        rectBuffer[3] = pageGeometry.notebookRect.height();
        viewMatrix.mapPoints(rectBuffer);
        if (debugEnabled) {
            TagLogger.verbose(String.format("=========== adjustZoomDuringTransform: {0,0,%f,%f} ==> {%f,%f,%f,%f} (w=%f h=%f) matrix="
                    + viewMatrix.toString(),
                    (float) pageGeometry.notebookRect.width(), (float) pageGeometry.notebookRect.height(),
                    rectBuffer[0], rectBuffer[1], rectBuffer[2], rectBuffer[3],
                    rectBuffer[2] - rectBuffer[0], rectBuffer[3] - rectBuffer[1]));
        }
        requestRedraw();
        return true;
    }

    /**
     * Page-to-view transform for the current page, or for the unshifted layout when no page is
     * active.
     */
    public final Matrix getPageInverseMatrix() {
        return computeInverseMatrix(getCurrentPage());
    }

    public void onZoomGesture(float scale, float x, float y, boolean isClosing) {
        zoomHandler.perform(scale, x, y, isClosing);
    }

    /**
     * Selection touch start: an interacting selection is reset and the touch refused; otherwise
     * the point is kept as a tap candidate.
     */
    public boolean onTouchDown(int x, int y) {
        if (selectionTool.isInteracting()) {
            selectionTool.reset();
            return false;
        }
        pressPending = true;
        downPoint.set(x, y);
        return true;
    }

    private Point downPoint = new Point();

    /**
     * A still-pending press is a tap: tap handlers run first, and if none takes it, any selection
     * is dropped and strokes under the point are selected, returning false. Otherwise the gesture
     * ends a selection drag or closes the freehand selection path.
     */
    public boolean onTouchUp() {
        if (pressPending) {
            pressPending = false;
            touchHandler.begin();
            if (!handleTapAt(downPoint.x, downPoint.y, true)) {
                if (isScrolling()) {
                    selectionTool.reset();
                }
                PageUpdater page = getCurrentPage();
                selectItemsUnderPoint2(page, downPoint.x, downPoint.y, true);
            }
            return false;
        }
        if (isScrolling()) {
            selectionTool.finishDrag();
        } else {
            selectionTool.finishFreehandSelection();
        }
        return true;
    }

    public boolean onTouchMove(int x, int y) {
        if (pressPending) {
            float dx = x - downPoint.x;
            float dy = y - downPoint.y;
            // The squared distance is compared with smallStrokeSize itself: with 9, moves under 3
            // px keep the tap pending.
            if (dx * dx + dy * dy < config.smallStrokeSize) {
                return true;
            }
            pressPending = false;
            // The first real move resets the selection; without a held one, a new freehand path
            // starts at the down point so the first segment is kept.
            if (isScrolling()) {
                selectionTool.reset();
            } else {
                selectionTool.reset();
                selectionTool.addPoint(downPoint.x, downPoint.y);
            }
        }
        if (isScrolling()) {
            selectionTool.containsPoint(x, y);
            return true;
        }
        selectionTool.addPoint(x, y);
        return true;
    }

    public void invalidateRect(PURectF rect) {
        markPageDirty(rect);
    }

    public void markPageDirty(PURectF rect) {
        PageUpdater page = getCurrentPage();
        // A null rect or no active page marks nothing.
        if (page != null && rect != null) {
            page.addDirtyRect(rect);
        }
    }

    /**
     * With a selection held, it is dropped and a stroke tinier than twice smallStrokeSize is
     * discarded; every other case finishes the stroke render. The render view is invalidated
     * either way.
     */
    public void commitDrag() {
        if (isScrolling()) {
            selectionTool.reset();
            if (strokeRenderer.isTiny(config.smallStrokeSize * 2)) {
                strokeRenderer.reset();
                invalidateCanvas();
                return;
            }
        }
        strokeRenderer.finishRender();
        invalidateCanvas();
    }

    @Override
    public void resetZoom() {
        // Rebuilds the whole per-page state, replacing the page manager, stroke renderer,
        // selection and zoom handler.
        initPageState();
    }

    public void refreshViewsIfChanged(boolean changed) {
        if (changed) {
            refreshViews();
        }
    }

    /**
     * Unzooms the view point, asks the page manager which page contains it, and when scrolled is
     * given fills it with that page's view-to-page matrix. Filling scrolled throws in any layout
     * other than 1; no page gives null.
     */
    public PageUpdater getViewedPageForPoint2(float x, float y, Matrix scrolled) {
        pointBuffer[0] = x;
        pointBuffer[1] = y;
        inverseViewMatrix.mapPoints(pointBuffer);
        PageUpdater page = pageLayout.getPageForTouch((int) pointBuffer[0], (int) pointBuffer[1]);
        if (page == null) {
            return null;
        }
        if (scrolled != null) {
            if (!isHorizontalLayout()) {
                throw new RuntimeException("getViewedPageForPoint() Not implemented for Horizontal scrolling yet");
            }
            scrolled.set(getPageMatrix(page));
        }
        return page;
    }

    public boolean scrollTo2(int offsetX, int offsetY) {
        // Scrolls with the host's page restriction applied.
        return setPageScrollPos2(offsetX, offsetY, true);
    }

    /**
     * Written only by setZoom when the notebook height is 0; relayout and scrollBy reapply it.
     */
    public float zoom = 0.0F;
    /**
     * Written only by scrollTo; isAnimating compares scrollY with viewportHeight.
     */
    public int viewportHeight = 0;
    public int viewportWidth = 0;

    /** current scroll offset from left */
    public int scrollX = 0;

    /** current scroll offset from top */
    public int scrollY = 0;

    /**
     * Generic dispatcher for every event proceedTouchEvent does not claim; begin is called on it
     * whenever another handler takes a gesture.
     */
    protected app.ink2.TouchDispatcher touchHandler;

    /**
     * Notebook controller from the host; page counts, page insertion, current-page selection and
     * listener registration go through it.
     */
    NotebookController documentStore;
    public long documentId;
    public InkControlHost inkView;
    InkRenderer renderView;
    public SelectionController selectionTool;
    public PageStrokes strokeRenderer;
    public ZoomHandler zoomHandler;

    public InkControlHost getInkView() {
        return inkView;
    }

    public Context context;
    public boolean visible = true;

    @Override
    public void setInkEnabled(boolean isEnabled) {
        visible = isEnabled;
    }

    /**
     * documentStore and documentId must be set before the new page manager selects the current
     * page; the stroke renderer, selection and zoom handler are built afterwards. Runs from the
     * constructor, resetZoom and page-change reason 5.
     */
    private void initPageState() {
        pageLayout = new PageViewManager(this);
        documentStore = inkView.getDocument();
        documentId = documentStore.getCurrentNotebookId();
        pageLayout.resetCurrentPage2(documentId);
        strokeRenderer = new PageStrokes(this, penSettings);
        selectionTool = new SelectionController(this);
        zoomHandler = new ZoomHandler(this);
    }

    /**
     * Registers with AppFeedback and as notebook listener, refreshes controls and attaches
     * touchHandler; detach undoes each step and also resets the host's tool zoom.
     */
    @Override
    public void save() {
        AppFeedback.getInstance().register(this);
        refreshViews();
        documentStore.addListener(this);
        touchHandler.attach();
    }

    @Override
    public void detach() {
        AppFeedback.getInstance().unregister(this);
        refreshViews();
        documentStore.removeListener(this);
        inkView.getToolSettings().resetZoom();
        touchHandler.release();
    }

    /**
     * Calls the host's undo, then updates the page view's controls; most state changes end here.
     */
    public void refreshViews() {
        inkView.undo();
        pageView.updateControls();
    }

    /**
     * Stores mode in the pen settings' offset and config.lastPenColor, reapplies the pen and
     * refreshes controls. Without a hardware keyboard and with a dirty host, the live-strokes
     * toggle runs 500 ms later.
     */
    @Override
    public void setZoomMode(int mode) {
        if (!checkInputAllowed()) {
            return;
        }
        PageRange settings = penSettings;
        settings.offset = mode;
        config.lastPenColor = mode;
        strokeRenderer.setPage(settings);
        refreshViews();
        if (!hasHardKeyboard() && inkView.isDirty()) {
            pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLiveStrokesToast();
                }
            }, 500L);
        }
    }

    @Override
    public int getZoomMode() {
        return penSettings.step;
    }

    /**
     * Stores mode in the pen settings' step and config.lastPenStyle, so getToolSize picks a new
     * size. The delayed action here toggles shared-buffer mode.
     */
    @Override
    public void setPageColor(int mode) {
        if (!checkInputAllowed()) {
            return;
        }
        PageRange settings = penSettings;
        settings.step = mode;
        config.lastPenStyle = mode;
        strokeRenderer.setPage(settings);
        refreshViews();
        if (!hasHardKeyboard() && inkView.isDirty()) {
            pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleSharedBufferMode();
                }
            }, 500L);
        }
    }

    /**
     * Treats newZoom as a fraction of the notebook height in layout 1 or width in layout 2 and
     * scrolls there negated: 1.5 with height 1000 goes to y -1500. Zero height in layout 1 only
     * stores the value.
     */
    @Override
    public boolean setZoom(float newZoom) {
        if (isHorizontalLayout()) {
            int height = getPageState().notebookRect.height();
            if (height == 0) {
                this.zoom = newZoom;
                return false;
            }
            return scrollTo2(scrollX, -(int) (newZoom * height));
        }
        if (isVerticalLayout()) {
            int width = getPageState().notebookRect.width();
            return scrollTo2(-(int) (newZoom * width), scrollY);
        }
        return false;
    }

    public boolean hasHardKeyboard() {
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    private boolean ready = false;
    /**
     * Time of the previous ACTION_UP, used by the tap interval test.
     */
    long lastEventTime = 0L;

    /**
     * Central scroll setter. With restrictPage the host's handleTouch sees old and new positions
     * negated plus the range 0 to -getMaxScrollY, and may veto. Only layout 1 stores y and only
     * layout 2 stores x. Returns whether the requested position differs from the old one.
     */
    public boolean setPageScrollPos2(int offsetX, int offsetY, boolean restrictPage) {
        getPageState().notebookRect.height();
        documentStore.getPageCount();
        int prevX = scrollX;
        int prevY = scrollY;
        if (restrictPage && !inkView.handleTouch(-prevX, -prevY, -offsetX, -offsetY, 0, -getMaxScrollY())) {
            return false;
        }
        // Same position: no relayout, and the result is false.
        if (offsetX == scrollX && offsetY == scrollY) {
            return false;
        }
        if (isHorizontalLayout()) {
            scrollY = offsetY;
        }
        if (isVerticalLayout()) {
            scrollX = offsetX;
        }
        pageLayout.layoutPages();
        inkView.undo();
        if (debugEnabled) {
            TagLogger.verbose(String.format("============= setPageScrollPos(): {%d.%d}", scrollX, scrollY));
        }
        return offsetX != prevX || offsetY != prevY;
    }

    /**
     * Feeds the host's getPageAt the change in distanceY since the last frame. A zero return
     * cancels; with stopAtEdge a negative return also moves the scroll by twice that amount,
     * unrestricted.
     */
    class EdgeScrollAnimation extends ProgressAnimation {
        private int appliedX;
        private int appliedY;
        boolean allowOverscroll;
        private int distanceX;
        private int distanceY;
        Runnable onEnd;
        boolean stopAtEdge;

        public EdgeScrollAnimation(int distanceX, int distanceY, boolean allowOverscroll, long duration, boolean stopAtEdge, Runnable onFinish) {
            super(1, duration);
            this.allowOverscroll = allowOverscroll;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
            currentAnimation = this;
            onEnd = onFinish;
            this.stopAtEdge = stopAtEdge;
            ((View) renderView).startAnimation(this);
        }

        /**
         * onEnd is nulled before posting, so a second call posts nothing.
         */
        void onFinish() {
            currentAnimation = null;
            Runnable endHandler = onEnd;
            if (endHandler != null) {
                onEnd = null;
                pageView.postDelayed(endHandler, 10L);
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Truncation: distanceY 5 at progress 0.5 gives 2, and getPageAt gets 2 minus what was
            // already applied.
            int toX = (int) (distanceX * interpolatedTime);
            int toY = (int) (distanceY * interpolatedTime);
            if (toX != appliedX || toY != appliedY) {
                int scrollOffset = inkView.getPageAt(toY - appliedY, allowOverscroll);
                if (scrollOffset == 0) {
                    cancel();
                    onFinish();
                } else if (stopAtEdge && scrollOffset < 0) {
                    setPageScrollPos2(scrollX, scrollY + scrollOffset * 2, false);
                    invalidateAll();
                }
                appliedX = toX;
                appliedY = toY;
            }
            if (interpolatedTime >= 1.0F) {
                onFinish();
            }
        }
    }

    /**
     * Linear interpolation of the scroll position to its final value
     */
    class ScrollPositionAnimation extends ProgressAnimation {
        private int startX;
        private int startY;
        private int endX;
        private int endY;
        private Runnable onFinished;

        public ScrollPositionAnimation(int startX, int startY, int endX, int endY, long duration, Runnable onFinish) {
            super(1, duration);
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            currentAnimation = this;
            onFinished = onFinish;
            if (debugEnabled) {
                TagLogger.verbose(String.format("=========== ScrollPositionAnimation: init constructor {%d,%d}=>{%d,%d}", this.startX, this.startY, this.endX, this.endY));
            }
            ((View) renderView).startAnimation(this);
        }

        /**
         * Clears currentAnimation and posts the end handler once, 10 ms later.
         */
        void onFinish() {
            currentAnimation = null;
            if (onFinished != null) {
                if (debugEnabled) {
                    TagLogger.verbose(String.format("=========== ScrollPositionAnimation: onFinishAnimation "));
                }
                Runnable endHandler = onFinished;
                onFinished = null;
                pageView.postDelayed(endHandler, 10L);
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: y from -100 to -700 at progress 0.25 gives -250.
            int toX = (int) (startX + (endX - startX) * interpolatedTime);
            int toY = (int) (startY + (endY - startY) * interpolatedTime);
            // Frames that land on the current position skip the scroll and redraw.
            if (toX != scrollX || toY != scrollY) {
                if (debugEnabled) {
                    TagLogger.verbose(String.format("=========== ScrollPositionAnimation: applyTransformation to {%d,%d} interpolatedTime = %f", toX, toY, interpolatedTime));
                }
                scrollTo2(toX, toY);
                invalidateAll();
            }
            if (interpolatedTime >= 1.0F) {
                onFinish();
            }
        }
    }

    @Override
    public PageLayout getPageState() {
        return pageGeometry;
    }

    /**
     * Wires host, page view and renderer to this controller, loads settings and pen choices and
     * the layout mode, sizes the selection outline from resources, and builds both touch
     * dispatchers before initPageState. ready becomes true only after onSetup returns.
     */
    PageViewController(InkControlHost host, PageView parent, InkRenderer render, PageLayout pageState) {
        inkView = host;
        InkSettings settings = InkSettings.getInstance(host.getContext());
        config = settings;
        penSettings = new PageRange(settings.lastPenColor, settings.lastPenStyle);
        context = parent.getContext();
        layoutMode = config.pageScroll;
        pageView = parent;
        renderView = render;
        pageGeometry = pageState;
        parent.setController(this);
        render.setController(this);

        if (!inkView.isDirty()) {
            SharedBufferSupport.resetToDefault();
        }

        if (config.smoothing) {
            viewMatrix.reset();
            viewMatrix.invert(inverseViewMatrix);
        }

        Resources res = context.getResources();
        steadyLineWidth = res.getDimension(R.dimen.ink_selection_line_width_steady);
        dragLineWidth = res.getDimension(R.dimen.ink_selection_line_width_in_drag);
        dashSize = res.getDimension(R.dimen.ink_selection_dash_size);

        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(4.0F);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);

        textPaint.setTextSize(14.0F);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);

        multiTouchHandler = new TouchDispatcher(this);
        touchHandler = new app.ink2.TouchDispatcher(this);

        initPageState();
        onSetup(isAttached());
        ready = true;
    }

    /**
     * Appends a page at the end in both branches. With requiresChange, an overshoot above 1 and a
     * successful step back, it scrolls back by the overshoot with stopAtEdge and then advances
     * through postIdle; otherwise with requiresChange, postIdle runs 50 ms later.
     */
    @Override
    public void setInteractive(boolean requiresChange) {
        if (isErasing()) {
            refreshLayout();
        }
        int overshoot = inkView.getOffset(null);
        if (requiresChange && overshoot > 0 && inkView.getPageAt(-1, false) != 0 && overshoot > 1) {
            documentStore.addPageAt(documentStore.getPageCount(), false);
            int pageHeight = getPageState().viewHeight;
            // Example: overshoot 100 with view height 800 gives 100 * 1000 / 800 + 10 = 135 ms.
            int duration = Math.abs(overshoot) * 500 * 2 / pageHeight + 10;
            new EdgeScrollAnimation(0, -overshoot, false, duration, true, new Runnable() {
                @Override
                public void run() {
                    postIdle(null);
                }
            });
        } else {
            documentStore.addPageAt(documentStore.getPageCount(), false);
            if (requiresChange) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postIdle(null);
                    }
                }, 50L);
            }
        }
    }

    /**
     * B, D, P and R act only while the host is dirty. Plus or equals and minus zoom by 10% around
     * the center; up and down scroll by 1% of the view height, or by a page with Ctrl or Shift;
     * left and right pan the zoomed view by 1% of its width.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (debugEnabled) {
            TagLogger.verbose(String.format("=========== onKeyDown:  keyCode=%d", keyCode));
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_B:
                if (inkView.isDirty()) {
                    if (isErasing()) {
                        refreshLayout();
                    }
                    return toggleSharedBufferMode();
                }
                return false;
            case KeyEvent.KEYCODE_D:
                if (inkView.isDirty()) {
                    LiveStrokesOverlayView.setNextDebugLevel(inkView.getContext());
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_P:
                if (inkView.isDirty()) {
                    LiveStrokesOverlayView.setNextPredictionLevel(inkView.getContext());
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_R:
                if (inkView.isDirty()) {
                    if (isErasing()) {
                        refreshLayout();
                    }
                    return showLiveStrokesToast();
                }
                return false;
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_EQUALS:
                zoomBy(1.1F);
                return true;
            case KeyEvent.KEYCODE_MINUS:
                zoomBy(0.9F);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (isErasing()) {
                    refreshLayout();
                }
                if (!event.isCtrlPressed() && !event.isShiftPressed()) {
                    // Up adds a positive delta because scroll values are negative offsets; with
                    // height 1200 each press moves 12 px.
                    translateScrollPos2(0, ((View) inkView).getHeight() / 100, true);
                } else {
                    post(null);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isErasing()) {
                    refreshLayout();
                }
                if (!event.isCtrlPressed() && !event.isShiftPressed()) {
                    translateScrollPos2(0, -((View) inkView).getHeight() / 100, true);
                } else {
                    postIdle(null);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isErasing()) {
                    refreshLayout();
                }
                translateView(((View) inkView).getWidth() / 100, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isErasing()) {
                    refreshLayout();
                }
                translateView(-((View) inkView).getWidth() / 100, 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Zero deltas return early; a successful move requests a render without a dirty mark. The
     * third argument is forwarded as restrictPage.
     */
    public void translateScrollPos2(int dx, int dy, boolean allowOverscroll) {
        if (dx == 0 && dy == 0) {
            return;
        }
        if (debugEnabled) {
            TagLogger.verbose(String.format("=========== translateScrollPos: dy=%d", dy));
        }
        if (setPageScrollPos2(scrollX + dx, scrollY + dy, allowOverscroll)) {
            refreshRect(null);
        }
    }

    public void refreshRect(PURectF pageArea) {
        markPageDirty(pageArea);
        requestRedraw();
    }

    /**
     * Maps pts in place from view to page space; false when no page geometry exists, leaving pts
     * unchanged.
     */
    public boolean mapPointsToPage(PageUpdater page, float[] pts) {
        Matrix pageMatrix = getPageMatrix(page);
        if (pageMatrix != null) {
            pageMatrix.mapPoints(pts);
            return true;
        }
        return false;
    }

    /**
     * Tracker for edge-tap and two-finger transforms; touchMatrix receives its running transform.
     */
    private MotionTransformer gestureTracker = new MotionTransformer();
    private Matrix touchMatrix = new Matrix();
    private float[] touchAnchor = {0.0F, 0.0F};

    /**
     * Adds the stroke with the given pen settings under the write lock, after flushing the model,
     * then commits with 0 and rebuilds strokes.
     */
    public void addModelToPage(PageUpdater page, Stroke item, PageRange settings) {
        page.lockWrite();
        try {
            page.model.hasBackground();
            page.model.flush();
            item.getSegmentCount();
            page.model.addStroke(item, settings);
            page.commitUpdate(0L);
            page.refreshStrokes();
        } finally {
            page.unlockWrite();
        }
    }

    /**
     * The page view gets the tap first; the host's scrollTo runs only if the page view declines.
     */
    public boolean handleTapAt(int x, int y, boolean allowAnnounce) {
        return pageView.handleTap(x, y, allowAnnounce) || inkView.scrollTo(x, y, allowAnnounce);
    }

    public void setScrollAllowed(boolean check) {
        this.scrollAllowed = check;
    }

    /**
     * Closes the control once checkInputAllowed passes: ready turns false and the host gets the
     * current page's id and name, or 0 and null when no page is active.
     */
    public void reportReason(InkControlListener.CloseReason reason) {
        if (!checkInputAllowed()) {
            return;
        }
        ready = false;
        PageUpdater current = getCurrentPage();
        if (current != null) {
            InkControlHost host = inkView;
            host.close(host, current.pageId, current.model.getName(), reason);
        } else {
            InkControlHost host = inkView;
            host.close(host, 0L, null, reason);
        }
    }

    @Override
    public void onContentUpdated() {}
}
