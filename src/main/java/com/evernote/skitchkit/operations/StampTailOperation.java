package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * Runs the tail change and then the text change. Both capture the stamp's state when this
 * operation is built, so undo returns to that state.
 */
public class StampTailOperation extends CompositeOperation {

    /**
     * This operation can:
     *   - add a tail to a stamp (or change the tail position)
     *   - remove a tail from a stamp
     *   - change the stamp text
     * @param stamp The stamp
     * @param newText the new text on the stamp
     * @param newTailAngleInDegrees if this is null, the tail should
     *                              be removed. Otherwise, set it to this
     *                              value.
     */
    public StampTailOperation(DaltetroDomStamp stamp, String newText, Integer newTailAngleInDegrees) {
        // A null angle means removal, not "leave the tail unchanged".
        if (newTailAngleInDegrees == null) {
            addOperation(new RemoveTailOperation(stamp));
        } else {
            addOperation(new AddTailOperation(stamp, newTailAngleInDegrees));
        }
        addOperation(new StampTextOperation(stamp, newText));
    }

    /**
     * Kept off the backstack, so this change is not an undo step of its own.
     */
    @Override
    public boolean shouldAddToBackstack() {
        return false;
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
        return null;
    }
}
