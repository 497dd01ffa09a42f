/*
 * Bundles an operation that reports model-space bounds with the follow-up work it needs. A
 * DocumentBoundsOperation grows the document frame to those bounds, and a ToolSwitchOperation is
 * added after it, in that order. The bounds are read from the wrapped operation while this
 * composite is built, so its getDomBounds must already be valid right after its construction. The
 * analytics name and the backstack, tool-reset and view-removal flags all come from the wrapped
 * operation, with null or false as the fallback when it is absent.
 */
package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;

public class BoundingCompositeOperation extends CompositeOperation {

    private BoundedOperation mBoundingOperation;

    public BoundingCompositeOperation(BoundedOperation o, CanvasModel canvasModel) {
        super();
        initOperations(o, canvasModel);
    }

    private void initOperations(BoundedOperation op, CanvasModel canvasModel) {
        mBoundingOperation = op;
        addOperation(mBoundingOperation);
        addOperation(new DocumentBoundsOperation(canvasModel.getDocument(), mBoundingOperation));
        addOperation(new ToolSwitchOperation(canvasModel));
    }

    @Override
    public String getAnalyticsString() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.getAnalyticsString();
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldAddToBackstack();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldRemoveCurrentDrawingViewImmediately();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldRemoveCurrentDrawingViewWithDelay();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldResetToDefaultTool();
        } else {
            return false;
        }
    }
}
