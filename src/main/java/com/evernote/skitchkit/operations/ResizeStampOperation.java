/*
 * Records a stamp's frame and tail angle before and after a resize. Old values come from the model
 * stamp, and new values from the active stamp, whose frame is mapped from view to model
 * coordinates. The mapped frame becomes the bounding rect used by DocumentBoundsOperation. apply
 * and unapply switch between the two states, and the base-class canvas handling can be turned off
 * with setExpandingCanvas.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.views.active.ActiveStamp;

public class ResizeStampOperation extends DocumentBoundsOperation {

    private DaltetroDomStamp mStamp;

    private DaltetroDomRect mOldFrame;
    private DaltetroDomRect mNewFrame;
    private Integer mOldTail;
    private Integer mNewTail;
    
    /**
     * True by default. When false, apply and unapply skip the base class, so only the frame and
     * tail angle change.
     */
    private boolean mExpandingCanvas;

    public ResizeStampOperation(ActiveStamp resizedStamp, DaltetroDomDocument doc) {

        setDocument(doc);

        mExpandingCanvas = true;
        
        mStamp = resizedStamp.getWrappedNode();
        mOldFrame = mStamp.getFrame();
        // The active stamp's frame is in view space. It is mapped in place into model space on the
        // next line, before it is stored or used for bounds.
        mNewFrame = new DaltetroDomRect(resizedStamp.getFrame());

        // The frame returned from ActiveStamp is in view coordinates.
        resizedStamp.getViewtoModelMatrix().mapRect2(mNewFrame);
        
        mOldTail = mStamp.getTailAngleInDegrees();
        mNewTail = resizedStamp.getTailAngleInDegrees();

        // Bounds are given in model coordinates, since the mapping above has already run.
        setBoundingRect(mNewFrame.getRectF());
    }

    @Override
    public void apply() {
        if(mExpandingCanvas) {
            super.apply();
        }        
        mStamp.setFrame(mNewFrame);
        mStamp.setTailAngleInDegrees(mNewTail);
    }

    /**
     * Takes effect on the next apply or unapply. Keep it the same for both, so that undo reverses
     * exactly what apply did.
     */
    public void setExpandingCanvas(boolean shouldExpand) {
        mExpandingCanvas = shouldExpand;
    }

    @Override
    public void unapply() {
        if(mExpandingCanvas) {
            super.unapply();
        }        
        mStamp.setFrame(mOldFrame);
        mStamp.setTailAngleInDegrees(mOldTail);
    }

    @Override
    public boolean shouldResetToDefaultTool() {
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
}
