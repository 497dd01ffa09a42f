package com.evernote.skitchkit.operations;

import java.util.Collection;
import java.util.LinkedList;

/**
 * This is an operation made of several operations, which are applied and unapplied together.
 */
public abstract class CompositeOperation implements UndoableOperation {

    /**
     * The list of operations this composite holds
     */
    private Collection<UndoableOperation> mOperations = new LinkedList<>();

    /**
     * Adds an operation to the list we contain
     * @param op the operation to add
     */
    public void addOperation(UndoableOperation op) {
        // setOperations may leave the list null; it is created again here.
        if (mOperations == null) {
            mOperations = new LinkedList<>();
        }
        mOperations.add(op);
    }

    @Override
    public void apply() {
        // A null or empty list makes apply a no-op; unapply does the same.
        if (mOperations == null || mOperations.size() == 0) {
            return;
        }
        // Apply each contained operation in order
        for (UndoableOperation op : mOperations) {
            op.apply();
        }
    }

    /**
     * Gets the set of operations this composite has
     *
     * @return the set of operations this composite has
     */
    public Collection<UndoableOperation> getOperations() {
        // This is the held collection itself, so changes to it change what apply and unapply run.
        return mOperations;
    }

    /**
     * Sets the set of operations this composite has
     *
     * @param operations the set of operations this composite has
     */
    public void setOperations(Collection<UndoableOperation> operations) {
        mOperations = operations;
    }

    @Override
    public void unapply() {
        if (mOperations == null || mOperations.size() == 0) {
            return;
        }
        // Unapply runs in insertion order, the same as apply, not in reverse.
        for (UndoableOperation op : mOperations) {
            op.unapply();
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public abstract boolean shouldResetToDefaultTool();

    @Override
    public abstract boolean shouldAddToBackstack();

    @Override
    public abstract boolean shouldRemoveCurrentDrawingViewImmediately();

    @Override
    public abstract boolean shouldRemoveCurrentDrawingViewWithDelay();
}
