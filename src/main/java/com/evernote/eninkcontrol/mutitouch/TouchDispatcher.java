/*
 * Routes Android touch input into strokes and gesture handlers for a page view. Motion events go
 * to the TouchInputManager, which builds TouchTrack strokes and reports them back through
 * onStrokeCompleted. The dispatcher passes each update to its handler list and refreshes the views
 * when handwriting ends. Most other public methods hand their queries to the zoomPan handler or
 * the pan gesture.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageUpdater;
import com.evernote.eninkcontrol.pageview.PageViewController;

import java.util.ArrayList;

public class TouchDispatcher {
    final PageViewController view;
    final ZoomGesture pan;
    final RejectedTouchHandler eraser;
    /**
     * Holds the HandwritingTouchHandler, which answers the touch counts, snapshots, pending-tap
     * and visibility queries below.
     */
    final HandwritingTouchHandler zoomPan;
    final HandwritingStrokes handwriting;
    final ClickGestureHandler click;
    final TouchInputManager input;

    /**
     * Handlers get updates in insertion order: zoomPan, then pan, then click. The eraser and
     * handwriting handlers are not in this list.
     */
    ArrayList<GestureHandler> handlers = new ArrayList<GestureHandler>();

    public TouchDispatcher(PageViewController pageView) {
        this.view = pageView;
        // The input manager is built before the handlers because its constructor sets the static
        // pixelsPerMm that their constructors read. It also reads view.context, so view must be
        // assigned first.
        this.input = new TouchInputManager(this);
        zoomPan = new HandwritingTouchHandler(this);
        pan = new ZoomGesture(this);
        click = new ClickGestureHandler(this);
        eraser = new RejectedTouchHandler(this);
        handwriting = new HandwritingStrokes(this);
        handlers.add(zoomPan);
        handlers.add(pan);
        handlers.add(click);
    }

    /**
     * Hands the stroke over to the rejected-touch handler.
     *
     * @param stroke the stroke to hand over
     */
    public void releaseStroke(TouchTrack stroke) {
        input.endStroke(stroke);
    }

    /**
     * Returns whatever cancelPendingTap reports. ClickGestureHandler calls this when a tap was not
     * handled and ignores the result.
     */
    public boolean isZoomActive() {
        if (zoomPan == null)
            return false;
        else
            return zoomPan.cancelPendingTap();
    }

    void onStrokeCompleted(TouchTrack stroke) {
        int oldTouches = 0;
        boolean wasHandwriting = false;
        // Only the completed state gets the before-and-after comparison. Every other state just
        // passes through the handlers.
        boolean isCompleted = stroke.state == TouchTrack.EvolutionState.EvolutionTypeCompleted;
        if (isCompleted) {
            // Remember the state before the handlers see the stroke
            oldTouches = zoomPan.countTouchesOn(stroke.listener);
            wasHandwriting = stroke.hasType(GestureHandler.GestureType.TypeHandwriting);
        }

        for (GestureHandler handler: handlers) {
            handler.handleEvent(stroke);
        }

        if (isCompleted) {
            int newTouches = zoomPan.countTouchesOn(stroke.listener);
            boolean isHandwriting = stroke.hasType(GestureHandler.GestureType.TypeHandwriting);
            if (wasHandwriting || isHandwriting) {
                TouchTrack last = zoomPan.findLastTouched();
                // Refresh when the stroke was or became handwriting and no track is last touched,
                // or the last touched track is on the active page, or its page had exactly one
                // touch before, or has none after. For example, old 2 and new 1 on an inactive
                // page skips the refresh.
                if (last == null || view.pageLayout.getActivePage() == last.listener
                        || oldTouches == 1 || newTouches == 0) {
                    view.refreshViews();
                }
            }
        }
    }

    // ******************************************************************

    public boolean isScaleActive() {
        if (zoomPan == null)
            return false;
        else
            return zoomPan.confirmPendingTap();
    }

    public void flushStrokes() {
        zoomPan.removeTouchesBefore(0);
    }

    public TouchTrack[] getActiveStrokes() {
        return zoomPan.getTouchSnapshot();
    }

    /**
     * @return true while the pan handler reports zooming
     */
    public boolean isPanning() {
        return (pan != null) ? pan.isZooming() : false;
    }

    public void stopPanning() {
        if (pan != null)
            if (pan.isZooming())
                pan.finishZoom();
    }

    public int getPointerCount() {
        return (zoomPan == null) ? 0 : zoomPan.getPendingState();
    }

    public boolean canHandlePage(PageUpdater page) {
        return zoomPan.hasVisibleTouchOn(page);
    }

    public boolean isEraserActive() {
        return zoomPan.hasVisibleTouch();
    }

    public void showRect(PURectF rect) {
        this.view.invalidateRenderRect(rect);
    }

    public boolean shouldSuppressTouch(boolean hasPenOnSurface) {
        return input.isTouchBusy(hasPenOnSurface);
    }

    /**
     * Handles a touch event
     *
     * @param event The event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return input.onTouchEvent(event);
    }
}
