/*
 * Adapts canvas gesture handling to a scrolling multi-page view, where each touch is first mapped
 * to a page and then hit tested against that page's document and fit transform. A down event
 * records the node under the finger, filtered by sign mode, and later scroll events use it to
 * choose between dragging through the base class and scrolling the pages. Pinches zoom the page
 * view unless a node is active or a sign is being edited. Flings on empty space with the pan tool
 * set the page view's focus point. Downs, taps, scrolls and flings that hit no page are consumed
 * without action, and setGesturesEnabled switches off move, scroll, fling and pinch handling.
 */
package touch;

import app.markup.DocumentView;

import app.gesture2.ScaleEvent;

import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import daltetro.style.ToolType;
import daltetro.transform.FitMatrix;

public class ScrollGestureListener extends CanvasGestureListener {

    private DocumentView pageView;
    private ScrollView scrollView;
    private boolean gesturesEnabled = true;

    /**
     * Node found at the last accepted down event, or null for empty space or for a node of the
     * wrong kind for the current sign mode; onScroll reads it.
     */
    private DaltetroDomNode touchedNode;

    private boolean isInLeftEdge(MotionEvent e) {
        // Example: a measured width of 1000 px gives an edge band of x below 50.
        return scrollView != null && e.getX() < scrollView.getMeasuredWidth() * 0.05f;
    }

    // True when the event hits a page of the page view
    private boolean forwardToPageView(MotionEvent e) {
        try {
            if ((pageView != null) && (e != null)) {
                // The returned index is discarded; the call only tests for a hit, and an
                // IllegalArgumentException counts as no hit.
                pageView.findHitIndex(e.getX(), e.getY());
                return true;
            }
        } catch (IllegalArgumentException ex) {
        }
        return false;
    }

    @Override
    public void onMove(float dx, float dy) {

        if (pageView != null && gesturesEnabled) {
            if (getEditorController() != null && !getEditorController().hasActiveNode() && !getEditorController().isEditSign()) {
                // Scrolls the pages instead of translating the canvas, and the base onMove is not
                // called. The int casts drop fractions, so 2.7 becomes 2.
                pageView.scrollBy((int) dx, (int) dy);
            }
        }

    }

    @Override
    public synchronized DaltetroDomNode findNodeAt(MotionEvent event) throws IllegalArgumentException {
        // Can throw IllegalArgumentException from findHitIndex; onDown catches it, and the other
        // callers check forwardToPageView first.
        int hitPage = pageView.findHitIndex(event.getX(), event.getY());
        DaltetroDomDocument document = pageView.getDocumentAt(hitPage);
        FitMatrix t = pageView.getPageNode(hitPage);
        // With no tool handler, no hit test runs and null is returned.
        if (getToolHandler() != null) {
            getToolHandler().setTransform(t);
            return getToolHandler().hitTestDocument(document, event.getX(), event.getY());
        }
        return null;
    }

    public float getPointerSpanLength(ScaleEvent detector) {
        final float x = detector.getCurrentSpanX();
        final float y = detector.getCurrentSpanY();
        // Length of the combined x and y span; for example, spans of 30 and 40 give 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    public float getSpanDelta(ScaleEvent d) {
        // Positive when the fingers spread apart, negative when they pinch together.
        return d.getCurrentSpan() - d.getPreviousSpan();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        if (!forwardToPageView(e)) return true; // We never care about this event.
        if (isDebounceElapsed()) {
            // Record the node underneath
            try {
                touchedNode = findNodeAt(e);

                // Outside sign mode, signs cannot be touched; in sign mode, only signs can.
                if (!(getEditorController().isSignMode())) {
                    if (touchedNode instanceof DaltetroDomSign) {
                        touchedNode = null;
                    }
                }
                if (getEditorController().isSignMode()) {
                    if (!(touchedNode instanceof DaltetroDomSign)) {
                        touchedNode = null;
                    }
                }

            } catch (IllegalArgumentException ex) {
                // A failed hit test consumes the down without passing it to the scroll view or the
                // base class.
                ex.printStackTrace();
                return true;
            }

            if (isInLeftEdge(e)) {
                return true;
            }

            if (scrollView != null && gesturesEnabled) {
                // The scroll view receives the down before the base class handles it as a tap.
                scrollView.onTouchEvent(e);
            }
            // The base class hit tests again through this class's page-aware findNodeAt and
            // forwards the node to the drawing view.
            return super.onDown(e);

        } else {
            return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent downEv, MotionEvent endEv, float velocityX, float velocityY) {
        if (!gesturesEnabled) {
            return false;
        }
        if (isDebounceElapsed()) {
            if (pageView == null) return true;
            if (downEv == null) {
                // A missing down event falls back to the end event, so the page lookup still has
                // coordinates.
                downEv = endEv;
            }

            if (!forwardToPageView(downEv)) return true;

            if (scrollView != null) {
                int page = pageView.findHitIndex(downEv.getX(), downEv.getY());
                pageView.getDocumentAt(page);
                DaltetroDomNode hitNode = findNodeAt(downEv);
                if (hitNode == null && getEditorController().getCurrentlySelectedTool() == ToolType.PAN) {
                    // The negated fling velocities become the focus point, only when the fling
                    // starts on empty space with the pan tool selected.
                    pageView.setFocusPoint(-velocityX, -velocityY);
                }
            }
            // Whenever gestures are enabled, the debounce has elapsed and the fling starts on a
            // page, the result is the base class's false.
            return super.onFling(downEv, endEv, velocityX, velocityY);
        } else {
            return true;
        }

    }

    @Override
    public boolean onScale(ScaleEvent detector) {
        if (getEditorController() != null && gesturesEnabled) {

            if (getEditorController().getActiveNode() != null || getEditorController().isEditSign()) {
                // An active node or a sign being edited receives the pinch through the drawing
                // view, and the pages do not zoom.
                return getDrawingView().onScale2(detector);
            }

            float spanDelta = getSpanDelta(detector);
            float pointerSpanLen = getPointerSpanLength(detector);

            float scale = 1.0f;
            // The scale factor applies only when the span change is smaller than the span itself.
            // For example, span 50 with delta 10 zooms, while delta 60 keeps the scale at 1.0.
            if (Math.abs(pointerSpanLen) > Math.abs(spanDelta)) {
                scale = detector.getScaleFactor();
            }

            pageView.zoomToRect(scale, scale, detector.getFocusX(), detector.getFocusY());
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent downEv, MotionEvent endEv, float dx, float dy) {
        if (!forwardToPageView(downEv)) return true;

        if (!gesturesEnabled) {
            return true;
        }

        if (isDebounceElapsed()) {
            if (pageView == null) return true;
            if (downEv == null) {
                downEv = endEv;
            }

            if (isInLeftEdge(downEv)) {
                return true;
            }

            int page = pageView.findHitIndex(downEv.getX(), downEv.getY());
            DaltetroDomDocument document = pageView.getDocumentAt(page);

            // A hit page with no document takes no action.
            if (document == null) return true;

            // If the finger was touching something, send the gesture move to that
            if (touchedNode != null || getEditorController().getCurrentlySelectedTool() != ToolType.PAN
                    || scrollView == null || getEditorController().isEditSign()) {
                // The drag goes to nodes when a node was touched at down, a tool other than pan is
                // selected, there is no scroll view, or a sign is being edited.
                return super.onScroll(downEv, endEv, dx, dy);
            }

            // Otherwise the finger pans the pages and any active node is deselected.
            pageView.scrollBy((int) dx, (int) dy);
            //Closes node menu when scrolling
            if (getEditorController().hasActiveNode()) {
                getEditorController().removeActiveNode();
            }
        }
        // False is returned after panning the pages and while the debounce window is open.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!forwardToPageView(e)) return true; // we don't care about this event.

        // Base tap handling applies, with hit testing through the page-aware findNodeAt.
        return super.onSingleTapUp(e);
    }

    public void setPageView(DocumentView pageView) {
        this.pageView = pageView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

}
