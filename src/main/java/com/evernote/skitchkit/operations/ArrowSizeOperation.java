/*
 * Changes an arrow's head size, capped at one fifth of the arrow's length, and restores the old
 * size and start point on undo. Both old values are read at construction.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomPoint;

public class ArrowSizeOperation implements UndoableOperation {

    private DaltetroDomArrow mArrow;
    private float mOldArrowSize;
    private float mNewArrowSize;

    private DaltetroDomPoint mNewStartPoint;
    private DaltetroDomPoint mOldStartPoint;

    public ArrowSizeOperation(DaltetroDomArrow arrow, float newSize) {
        mArrow = arrow;
        mOldArrowSize = mArrow.getToolArrowSize();
        mOldStartPoint = mArrow.getStartPoint();

        float[] start = {mOldStartPoint.getX(), mOldStartPoint.getY()};
        float[] end = {mArrow.getEndPoint().getX(), mArrow.getEndPoint().getY()};

        // One fifth of the straight distance from start to end: start (0,0) and end (30,40) give
        // 50 / 5 = 10.
        float dist = (float) Math.sqrt(Math.pow((end[0] - start[0]), 2) + Math.pow((end[1] - start[1]), 2)) / 5;

        // The smaller of the requested size and that cap is kept, so a request of 12 becomes 10
        // while 8 stays 8.
        if (newSize < dist) {
            mNewArrowSize = newSize;
        } else {
            mNewArrowSize = dist;
        }

        // The start point set by apply is the one read at construction.
        mNewStartPoint = mOldStartPoint;
    }

    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setToolArrowSize(mNewArrowSize);
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setToolArrowSize(mOldArrowSize);
    }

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
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

}
