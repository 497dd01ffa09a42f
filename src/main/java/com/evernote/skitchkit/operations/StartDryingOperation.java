/*
 * Starts a wet pen stroke drying on the active drawing view when applied. unapply does nothing,
 * and the step is not added to the backstack and does not reset the tool, so it acts as a one-way
 * trigger.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;

public class StartDryingOperation implements UndoableOperation {

    private WetPenStroke mPenView;
    private DaltetroActiveDrawingView mActiveDrawingView;
    
    public StartDryingOperation(WetPenStroke penView,DaltetroActiveDrawingView activeDrawingView) {
        mPenView = penView;
        mActiveDrawingView = activeDrawingView;
    }
    
    @Override
    public void apply() {
        // There is no guard here, so each call to apply starts drying again.
        mPenView.startDrying(mActiveDrawingView);
    }

    @Override
    public void unapply() {
        // empty
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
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
