/*
 * Wraps an ellipse model node for editing and reports its radii from the bounds of the transformed
 * path in view space, rather than from the node's stored radii.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.ToolVisitor;

import daltetro.transform.FitMatrix;

public class ActiveWrappedEllipse extends ActiveVector implements DaltetroDomEllipse {
	private DaltetroDomEllipse mEllipse;
	public ActiveWrappedEllipse(DaltetroDomEllipse ellipse, FitMatrix modelToViewMatrix) {
		super(ellipse, modelToViewMatrix);
		mEllipse = ellipse;
	}
	@Override
	public void acceptProducerVisitor(ToolVisitor visitor) {
		// Ellipses go to the ellipse-edit visit.
		visitor.visitEllipseEdit(this);
	}
	@Override
	public Float getXRadius() {
		// Half the view-space bounds width, so a path 80 wide after scaling gives 40. RectF bounds
		// are axis-aligned, so rotating the path changes this value.
		return getEnumerablePath().getBounds().width() / 2.0f;
	}
	@Override
	public void setXRadius(float radius) {}
	@Override
	public Float getYRadius() {
		return getEnumerablePath().getBounds().height() / 2.0f;
	}
	@Override
	public void setYRadius(float radius) {}
	@Override
	public DaltetroDomEllipse getWrappedNode() {
		return mEllipse;
	}
	@Override
	public void setTheta(float theta) {
		
	}
	@Override
	public Float getTheta() {
		return null;
	}
	@Override
	public void setCenter(DaltetroDomPoint center) {
		
	}

}
