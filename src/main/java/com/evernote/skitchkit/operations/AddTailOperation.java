/*
 * Sets a stamp's tail angle and restores the previous one on undo. The previous angle is read when
 * the operation is built, so it must be built before any other change to the tail.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

public class AddTailOperation implements UndoableOperation {

    private final DaltetroDomStamp mStamp;
    private Integer mTailPos;
    private Integer mOldStampDegrees;

    public AddTailOperation(DaltetroDomStamp stamp) {
        // When no angle is given, the tail is placed at 180 degrees.
        this(stamp, 180);
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(mTailPos);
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
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
    }

    @Override
    public String getAnalyticsString() {
        return "tail_added";
    }

    public AddTailOperation(DaltetroDomStamp stamp, Integer tailPos) {
        mStamp = stamp;
        mTailPos = tailPos;
        // Read at construction; it may be null when the stamp had no tail, and unapply then sets
        // null back.
        mOldStampDegrees = stamp.getTailAngleInDegrees();
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }
}
