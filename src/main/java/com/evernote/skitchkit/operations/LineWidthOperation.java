/*
 * Sets a vector's line width and restores the width read at construction on undo.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomVector;

public class LineWidthOperation implements UndoableOperation {

    private DaltetroDomVector mVector;
    private float mOldSize;
    private float mNewSize;

    public LineWidthOperation(DaltetroDomVector vector, float lineWidth) {

        float actualSize = lineWidth;
        // Strokes whose stroke alpha is below 0.9 get twice the requested width: 4 at alpha 0.5
        // becomes 8, while 4 at alpha 1.0 stays 4. The alpha is read only here, so a later colour
        // change does not alter the stored width.
        if (vector.getStrokeColor().getAlpha() < 0.9) {
            actualSize *= 2;
        }

        mOldSize = vector.getLineWidth();
        mNewSize = actualSize;
        mVector = vector;
    }

    @Override
    public void apply() {
        mVector.setLineWidth(mNewSize);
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
    public void unapply() {
        mVector.setLineWidth(mOldSize);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
