/*
 * Turns a finished active node or tool into the undoable operation that records it.
 * produceOperation takes the lock, refreshes the shared view state, document and view-to-model
 * transform from the active view, and clears the current operation. It then lets the node call
 * back into the matching visit or execute method, which stores its result in currentOperation.
 * Many drawing operations pass through setOperation, which wraps them in a
 * BoundingCompositeOperation. Edits such as text editing, stamp or text resizing, pixelating and
 * cropping are stored directly.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.signs.TranslateExistingSignView;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveArrow;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveWrappedEllipse;
import com.evernote.skitchkit.views.active.ActiveGroup;
import com.evernote.skitchkit.views.active.ActiveLine;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeBase;
import com.evernote.skitchkit.views.active.ActivePolygon;
import com.evernote.skitchkit.views.active.ActiveRoundedRect;
import com.evernote.skitchkit.views.active.ActiveSign;
import com.evernote.skitchkit.views.active.ActiveStamp;
import com.evernote.skitchkit.views.active.ActiveWrappedText;
import com.evernote.skitchkit.views.active.ActiveTextNode;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveWrappedArrow;
import com.evernote.skitchkit.views.active.BoundingBoxTool;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.PixelatorTool;
import com.evernote.skitchkit.views.active.StampTextEditor;
import com.evernote.skitchkit.views.active.StraightLine;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;
import app.canvas.CanvasModel;
import daltetro.transform.FitMatrix;

import java.util.concurrent.locks.ReentrantLock;

public class OperationBuilder implements ToolVisitor {
    /**
     * Document, view state and transform are refreshed by produceOperation and
     * createStampOperation, then read by the callbacks, so a callback sees the values from the
     * most recent refresh.
     */
    private DaltetroDomDocument document;
    private DaltetroActiveDrawingView activeView;
    private CanvasModel viewState;
    private FitMatrix viewToModel;
    private boolean enabled;
    /**
     * Written by whichever callback the node dispatches to. It stays null for nodes whose callback
     * sets nothing.
     */
    private UndoableOperation currentOperation;
    /**
     * The lock is reentrant, so a group selection can call produceOperation again on the same
     * thread while the outer call still holds it.
     */
    private ReentrantLock lock;

    public OperationBuilder(DaltetroActiveDrawingView view) {
        this.activeView = view;
        this.enabled = true;
        this.lock = new ReentrantLock();
    }

    private void setTextOperation(DaltetroDomText text) {
        this.setOperation(new AddTextOperation(text, document, this.activeView.getRenderer()));
    }

    // While enabled, the operation is wrapped in a BoundingCompositeOperation
    private void setOperation(BoundedOperation op) {
        currentOperation = op;
        // The constructor sets enabled to true and no method here clears it, so in this class
        // every operation passed through here is wrapped and the content scale factor is updated.
        if (this.isEnabled()) {
            currentOperation = new BoundingCompositeOperation(op, viewState);
            viewState.setContentScaleFactorIfNeeded();
        }
    }

    @Override
    public void visitEllipseEdit(ActiveWrappedEllipse ellipse) {
        this.setOperation(new EllipseEditOperation(ellipse));
    }

    @Override
    public void visitFreehand(ActiveEllipse ellipse) {
        this.setOperation(new EllipseOperation(ellipse, viewToModel, document));
    }

    @Override
    public void visitArrow(ActiveWrappedArrow arw) {
        currentOperation = new ArrowTransformOperation(arw, document);
    }

    @Override
    public void visitWetPen(WetPenStroke stroke) {
        currentOperation = new StartDryingOperation(stroke, activeView);
    }

    /**
     * Leaves currentOperation null, so produceOperation returns null for such nodes.
     */
    @Override
    public void visitNoop(ActiveNode node) {
    }

    @Override
    public void visitLine(StraightLine line) {
        this.setOperation(new LineOperation(line, viewToModel, document));
    }

    @Override
    public void execute(ActiveTextNode node) {
        // A text node already in the document is an edit of existing text. Otherwise it is new
        // text and goes through the wrapped add path.
        if (document.containsNode(node.getWrappedNode())) {
            currentOperation = new EditTextOperation(node, this.activeView);
        } else {
            this.setTextOperation(node.getWrappedNode());
        }
    }

    @Override
    public void visitLineEdit(ActiveLine line) {
        this.setOperation(new LineEditOperation(line));
    }

    @Override
    public void visitRectangle(BoundingBoxTool bbt) {
        this.setOperation(new RectangleOperation(bbt, viewToModel, document));
    }

    @Override
    public UndoableOperation produceOperation(ActiveNode node) {
        // A null node returns null without taking the lock or touching the shared fields.
        if (node == null) {
            return null;
        }
        lock.lock();
        try {
            // Cleared first, so a callback that sets nothing does not return the operation from
            // the previous call.
            currentOperation = null;
            viewState = activeView.getSketchState();
            document = viewState.getDocument();
            viewToModel = viewState.getViewToModelTransform();

            node.acceptProducerVisitor(this);

            return currentOperation;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public UndoableOperation createStampOperation(DaltetroDomStamp stamp, String pack, Integer number) {
        lock.lock();
        try {
            viewState = activeView.getSketchState();
            document = viewState.getDocument();
            viewToModel = viewState.getViewToModelTransform();
            // Unlike produceOperation, this leaves currentOperation untouched and returns the
            // stamp operation directly.
            return new AddStampOperation(stamp, pack, number, document);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public UndoableOperation createNodeOperation(DaltetroDomNode node) {
        // Reads the document straight from the active view, without the lock or the cached fields.
        // Returns null when there is no view or no state.
        if (activeView != null && activeView.getSketchState() != null) {
            return new RemoveNodeOperation(activeView.getSketchState().getDocument(), node);
        }
        return null;
    }

    @Override
    public void visitGroup(ActivePolygon polygon) {
        this.setOperation(new PolygonEditOperation(polygon));
    }

    @Override
    public void visitRectangleDraw(ActiveRoundedRect rect) {
        this.setOperation(new RoundRectOperation(rect, viewToModel, document));
    }
    @Override
    public void visitGroupSelection(ActiveGroup group) {
        // The BatchOperation constructor calls produceOperation once per child, re-entering the
        // lock and overwriting currentOperation each time. This assignment runs only after the
        // constructor returns, so the batch is what the outer call finally returns.
        currentOperation = new BatchOperation(group.getActiveNodes(), this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void execute(StampTextEditor node) {
        currentOperation = new ChangeStampTextOperation(node, document);
    }

    @Override
    public void execute(ActiveCustomStamp node) {
        this.setOperation(new StampOperation(node, viewToModel, document, viewState.getStampPackLoader()));
    }

    /**
     * Signs produce no operation, so produceOperation returns null for them.
     */
    @Override
    public void execute(ActiveSign sign) {
    }

    @Override
    public void execute(TranslateExistingSignView sign) {
    }

    @Override
    public void execute(ActiveStamp node) {
        this.currentOperation = new ResizeStampOperation(node, document);
    }

    @Override
    public void execute(ActiveArrow node) {
        this.setOperation(new ArrowCreateOperation(node, viewToModel, document));
    }


    @Override
    public void execute(ActiveNodeBase node) {
        this.setOperation(new AddMarkerOperation(node, viewToModel, document));
    }

    @Override
    public void execute(ActiveWrappedText node) {
        this.currentOperation = new ResizeTextOperation(node, document, this.activeView.getRenderer());
    }

    @Override
    public void execute(ActiveVector vector) {
        this.setOperation(new PathEditOperation(vector));
    }

    @Override
    public void execute(PixelatorTool tool) {
        currentOperation = new PixelateOperation(tool, activeView);
    }

    @Override
    public void execute(CropTool tool) {
        // Uses the viewState cached by the last refresh. CropOperation rejects a null state, so
        // this must run inside produceOperation or after another refresh.
        currentOperation = new CropOperation(tool, viewState);
    }
}
