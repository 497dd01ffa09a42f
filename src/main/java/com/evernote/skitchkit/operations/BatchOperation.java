/*
 * Collects one undoable operation per active node, built by a ToolVisitor, and treats them as one
 * step. The visitor runs once per node in the collection's order, and apply and unapply then walk
 * the stored operations in that same insertion order.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.active.ActiveNode;

import java.util.ArrayList;
import java.util.Collection;

public class BatchOperation implements UndoableOperation {

    private Collection<UndoableOperation> operations = new ArrayList<UndoableOperation>();

    /**
     * Each node's operation is built now, so it captures the node's state at construction time. An
     * empty collection gives a batch that does nothing.
     */
    public BatchOperation(Collection<ActiveNode> nodes, ToolVisitor visitor) {
        for (ActiveNode node : nodes) {
            operations.add(visitor.produceOperation(node));
        }
    }

    @Override
    public void apply() {
        for (UndoableOperation op : operations) {
            op.apply();
        }
    }

    @Override
    public void unapply() {
        for (UndoableOperation op : operations) {
            op.unapply();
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
