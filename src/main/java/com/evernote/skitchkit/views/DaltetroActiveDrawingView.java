/*
 * Draws the tool in progress, the selected node and a briefly kept "pending" drawing over the
 * document, and turns gesture callbacks into tool actions and undoable operations. Taps, drags and
 * pinches come in through the gesture and scale methods, which create or feed an ActiveNode from
 * the tool and view factories. finishTouchUp, the scale callbacks and some tap branches call
 * applyOperation, which builds an operation from the current drawing, applies it, may push it onto
 * the undo stack and then drops the drawing. Most methods dereference the shared CanvasModel, so
 * setState must run before gestures arrive; the view then observes that model and redraws when it
 * changes. currentDrawing and pendingDrawing are swapped under drawingLock, and delayed clears run
 * on a Handler after 250 ms.
 */
package com.evernote.skitchkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import bitmaputil.DisplayUtils;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.operations.OperationBuilder;
import com.evernote.skitchkit.operations.SignOperation;
import com.evernote.skitchkit.operations.TranslateSignOperation;
import com.evernote.skitchkit.operations.UndoableOperation;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.DaltetroDomSignImpl;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.signs.VectorSignPackLoader;
import com.evernote.skitchkit.views.active.ActiveGroup;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActiveNodeFactory;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveViewFactory;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.DefaultToolFactory;
import com.evernote.skitchkit.views.active.NodeWrapper;
import com.evernote.skitchkit.views.active.PathDrawingTool;
import com.evernote.skitchkit.views.active.ToolFactory;

import app.gesture2.ScaleEvent;

import daltetro.hittest.HitTestable;

import logging2.TagLogger;

import app.markup.NodeGestureListener;

import app.canvas.CanvasModel;

import daltetro.render.ActiveCanvasRenderer;
import daltetro.render.PaintCanvasRenderer;

import app.stamp.StampPackLoader;

import daltetro.style.ToolType;

import daltetro.transform.FitMatrix;
import daltetro.transform.ScaledPaint;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the shape being drawn, the selected node and sign edits above the document.
 */
public class DaltetroActiveDrawingView extends View implements
        Observer, NodeGestureListener, PathDrawingTool.PathOwner {


    /**
     * Created on the constructing thread; it runs the 250 ms delayed clears of the pending
     * drawing.
     */
    private Handler handler = new Handler();
    /**
     * Decides whether a drag starts on the current drawing; setState uses it without a null check
     * whenever stamp or sign loaders exist.
     */
    private HitTestable hitDetector;
    private ActiveCanvasRenderer canvasRenderer;
    private CanvasModel sketchState;
    private ScaledPaint strokePaint;
    private FrameLayout frameLayout;
    private DaltetroSingleDocumentView docView;
    /**
     * The tool or view that gets gesture input now; null when nothing is in progress.
     */
    private ActiveNode currentDrawing;
    /**
     * Keeps a finished or deselected drawing on screen for 250 ms after it stops being current, so
     * it does not vanish before the document redraws.
     */
    private ActiveNode pendingDrawing;
    private ToolVisitor operationProducer;
    private ToolFactory annotationViewProducer;
    private ActiveNodeFactory translateViewProducer;
    /**
     * True only when the current drawing is a PathDrawingTool, which reports its own dirty rect
     * through onPathInvalidated; otherwise onDraw and onNodeDrag keep posting full invalidations.
     */
    private boolean ownsDrawing = false;
    /**
     * Set from onScaleBegin to onScaleEnd; drags are ignored while it is set.
     */
    private boolean scaling;
    private boolean rendering;
    /**
     * Cleared while a translate or group view draws the selected node itself, so onDraw does not
     * draw that node twice.
     */
    private boolean renderingActiveNode;
    private Context context;
    private final Object renderLock = new Object();
    private final Object drawingLock = new Object();

    public DaltetroActiveDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public DaltetroActiveDrawingView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public DaltetroActiveDrawingView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * One-button dialog for the sign limit; the button only dismisses it, and the caller decides
     * what happens to the drawing.
     */
    private void showSignLimitDialog() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.pdf_sign_limit)
                .setPositiveButton(R.string.pdf_sign_know, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                }).create().show();

    }

    /**
     * Setup the view.
     */
    @TargetApi(5)
    private void initialize() {
        rendering = true;
        renderingActiveNode = true;
        strokePaint = new ScaledPaint();
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        canvasRenderer = new ActiveCanvasRenderer();
        canvasRenderer.setPaint(strokePaint);
        // Highlight colour and stroke width come from resources; shadows and clipping are off
        // because this view only draws the overlay.
        canvasRenderer.setColor(getContext().getResources().getColor(R.color.selected_color));
        canvasRenderer.setStrokeWidth(getContext().getResources().getDimension(R.dimen.highlight_size));
        canvasRenderer.setShadowEnabled(false);
        canvasRenderer.setClipEnabled(false);
        // Each factory is handed this view as its host.
        operationProducer = new OperationBuilder(this);
        annotationViewProducer = new DefaultToolFactory(this);
        translateViewProducer = new ActiveViewFactory();
    }

    /**
     * Asks the factory for an edit-mode node only to test it for null; editActiveNode asks again
     * for the one it uses. Throws if no state has been set.
     */
    private boolean hasEditableActiveNode() {
        return sketchState.getActiveNode() != null && annotationViewProducer.createEditModeNode(sketchState.getActiveNode(), this) != null;
    }

    /**
     * The current drawing moves to pending so it stays drawn, then it is cleared after 250 ms and
     * a redraw is posted. The runnable clears whatever pendingDrawing holds by then.
     */
    public void clearCurrentDrawingDelayed() {
        synchronized (drawingLock) {
            setPendingDrawing(currentDrawing);
            setCurrentDrawing(null);
            handler.postDelayed(new Runnable() {
                public void run() {
                    setPendingDrawing(null);
                    postInvalidate();
                }
            }, 250);
        }
    }

    /**
     * Path tools get this view as owner so they invalidate only their own rect. invalidate() is
     * called outside the lock and so must run on the UI thread.
     */
    protected void setCurrentDrawing(ActiveNode currentDrawing) {
        synchronized (drawingLock) {
            this.currentDrawing = currentDrawing;
            if (currentDrawing instanceof PathDrawingTool) {
                ((PathDrawingTool) currentDrawing).setOwner(this);
                ownsDrawing = true;
            } else {
                ownsDrawing = false;
            }
        }
        invalidate();
    }

    protected void setPendingDrawing(ActiveNode newPendingDraw) {
        synchronized (drawingLock) {
            pendingDrawing = newPendingDraw;
        }
    }

    /**
     * Drops any current drawing without applying it and installs a CropTool; does nothing before
     * setState.
     */
    public void beginTextDrawing() {
        if (sketchState != null) {
            clearCurrentDrawing();
            setCurrentDrawing(new CropTool(sketchState, getResources()));
        }
    }

    /**
     * Starts the edit on the edit-mode node, makes that node current and selects the document node
     * it wraps.
     */
    public void editActiveNode() {
        if (hasEditableActiveNode()) {
            DaltetroEditModeNode editNode = annotationViewProducer.createEditModeNode(sketchState.getActiveNode(), this);
            editNode.startEdit(this);
            setCurrentDrawing((ActiveNode) editNode);
            sketchState.setActiveNode(editNode.getWrappedNode());
        } else {
            TagLogger.verbose("Tried to call edit on non-editable node");
        }
    }

    public void enableFullScreenTextEdit() {
        sketchState.setEditingTextFullScreen(true);
    }

    /**
     * Hides the selected node's normal rendering while a translate view, made with the
     * model-to-view transform at view point (x, y), draws and moves it.
     */
    public void beginTranslateSign(DaltetroDomNode node, float x, float y) {
        setRenderingActiveNode(false);
        setCurrentDrawing(translateViewProducer.createActiveNode(node, sketchState.getModelToViewTransform(), x, y));
    }

    public void endFullScreenTextEdit() {
        sketchState.setEditingTextFullScreen(false);
        deselectNode();
    }

    /**
     * Only drawings that finish on touch up are committed here; the selected node is drawn
     * normally again before the operation runs.
     */
    public void finishTouchUp() {
        if (currentDrawing != null && currentDrawing.isFinishedOnTouchUp()) {
            setRenderingActiveNode(true);
            applyOperation();
        }
    }

    @Override
    public void onNodeTap(DaltetroDomNode node, MotionEvent motionEvent) {
        // Taps are forwarded only during a sign edit and only to a new sign or a sign translate
        // view.
        if (sketchState.isEditSign()) {
            if (currentDrawing instanceof ActiveSign || currentDrawing instanceof TranslateExistingSignView) {
                currentDrawing.onSingleTapUp(motionEvent);
            }
        }
    }

    /**
     * The branches are tried in order: the rotate handle of a new sign, the delete button of an
     * existing sign, then the node that is already wrapped; after those comes selection.
     */
    @Override
    public void onNodeUp(DaltetroDomNode node, MotionEvent motionEvent) {
        // Lifting on the rotate handle of a new sign ends the sign edit and returns to pan without
        // applying any operation.
        if (currentDrawing instanceof ActiveSign && ((ActiveSign)currentDrawing).isNearRotateHandle(motionEvent.getX(), motionEvent.getY())) {
            sketchState.editSign(false);
            clearCurrentDrawing();
            sketchState.setCurrentlySelectedTool(ToolType.PAN);
        } else if (currentDrawing instanceof TranslateExistingSignView && ((TranslateExistingSignView) currentDrawing).deleteOnClick(motionEvent.getX(), motionEvent.getY())) {
            // The delete button applies the producer's operation for the selected node before that
            // node is deselected.
            getOperationProducer().createNodeOperation(sketchState.getActiveNode()).apply();
            sketchState.removeActiveNode();
            sketchState.editSign(false);
            clearCurrentDrawing();
            sketchState.setCurrentlySelectedTool(ToolType.PAN);
        } else if (node != null && currentDrawing != null && currentDrawing.isWrappingCurrentNode() && currentDrawing.getWrappedNode() == node) {
            // Tapping the node the current drawing already wraps deselects it and finishes the
            // drawing without producing an operation.
            deselectNode();
            currentDrawing.finish();
            setCurrentDrawing(null);
        } else {
            // Tapping the selected node enters edit mode if it can be edited, returning before the
            // tap is forwarded; otherwise it is deselected, unless it is a sign.
            if (sketchState.hasActiveNode() && sketchState.getActiveNode() == node) {
                if (hasEditableActiveNode()) {
                    editActiveNode();
                    return;
                } else if (!(sketchState.getActiveNode() instanceof DaltetroDomSign)) {
                    deselectNode();
                }
            } else if (node == null || sketchState.isCropping()) {
                if (sketchState.hasActiveNode() && !sketchState.isEditingTextFullScreen()) {
                    deselectNode();
                } else {
                    if (currentDrawing == null) {
                        setCurrentDrawing(annotationViewProducer.createInsertTool(sketchState));
                    }
                }
            } else {
                // Tapping another node selects it, and a sign also gets a translate view at the
                // tap point.
                sketchState.setActiveNode(node);
                if ((node instanceof DaltetroDomSign)) {
                    beginTranslateSign(node, motionEvent.getX(), motionEvent.getY());
                }
            }
            // The tap then reaches whatever drawing is current, including an insert tool or
            // translate view just created above.
            if (currentDrawing != null) {
                currentDrawing.onSingleTapUp(motionEvent);
            }
        }
    }

    @Override
    public void onPathFinished(ActiveNodeBase shape) {
    }

    @Override
    public void onPathInvalidated(ActiveNodeBase drawing, Rect rect) {
        if (rect != null) {
            // Need to ensure that drawing invalidation eats up enough space to
            // capture corners of curves with non 0 stroke widths
            int extra = (int) (sketchState.getMatrixAdjustedLineWidth() + 0.5f);
            postInvalidate(rect.left - extra, rect.top - extra, rect.right + extra, rect.bottom + extra);
        } else {
            postInvalidate();
        }
    }

    /**
     * Returns false before layout (zero width) or while another sign is being edited. The bitmap
     * is copied into a mutable ARGB_8888 bitmap, which setSignSampleColor later tints in place.
     * length and width go to fitToView together with the view size.
     */
    public boolean insertSign(Bitmap image, String path, int length, int width) {
        if (getWidth() <= 0) {
            return false;
        }

        // don't insert a new sign while one is already being edited
        if (sketchState.isEditSign()) {
            return false;
        }

        DaltetroDomSign sign = new DaltetroDomSignImpl();
        sign.setSignPath(path);
        sign.setSignBitmap(image.copy(Bitmap.Config.ARGB_8888, true));
        sketchState.setCurrentSign(sign);
        sketchState.editSign(true);
        sketchState.setCurrentlySelectedTool(ToolType.SIGN);
        // Assigned directly so fitToView runs before setCurrentDrawing sets the owner and
        // invalidates. The cast needs the factory to return an ActiveSign for the SIGN tool.
        currentDrawing = annotationViewProducer.createDrawTool(sketchState);
        ((ActiveSign) currentDrawing).fitToView(getWidth(), getHeight(), length, width);
        setCurrentDrawing(currentDrawing);
        return true;
    }

    /**
     * A limited sign operation shows the dialog and keeps the new sign on screen. A limited
     * translate also drops the drawing. Otherwise the drawing is finished before the operation is
     * applied. Any exception is printed and swallowed, and the current drawing is then removed.
     */
    public void applyOperation() {
        try {
            // The producer visits the current drawing and may return null, which only drops the
            // drawing.
            UndoableOperation operation = operationProducer.produceOperation(currentDrawing);
            if (operation instanceof SignOperation && ((SignOperation) operation).isLimited()) {
                showSignLimitDialog();
                // Observers are notified so the model's other views redraw while the new sign
                // stays current.
                sketchState.notifyObservers();
                return;
            } else if (operation instanceof TranslateSignOperation && ((TranslateSignOperation) operation).isLimited()) {
                showSignLimitDialog();
                sketchState.notifyObservers();
                clearCurrentDrawing();
                return;
            } else {
                if (currentDrawing != null) {
                    currentDrawing.finish();
                }
                if (operation != null) {
                    DisplayUtils.enabled = true;
                    operation.apply();
                    if (sketchState != null) {
                        // Each operation decides whether it joins the undo stack.
                        if (operation.shouldAddToBackstack()) {
                            sketchState.addOperationToUndoStack(operation);
                        }
                    }
                    // The delayed removal is checked first, so it wins if an operation asks for
                    // both kinds.
                    if (operation.shouldRemoveCurrentDrawingViewWithDelay()) {
                        clearCurrentDrawingDelayed();
                    } else if (operation.shouldRemoveCurrentDrawingViewImmediately()) {
                        clearCurrentDrawing();
                    }
                    if (operation.shouldResetToDefaultTool()) {
                        sketchState.setDefaultToolAfterMark();
                    }
                } else {
                    clearCurrentDrawing();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            clearCurrentDrawing();
        }
    }

    /**
     * Tints the bitmap in place. With no sign selected, the new sign being placed is tinted;
     * otherwise the selected sign is. Color.parseColor throws IllegalArgumentException for strings
     * it cannot parse, such as an empty one.
     */
    public void setSignSampleColor(String color) {
        if (!(sketchState.getActiveNode() instanceof DaltetroDomSign)) {
            if (currentDrawing instanceof ActiveSign) {
                Bitmap bitmap = ((ActiveSign) currentDrawing).sign.getSignBitmap();
                DisplayUtils.tintOpaquePixels(bitmap, Color.parseColor(color));
                ((ActiveSign) currentDrawing).sign.setSampleColor(color);
            }
        } else {
            DaltetroDomSign sign = (DaltetroDomSign) sketchState.getActiveNode();
            Bitmap bitmap = sign.getSignBitmap();
            DisplayUtils.tintOpaquePixels(bitmap, Color.parseColor(color));
            ((DaltetroDomSign) sketchState.getActiveNode()).setSampleColor(color);
        }
    }

    /**
     * The node is wrapped as the pending drawing before it is removed, so it stays drawn for 250
     * ms; normal rendering of the selected node is switched back on for the next selection.
     */
    public void deselectNode() {
        if (sketchState.hasActiveNode()) {
            setPendingDrawing(new NodeWrapper(sketchState.getActiveNode()));
            setRenderingActiveNode(true);
            clearPendingDrawingDelayed();
            sketchState.removeActiveNode();
        }
    }

    /**
     * Stops observing the model only when the view is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (sketchState != null) {
            sketchState.deleteObserver(this);
        }
    }

    /**
     * Posts no invalidate; onDraw keeps requesting frames while a drawing is pending, so the frame
     * after the clear drops it.
     */
    public void clearPendingDrawingDelayed() {
        handler.postDelayed(new Runnable() {
            public void run() {
                setPendingDrawing(null);
            }
        }, 250);
    }

    public ActiveNode getCurrentDrawing() {
        return currentDrawing;
    }

    public DaltetroDomDocument getDocument() {
        return sketchState.getDocument();
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public FitMatrix getModelToViewMatrix() {
        return canvasRenderer.getModelToViewMatrix();
    }

    public ToolVisitor getOperationProducer() {
        return operationProducer;
    }

    public PaintCanvasRenderer getRenderer() {
        return canvasRenderer;
    }

    public CanvasModel getSketchState() {
        return sketchState;
    }

    public ActiveNodeFactory getTranslateViewProducer() {
        return translateViewProducer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasRenderer != null && sketchState != null) {
            canvasRenderer.setCanvas(canvas);
            // Drawing order: the selected node (unless hidden), then the current drawing, then the
            // pending drawing on top. The casts need ActiveCanvasRenderer to implement
            // DaltetroCurrentDrawingVisitor.
            if (sketchState.hasActiveNode() && isRenderingActiveNode()) {
                sketchState.getActiveNode().acceptVisitor(canvasRenderer);
            }
            if (currentDrawing != null) {
                currentDrawing.acceptVisitor((DaltetroCurrentDrawingVisitor) canvasRenderer);
            }
            if (pendingDrawing != null) {
                pendingDrawing.acceptVisitor((DaltetroCurrentDrawingVisitor) canvasRenderer);
            }
            // With && binding tighter, redraws are requested on every frame while a node is
            // selected, a non-path drawing is current, or a drawing is pending; path tools
            // invalidate their own rects instead.
            if (sketchState.getActiveNode() != null || currentDrawing != null && !ownsDrawing || pendingDrawing != null) {
                postInvalidate();
            }
        }
    }

    @Override
    public void onNodeDrag(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2, DaltetroDomNode node) {
        // Drags during a pinch are ignored. With no drawing, a drag on a translatable node selects
        // it and starts a translate view at the first event's point; any other drag restores the
        // previous tool, deselects and starts a new draw tool.
        if (scaling) {
            return;
        } else if (currentDrawing == null) {
            if (node != null && sketchState.isNodeTranslatable(node)) {
                if (sketchState.getActiveNode() != node) {
                    sketchState.setActiveNode(node);
                }
                if (node instanceof DaltetroDomSign) {
                    sketchState.editSign(true);
                }
                beginTranslateSign(node, motionEvent.getX(), motionEvent.getY());
            } else {
                sketchState.setCurrentToolToPreviouslySelectedTool();
                deselectNode();
                setCurrentDrawing(annotationViewProducer.createDrawTool(sketchState));
            }
        }
        // The target is the node under the touch, or the current drawing itself when the drag
        // begins on it and it is draggable while drawing.
        Traversable drawingNode = node;
        if (node == null && hitDetector != null && currentDrawing != null && currentDrawing.isDraggableWhileDrawing() && hitDetector.isHit(currentDrawing, motionEvent.getX(), motionEvent.getY())) {
            drawingNode = currentDrawing;
        }
        if (currentDrawing != null) {
            currentDrawing.onNewPoint(motionEvent, motionEvent2, v, v2, drawingNode);
            // Path tools invalidate only their own rect through onPathInvalidated.
            if (!ownsDrawing) {
                postInvalidate();
            }
        }
    }

    public boolean isRenderingActiveNode() {
        return renderingActiveNode;
    }

    public void setAnnotationViewProducer(ToolFactory annotationViewProducer) {
        this.annotationViewProducer = annotationViewProducer;
    }

    public void setDocView(DaltetroSingleDocumentView docView) {
        this.docView = docView;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void setHitDetector(HitTestable hitDetector) {
        this.hitDetector = hitDetector;
    }

    public void setOperationProducer(ToolVisitor operationProducer) {
        this.operationProducer = operationProducer;
    }

    /**
     * Passing true wakes every thread waiting on renderLock.
     */
    public void setRendering(boolean rendering) {
        this.rendering = rendering;
        if (rendering) {
            synchronized (renderLock) {
                renderLock.notifyAll();
            }
        }
    }

    public void setRenderingActiveNode(boolean renderingActiveNode) {
        this.renderingActiveNode = renderingActiveNode;
    }

    /**
     * Replaces the observed model and copies its transform. When stamp or sign loaders exist,
     * hitDetector must already be set; the hit detector and the canvas renderer each get their own
     * sign renderer.
     */
    public void setState(CanvasModel sketchState) {
        if (this.sketchState != null) {
            this.sketchState.deleteObserver(this);
        }
        this.sketchState = sketchState;
        sketchState.addObserver(this);
        canvasRenderer.setModelToViewMatrix(sketchState.getModelToViewTransform());
        StampPackLoader loader = sketchState.getStampPackLoader();
        if (loader != null) {
            hitDetector.setRenderOverlay(loader.getRenderer());
            canvasRenderer.setRenderOverlay(loader.getRenderer());
        }
        VectorSignPackLoader loader2 = sketchState.getSignPackLoader();
        if (loader2 != null) {
            hitDetector.setSignRenderer(loader2.createSignRenderer());
            canvasRenderer.setSignRenderer(loader2.createSignRenderer());
        }
    }

    public void setTranslateViewProducer(ActiveNodeFactory translateViewProducer) {
        this.translateViewProducer = translateViewProducer;
    }

    /**
     * True only while a new sign is resizing or a sign translate view is scaling.
     */
    public boolean isCurrentDrawingScaling() {
        if (currentDrawing instanceof ActiveSign) {
            return ((ActiveSign)currentDrawing).isResizing();
        } else if (currentDrawing instanceof TranslateExistingSignView) {
            return ((TranslateExistingSignView)currentDrawing).isScaling();
        }
        return false;
    }

    /**
     * Forwards the lift, then copies the sign edit flag from the sign view's selected or active
     * state and picks the SIGN or PAN tool to match.
     */
    public void finishCurrentTouch(MotionEvent ev) {
        if (currentDrawing == null) {
            return;
        }
        currentDrawing.onSingleTapUp(ev);
        if (currentDrawing instanceof ActiveSign) {
            sketchState.editSign(((ActiveSign)currentDrawing).selected);
        }
        if (currentDrawing instanceof TranslateExistingSignView) {
            sketchState.editSign(((TranslateExistingSignView)currentDrawing).isActive);
        }
        if (sketchState.isEditSign()) {
            sketchState.setCurrentlySelectedTool(ToolType.SIGN);
        } else {
            sketchState.setCurrentlySelectedTool(ToolType.PAN);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Always updates the transform, but redraws only when something is shown in this overlay.
        if (observable == sketchState) {
            canvasRenderer.setModelToViewMatrix(sketchState.getModelToViewTransform());
            if (sketchState.getActiveNode() != null || currentDrawing != null || pendingDrawing != null) {
                invalidate();
            }
        }
    }

    /**
     * Returns true when the current drawing consumed the scale event.
     */
    public boolean onScale2(ScaleEvent event) {
        if (currentDrawing != null) {
            currentDrawing.onScale(event);
            return true;
        }
        return false;
    }

    /**
     * During a sign edit only the flag is set. Otherwise a drawing that finishes on a new scale is
     * committed and replaced by an ActiveGroup around the selection so the selection follows the
     * pinch; a selection with no drawing gets the same group and is hidden from normal rendering.
     */
    public void onScaleBegin() {
        if (sketchState == null) {
            return;
        }
        if (sketchState.isEditSign()) {
            scaling = true;
            return;
        }

        if (currentDrawing != null) {
            if (currentDrawing.isFinishedOnNewScale()) {
                applyOperation();
                synchronized (drawingLock) {
                    setCurrentDrawing(null);
                }
                if (sketchState.hasActiveNode()) {
                    setCurrentDrawing(new ActiveGroup(translateViewProducer, sketchState));
                }
            }
        } else if (sketchState.hasActiveNode()) {
            setCurrentDrawing(new ActiveGroup(translateViewProducer, sketchState));
            setRenderingActiveNode(false);
        }
        scaling = true;
    }

    /**
     * Needs a model, unlike onScaleBegin. Drawings that finish on scale end are committed and the
     * selected node is shown normally again.
     */
    public void onScaleEnd() {
        if (sketchState.isEditSign()) {
            scaling = false;
            return;
        }

        if (currentDrawing != null) {
            if (currentDrawing.isFinishedOnScaleEnd()) {
                applyOperation();
                setRenderingActiveNode(true);
            }
        }
        scaling = false;
    }

    /**
     * Drops the crop tool, if it is the current drawing, without applying its rect.
     */
    public void resetCrop() {
        if (currentDrawing instanceof CropTool) {
            clearCurrentDrawing();
        }
    }

    /**
     * Removes the selection only if it is a sign, and drops sign views without applying them.
     */
    public void cancelSignEdit() {
        sketchState.editSign(false);
        sketchState.setCurrentlySelectedTool(ToolType.PAN);
        if (sketchState.getActiveNode() instanceof DaltetroDomSign) {
            sketchState.removeActiveNode();
        }
        if (currentDrawing instanceof TranslateExistingSignView || currentDrawing instanceof ActiveSign) {
            clearCurrentDrawing();
        }
    }

    /**
     * Lets the drawing drop its delayed state before it is discarded; no operation is applied.
     */
    public void clearCurrentDrawing() {
        synchronized (drawingLock) {
            if (currentDrawing != null) {
                currentDrawing.wipeDelayedDrawingState();
            }
            setCurrentDrawing(null);
        }
    }

}
