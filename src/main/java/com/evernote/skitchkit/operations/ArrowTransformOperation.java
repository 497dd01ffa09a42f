/*
 * Records a move or resize of an existing arrow as an undoable change. The constructor reads the
 * new end points and head size from the on-screen arrow and maps them through the matrix returned
 * by getViewToModelMatrix. It snapshots the old values from the wrapped DOM arrow before anything
 * is written. It then hands the mapped path bounds to the DocumentBoundsOperation base, which
 * precomputes an enlarged document frame. apply writes the new values and then the new frame, and
 * unapply restores the old values and then the old frame.
 */
package com.evernote.skitchkit.operations;

import app.markup.PathData;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveWrappedArrow;
import daltetro.transform.FitMatrix;

/**
 * 
 * An undoable operation to change the visual size and bounds of a transformed arrow.
 * 
 */
public class ArrowTransformOperation extends DocumentBoundsOperation {

	private DaltetroDomArrow mArrow;
	private DaltetroDomPoint mNewStartPoint;
	private DaltetroDomPoint mNewEndPoint;
	private DaltetroDomPoint mOldStartPoint;
	private DaltetroDomPoint mOldEndPoint;
	private float mNewArrowToolSize;
	private float mOldArrowToolSize;

	/**
	 * Initializes the ArrowTransformOperation to modify the specified DaltetroDomDocument based on the transformations
	 * performed in the displayed ActiveWrappedArrow.
	 * 
	 * @param activeArrow the ActiveWrappedArrow that was modified
	 * @param doc the DaltetroDomDocument containing the DaltetroDomArrow that activeArrow represents
	 */
	public ArrowTransformOperation(ActiveWrappedArrow activeArrow, DaltetroDomDocument doc) {
		super();
		mArrow = activeArrow.getWrappedNode();
		FitMatrix modelToViewMatrix = activeArrow.getViewToModelMatrix();
		float[] points = new float[] { activeArrow.getStartX(), activeArrow.getStartY() };
		modelToViewMatrix.mapPoints(points);
		float[] endPoints = new float[] { activeArrow.getEndX(), activeArrow.getEndY() };
		modelToViewMatrix.mapPoints(endPoints);
		mNewStartPoint = new DaltetroDomPoint(points[0], points[1]);
		mNewEndPoint = new DaltetroDomPoint(endPoints[0], endPoints[1]);
		// The head size is multiplied by the matrix scale, so a size of 10 at scale 2 becomes 20.
		mNewArrowToolSize = activeArrow.getToolArrowSize() * modelToViewMatrix.getScale();
		// The old values are read here, before any apply, so that unapply can restore the arrow as
		// it was before the edit.
		mOldStartPoint = mArrow.getStartPoint();
		mOldEndPoint = mArrow.getEndPoint();
		mOldArrowToolSize = mArrow.getToolArrowSize();
		PathData pd = new PathData();
		pd.parsePathData(activeArrow.getEnumerablePath().toString());
		pd.transform(modelToViewMatrix);
		// The document must be set before setBoundingRect, because setBoundingRect computes the
		// new frame only when a document is already present.
		setDocument(doc);
		setBoundingRect(pd.getBounds());

	}

	@Override
	public void apply() {
		mArrow.setStartPoint(mNewStartPoint);
		mArrow.setEndPoint(mNewEndPoint);
		mArrow.setToolArrowSize(mNewArrowToolSize);
		super.apply();
	}

	@Override
	public void unapply() {
		mArrow.setStartPoint(mOldStartPoint);
		mArrow.setEndPoint(mOldEndPoint);
		mArrow.setToolArrowSize(mOldArrowToolSize);
		super.unapply();
	};

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}
	
	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}
	
	@Override
	public String getAnalyticsString() {
		return null;
	}

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // Unlike arrow creation, this edit asks for the drawing view to be removed at once rather
        // than after a delay.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
}
