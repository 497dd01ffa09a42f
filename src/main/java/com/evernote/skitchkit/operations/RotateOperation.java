/*
 * Rotates every element of the canvas document, using the right-rotating traverser for clockwise
 * and the left-rotating one otherwise. Undo runs the opposite traverser. The document is changed
 * in place and then handed back to the state with setDocument.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Path;

import app.canvas.CanvasModel;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.traversal.RotateAllElementsLeftTraverser;
import com.evernote.skitchkit.models.traversal.RotateAllElementsRightTraverser;

/**
 * Rotates all elements of the document in the given direction, unapply rotates them back
 */
public class RotateOperation implements UndoableOperation {

    // The direction we are rotating
    private Path.Direction mDirection;
    // The state we are working on
    private CanvasModel mState;

    /**
     * Direction is compared only with Path.Direction.CW, so any other value, including null,
     * rotates left on apply and right on unapply.
     */
    public RotateOperation(Path.Direction direction, CanvasModel state) {
        this.mState = state;
        this.mDirection = direction;
    }

    @Override
    public void apply() {
        // A missing state or document makes apply a no-op.
        if (mState != null && mState.getDocument() != null) {
            DaltetroDomDocument document = mState.getDocument();
            // rotate the document
            (mDirection == Path.Direction.CW
                    ? new RotateAllElementsRightTraverser()
                    : new RotateAllElementsLeftTraverser()).execute(document);

            mState.setDocument(document);
        }
    }

    @Override
    public void unapply() {
        // For a clockwise operation, apply turns right and unapply turns left, so each undo runs
        // the rotation opposite to the one apply ran.
        if (mState != null && mState.getDocument() != null) {
            DaltetroDomDocument document = mState.getDocument();
            // rotate the document back
            (mDirection == Path.Direction.CW
                ? new RotateAllElementsLeftTraverser()
                : new RotateAllElementsRightTraverser()).execute(document);

            mState.setDocument(document);
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
