/*
 * Clears a stamp's tail by setting its angle to null, and restores the angle read at construction
 * on undo.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

public class RemoveTailOperation implements UndoableOperation {

    private final DaltetroDomStamp mStamp;
    private Integer mOldStampDegrees;

    public RemoveTailOperation(DaltetroDomStamp stamp) {
        mStamp = stamp;
        // This may already be null when the stamp has no tail; unapply then leaves the stamp
        // without one.
        mOldStampDegrees = stamp.getTailAngleInDegrees();
    }

    @Override
    public void apply() {
        // Null is the no-tail value, the same value StampTailOperation uses to choose this
        // operation.
        mStamp.setTailAngleInDegrees(null);
    }

    @Override
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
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
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return "tail_removed";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
}
