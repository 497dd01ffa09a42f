/*
 * Records an edit of an existing ellipse, with the PathEditOperation base handling the path. This
 * class snapshots the DOM ellipse's old radii and center and takes the new ones from the on-screen
 * ellipse as they are, with no matrix mapping. apply and unapply run the base step first and then
 * write the new or the old radii and center.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveWrappedEllipse;

public class EllipseEditOperation extends PathEditOperation {

	private DaltetroDomEllipse mEllipse;
	private float mOldXRadius;
	private float mOldYRadius;
	private float mNewXRadius;
	private float mNewYRadius;
	private DaltetroDomPoint mOldCenter;
	private DaltetroDomPoint mNewCenter;

	public EllipseEditOperation(ActiveWrappedEllipse ellipse) {
		super(ellipse);
		mEllipse = ellipse.getWrappedNode();
		mOldXRadius = mEllipse.getXRadius();
		mOldYRadius = mEllipse.getYRadius();
		mNewXRadius = ellipse.getXRadius();
		mNewYRadius = ellipse.getYRadius();
		mOldCenter = mEllipse.getCenter();
		mNewCenter = ellipse.getCenter();
	}

	@Override
	public void apply() {
		super.apply();
		if (mEllipse != null) {
			mEllipse.setYRadius(mNewYRadius);
			mEllipse.setXRadius(mNewXRadius);
			mEllipse.setCenter(mNewCenter);
		}
	}

	@Override
	public void unapply() {
		super.unapply();
		if (mEllipse != null) {
			mEllipse.setYRadius(mOldYRadius);
			mEllipse.setXRadius(mOldXRadius);
			mEllipse.setCenter(mOldCenter);
		}
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}
}
