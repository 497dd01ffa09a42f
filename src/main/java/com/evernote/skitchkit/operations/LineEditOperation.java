/*
 * Records an edit of an existing line's end points on top of the path edit done by
 * PathEditOperation. The old end points are read from the DOM line, and the new ones come from the
 * on-screen line and are passed through its view-to-model matrix. apply and unapply then write the
 * new or the old pair.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveLine;
import daltetro.transform.FitMatrix;

public class LineEditOperation extends PathEditOperation {

	private DaltetroDomLine mLine;
	private DaltetroDomPoint mOldStart;
	private DaltetroDomPoint mOldEnd;
	private DaltetroDomPoint mNewStart;
	private DaltetroDomPoint mNewEnd;

	public LineEditOperation(ActiveLine l) {
		super(l);
		mLine = l.getWrappedNode();
		mOldStart = mLine.getStartPoint();
		mOldEnd = mLine.getEndPoint();

		mNewStart = l.getStartPoint();
		mNewEnd = l.getEndPoint();
		FitMatrix mat = l.getViewToModelMatrix();
		mat.mapPoint(mNewStart);
		mat.mapPoint(mNewEnd);
	}

	@Override
	public void apply() {
		super.apply();
		if (mLine != null) {
			mLine.setStartPoint(mNewStart);
			mLine.setEndPoint(mNewEnd);
		}
	}

	@Override
	public void unapply() {
		super.unapply();
		if (mLine != null) {
			mLine.setStartPoint(mOldStart);
			mLine.setEndPoint(mOldEnd);
		}
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}

}
