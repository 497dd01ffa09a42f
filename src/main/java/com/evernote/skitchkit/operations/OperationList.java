/*
 * Groups one undoable operation per node, each built by the shared OperationFactory from the node
 * and the canvas state. The group is applied and unapplied together as a single backstack entry.
 */
package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OperationList implements UndoableOperation {
    private List<UndoableOperation> mOperations;

    public OperationList(Collection<DaltetroDomNodeImpl> nodes, CanvasModel daltetroDrawingState) {

        // One entry is added per node, in the collection's iteration order. A null from the
        // factory stays in the list and is skipped by apply and unapply.
        mOperations = new ArrayList<UndoableOperation>(nodes.size());
        for (DaltetroDomNode node : nodes) {
            mOperations.add(OperationFactory.getInstance().createOperation(node, daltetroDrawingState));
        }
    }

    public OperationList(DaltetroDomNode node, CanvasModel daltetroDrawingState) {

        // Single-node form; a capacity of one fits its only entry.
        mOperations = new ArrayList<UndoableOperation>(1);
        mOperations.add(OperationFactory.getInstance().createOperation(node, daltetroDrawingState));
    }

    @Override
    public void apply() {
        for (UndoableOperation op : mOperations) {
            if (op != null) {
                op.apply();
            }
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public void unapply() {
        // Undo walks the list in the same forward order as apply, not in reverse.
        for (UndoableOperation op : mOperations) {
            if (op != null) {
                op.unapply();
            }
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
