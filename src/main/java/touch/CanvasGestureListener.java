/*
 * Receives tap, scroll, fling, move and pinch callbacks and turns them into actions on the drawing
 * view, the canvas model and an optional secondary listener. Each touch is resolved to a document
 * node by hit testing through the tool handler, using the model's current view-to-model transform.
 * Each pinch start stamps a time, and tap and scroll handling stays idle for 500 ms after it, so
 * stray events that follow a pinch do nothing. The editor controller, drawing view and tool
 * handler must be set before touch events arrive, because tap and scroll handling calls them
 * directly.
 */
package touch;

import app.markup.NodeGestureListener;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;

import java.util.Date;

import daltetro.style.ToolType;

import daltetro.hittest.HitTestable;

import app.canvas.CanvasModel;

import app.gesture2.InkTouchHandler;
import app.gesture2.MoveGestureDetector;
import app.gesture2.PanGestureDetector;
import app.gesture2.ScaleEvent;

/**
 * Forwards gestures to the
 * {@link com.evernote.skitchkit.views.DaltetroActiveDrawingView}
 */
public class CanvasGestureListener implements InkTouchHandler.OnScaleListener, PanGestureDetector.OnPanListener, MoveGestureDetector.OnMoveListener {

    private HitTestable toolHandler;
    private DaltetroActiveDrawingView drawingView;
    private CanvasModel editorController;
    private NodeGestureListener secondaryListener;
    private ContextualPopupView popupView;
    /**
     * Wall-clock milliseconds when the last pinch began. It is zero until then, so the debounce
     * starts out elapsed.
     */
    private long lastGestureTime;

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onMove(float dx, float dy) {
        // Pans the canvas against the reported delta, and only while no node is active.
        if (editorController != null && !editorController.hasActiveNode()) {
            editorController.translate(-dx, -dy);
        }
    }

    @Override
    public boolean onScaleEnd(ScaleEvent detector) {
        if (drawingView != null) {
            drawingView.onScaleEnd();
        }
        if (popupView != null) {
            // A pinch that ends also closes any contextual popup.
            popupView.removePopup();
        }

        return true;
    }

    @Override
    public void onScaleBegin(ScaleEvent detector) {
        // Starts the 500 ms window that tap and scroll handlers check.
        lastGestureTime = new Date().getTime();
        if (drawingView != null) {
            drawingView.onScaleBegin();
        }
    }

    public DaltetroActiveDrawingView getDrawingView() {
        return drawingView;
    }

    public HitTestable getToolHandler() {
        return toolHandler;
    }

    /**
     * Synchronized, so another synchronized call on this listener cannot change the transform
     * between setting it and hit testing.
     */
    public synchronized DaltetroDomNode findNodeAt(MotionEvent event) {
        DaltetroDomNode node = null;
        DaltetroDomDocument document = editorController.getDocument();
        // The transform is set first, so the hit test maps the screen coordinates into model
        // space.
        toolHandler.setTransform(editorController.getViewToModelTransform());
        node = toolHandler.hitTestDocument(document, event.getX(), event.getY());
        return node;
    }

    public CanvasModel getEditorController() {
        return editorController;
    }

    // True once 500 ms have passed since the last scale gesture began
    public boolean isDebounceElapsed() {
        // Example: a pinch began at 10,000 ms. A tap at 10,300 gives 10,000 < 9,800, false, so it
        // is ignored. A tap at 10,600 gives 10,000 < 10,100, true.
        return lastGestureTime < new Date().getTime() - 500;
    }

    public void setDrawingView(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    public void setPopupView(ContextualPopupView inPopupView) {
        this.popupView = inPopupView;
    }

    public void setToolHandler(HitTestable toolHandler) {
        this.toolHandler = toolHandler;
    }

    public void setSecondaryListener(NodeGestureListener listener) {
        this.secondaryListener = listener;
    }

    public void setEditorController(CanvasModel controller) {
        editorController = controller;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Inside the debounce window the down is dropped but still reported as consumed.
        if (isDebounceElapsed()) {
            DaltetroDomNode node = findNodeAt(e);
            drawingView.onNodeTap(node, e);

            if (secondaryListener != null) {
                // The secondary listener receives the same node after the drawing view has handled
                // it.
                secondaryListener.onNodeTap(node, e);
            }
        }
        //allow subsequent touch events to be passed down
        return true;
    }

    @Override
    public boolean onScale(ScaleEvent detector) {
        if (editorController != null && editorController.getDocument() != null) {
            // The drawing view gets the pinch first. The canvas zooms around the focus point only
            // if the drawing view declines and no node is active. True is returned whenever a
            // document is loaded.
            if (!drawingView.onScale2(detector) && !editorController.hasActiveNode()) {
                editorController.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //ignore extra pan/scroll events after pinching.
        if (isDebounceElapsed()) {

            //close the contextual popup upon pan
            if (popupView != null) {
                popupView.removePopup();
            }

            if (isDebounceElapsed() && e1 != null && e2 != null) {
                // Hit tests the starting event e1, so a drag acts on the node where it began, not
                // on the node under the finger now.
                DaltetroDomNode hitNode = findNodeAt(e1);
                drawingView.onNodeDrag(e1, e2, distanceX, distanceY, hitNode);

                if (secondaryListener != null) {
                    secondaryListener.onNodeDrag(e1, e2, distanceX, distanceY, hitNode);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isDebounceElapsed()) {
            DaltetroDomNode node = findNodeAt(e);
            DaltetroDomNode activeNode = editorController.getActiveNode();

            //Check to see if we are editing a text node
            if (editorController.isEditingTextFullScreen() && node == activeNode) {
                // A tap on the text node being edited full screen is consumed without reaching the
                // drawing view.
                return true;
            }
            //Ignore taps on signs outside sign mode
            if (!(editorController.isSignMode()) && node instanceof DaltetroDomSign) {
                return true;
            }

            // In sign mode, taps on nodes that are not signs are ignored, while taps on empty
            // space (null) still pass through.
            if (editorController.isSignMode() && !(node instanceof DaltetroDomSign) && node != null) {
                return true;
            }

            //Selecting a sign activates it and switches to sign editing
            if (node instanceof DaltetroDomSign) {
                ((DaltetroDomSign) node).setActive(true);
                editorController.editSign(true);
                editorController.setCurrentlySelectedTool(ToolType.SIGN);
            }
            // Every tap not returned above is forwarded, including taps that hit no node.
            drawingView.onNodeUp(node, e);

            if (secondaryListener != null) {
                secondaryListener.onNodeUp(node, e);
            }
        }
        return true;
    }

}
