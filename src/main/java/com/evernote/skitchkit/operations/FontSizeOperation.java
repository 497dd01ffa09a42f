/*
 * Sets a text node's font size through its font object and sets back the size read at construction
 * on undo, so it must be built before the size changes.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomText;

public class FontSizeOperation implements UndoableOperation {

    private DaltetroDomText mText;
    private float mOldFontSize;
    private float mNewFontSize;

    public FontSizeOperation(DaltetroDomText text, float newSize) {
        mText = text;
        // Captured here rather than in apply, so undo returns to the size at the moment the
        // operation was created.
        mOldFontSize = mText.getFont().getSize();
        mNewFontSize = newSize;
    }

    @Override
    public void apply() {
        mText.getFont().setSize(mNewFontSize);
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
        mText.getFont().setSize(mOldFontSize);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
