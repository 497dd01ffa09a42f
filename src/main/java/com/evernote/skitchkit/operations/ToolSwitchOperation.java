package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;
import daltetro.style.ToolType;

/**
 * This operation switches the currently selected tool on the view state. Unapply restores the
 * tool that was selected before, a later apply restores the tool that was replaced by unapply.
 */
public class ToolSwitchOperation implements UndoableOperation {

    // The state we are working on
    private CanvasModel mViewState;
    // The tool we used to have
    private ToolType mPrevTool;
    // The tool that was selected when we were last unapplied
    private ToolType mCurTool;

    /**
     * @param viewState the viewState to work on
     */
    public ToolSwitchOperation(CanvasModel viewState) {
        this.mViewState = viewState;
    }

    /**
     * Without a view state, apply and unapply both return at once and change nothing.
     */
    public ToolSwitchOperation() {
    }

    @Override
    public void apply() {
        if (mViewState == null) {
            return;
        }
        // Recorded on every apply so unapply can restore it. On the first apply mCurTool is still
        // null, so the tool is only recorded, not changed.
        mPrevTool = mViewState.getCurrentlySelectedTool();
        // If we have a current tool saved, set that as the tool on the viewState
        if (mCurTool != null) {
            mViewState.setCurrentlySelectedTool(mCurTool);
        }
    }

    @Override
    public void unapply() {
        // An unapply before any apply with a view state finds mPrevTool null and does nothing.
        if (mViewState == null || mPrevTool == null) {
            return;
        }
        // Save the tool currently selected on the viewState and then set it to the prev tool
        mCurTool = mViewState.getCurrentlySelectedTool();
        mViewState.setCurrentlySelectedTool(mPrevTool);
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
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
