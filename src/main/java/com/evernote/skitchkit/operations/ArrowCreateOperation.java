/*
 * Records a newly drawn arrow as an undoable addition to a document. The constructor converts the
 * on-screen arrow into model space with the given view-to-model matrix. It builds a new DOM arrow
 * from the mapped start and end points, the fill color and the scaled head size, and takes its
 * model-space bounds from a mapped copy of the path. apply adds that one arrow instance to the
 * document and unapply removes it, so undo and redo toggle the same object, while getDomBounds
 * exposes the bounds to callers that grow the document frame.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.markup.PathData;
import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveArrow;
import daltetro.transform.FitMatrix;

/**
 * An undoable operation to add an arrow to an DaltetroDomDocument.
 * 
 */
public class ArrowCreateOperation implements BoundedOperation {

	private DaltetroDomArrow mArrow;
	private DaltetroDomDocument mDocument;
	private transient RectF domBounds;

	public ArrowCreateOperation(ActiveArrow arrow, FitMatrix viewToModelMatrix, DaltetroDomDocument doc) {
		super();
		// The array first holds the start point, which is copied into startLoc before the array is
		// replaced by the end point.
		float[] ends = new float[] { arrow.getStartX(), arrow.getStartY() };
		float[] startLoc = new float[2];
		startLoc[0] = ends[0];
		startLoc[1] = ends[1];
		ends = new float[] { arrow.getEndX(), arrow.getEndY() };
		PathData data = arrow.getEnumerablePath();
		PathData switchData = new PathData();
		// Re-parsing the path's string form gives a separate PathData, whose mapped bounds become
		// domBounds.
		switchData.parsePathData(data.toString());
		viewToModelMatrix.mapPoints(startLoc);
		viewToModelMatrix.mapPoints(ends);
		switchData.transform(viewToModelMatrix);
		// The head size is scaled into model units; for example, a tool size of 12 with a matrix
		// scale of 0.5 gives 6.
		float arrowSize = arrow.getToolArrowSize() * viewToModelMatrix.getScale();
		mArrow = new DaltetroDomArrowImpl();
		mArrow.setFillColor(arrow.getFillColor());
		mArrow.setStartPoint(new DaltetroDomPoint(startLoc[0], startLoc[1]));
		mArrow.setEndPoint(new DaltetroDomPoint(ends[0], ends[1]));
		mArrow.setToolArrowSize(arrowSize);
		data.transform(viewToModelMatrix);
		this.domBounds = switchData.getBounds();
		mDocument = doc;
	}

	@Override
	public void apply() {
		if (mDocument != null && mArrow != null) {
			mDocument.add(mArrow);
		}
	}

	@Override
	public RectF getDomBounds() {
		return domBounds;
	}

	@Override
	public void unapply() {
		if (mDocument != null && mArrow != null) {
			mDocument.remove(mArrow);
		}
	}

	@Override
	public String getAnalyticsString() {
		return "arrow";
	}

	@Override
	public boolean shouldAddToBackstack() {
		return true;
	}

	@Override
	public boolean shouldResetToDefaultTool() {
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
}
