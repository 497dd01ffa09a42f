/*
 * Wraps a line model node for editing and reports its end points in view coordinates. Each getter
 * builds a new point from the wrapped node's point. It then maps that point through the
 * model-to-view matrix and then the gesture transform matrix, both held by ActiveVector.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomLine;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.ToolVisitor;

import daltetro.transform.FitMatrix;

public class ActiveLine extends ActiveVector implements DaltetroDomLine {
	private DaltetroDomLine mLine;
	public ActiveLine(DaltetroDomLine line, FitMatrix modelToViewMatrix) {
		super(line, modelToViewMatrix);
		mLine = line;
	}
	@Override
	public void acceptProducerVisitor(ToolVisitor v) {
		v.visitLineEdit(this);
	}
	public void setEndPoint(DaltetroDomPoint endPoint) {}

	public void setStartPoint(DaltetroDomPoint startPoint) {}
	
	@Override
	public DaltetroDomPoint getEndPoint() {
		DaltetroDomPoint p = new DaltetroDomPoint(mLine.getEndPoint());
		// Model-to-view comes first because the transform matrix holds drags and pinches recorded
		// in view space, the same order getEnumerablePath uses.
		getModelToViewMatrix().mapPoint(p);
		getTransformMatrix().mapPoint(p);
		return p;
	}

	@Override
	public DaltetroDomPoint getStartPoint() {
		final DaltetroDomPoint p = new DaltetroDomPoint(mLine.getStartPoint());
		getModelToViewMatrix().mapPoint(p);
		getTransformMatrix().mapPoint(p);
		return p;
	}
	@Override
	public DaltetroDomLine getWrappedNode() {
		return mLine;
	}
}
