/*
 * Wraps a vector model node while it is edited on screen. The constructor copies stroke, fill and
 * path from the node and converts the line width to view units. Two matrices turn the stored path
 * into what is drawn: the model-to-view matrix maps model coordinates to the view, and the
 * transform matrix gathers drag translation and pinch scale and rotation in view space.
 * getEnumerablePath applies both, and the center, bounds and subclass getters derive from it. The
 * wrapped node itself is never written here.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import daltetro.transform.FitMatrix;
import app.markup.PathData;

public class ActiveVector extends ActiveNodeBase {
	private DaltetroDomVector mDomNode;
	
	private FitMatrix mTransformMatrix;

	public DaltetroDomNode getWrappedNode() {
		return mDomNode;
	}

	private FitMatrix mModelToViewMatrix;
	
	public ActiveVector(DaltetroDomVector vector, FitMatrix modelToViewMatrix) {
		super();
		mDomNode = vector;
		setStrokeColor(mDomNode.getStrokeColor());
		// The width is multiplied by the view scale, so a 2 unit model stroke at scale 1.5 becomes
		// 3.
		setLineWidth(mDomNode.getLineWidth() * modelToViewMatrix.getScale());
		setPath(mDomNode.getPath());
		setFillColor(mDomNode.getFillColor());
		mTransformMatrix = new FitMatrix();
		mModelToViewMatrix = modelToViewMatrix;
	}
	@Override
	public void acceptProducerVisitor(ToolVisitor v) {
		v.execute(this);
	}
	// Transformations
	public void setModelToViewMatrix(FitMatrix modelToViewMatrix) {
		mModelToViewMatrix = modelToViewMatrix;
	}
	
	/**
	 * Stores the inverse of the given matrix.
	 */
	public void setViewToModelMatrix(FitMatrix viewToModelMatrix) {
		FitMatrix m = new FitMatrix();
		viewToModelMatrix.invert(m);
		setModelToViewMatrix(m);
	}
	
	public FitMatrix getModelToViewMatrix() {
		return mModelToViewMatrix;
	}
	public FitMatrix getViewToModelMatrix() {
		if (mModelToViewMatrix == null) return null;
		FitMatrix m = new FitMatrix();
		mModelToViewMatrix.invert(m);
		return m;
	}
	public FitMatrix getTransformMatrix() {
		return mTransformMatrix;
	}
	/**
	 * Returns the enumerable path in view coordinates
	 */
	public PathData getEnumerablePath() {
		String p = getPath();
		PathData e = new PathData();
		e.parsePathData(p);
		e.transform(mModelToViewMatrix);
		e.transform(mTransformMatrix);
		return e;
	}
	/**
	 * Returns the android path of the enumerable path
	 */
	public Path getAndroidPath() {
		return getEnumerablePath().getPath();
	}
	public void acceptVisitor(DaltetroDomVisitor v) {
		v.execute(this);
	}
	@Override
	public DaltetroDomPoint getCenter() {
		Point androidPoint = getEnumerablePath().getCenter();
		DaltetroDomPoint center = new DaltetroDomPoint();
		center.setX(androidPoint.x);
		center.setY(androidPoint.y);
		return center;
	}
	private float mCurScaleFactor = 0;
	
	@Override
	public void onScale(ScaleEvent evt) {
		if (evt == null || mTransformMatrix == null) return;
		// An event whose factor equals the last one applied is skipped, so the same factor is not
		// compounded twice.
		if (mCurScaleFactor == evt.getScaleFactor()) return;
		mCurScaleFactor = evt.getScaleFactor();
		// Shrinking stops when the view-space bounds cover less than 100 square units; for example
		// a 9 by 10 box (90) is not shrunk further, and that event also skips rotation. Growing is
		// not limited.
		if (evt.getScaleFactor() < 1.0) {
			RectF bounds = getEnumerablePath().getBounds();
			if (bounds.height() * bounds.width() < 100f) {
				return;
			}
			mTransformMatrix.postScale(evt.getScaleFactor(), evt.getScaleFactor(), getCenter().getX(), getCenter().getY());
		} else {
			mTransformMatrix.postScale(evt.getScaleFactor(), evt.getScaleFactor(), getCenter().getX(), getCenter().getY());
		}
		mTransformMatrix.postRotate(evt.getRotation(), getCenter().getX(), getCenter().getY());
	}
	@Override
	public void wipeDelayedDrawingState() {
		
	}
	@Override
	public void finish() {
		
	}
	@Override
	public boolean isWrappingCurrentNode() {
		return true;
	}
	@Override
	public boolean isFinishedOnScaleEnd() {
		return true;
	}
	@Override
	public boolean isFinishedOnNewScale() {
		return true;
	}
	@Override
	public boolean isDraggableWhileDrawing() {
		return false;
	}
	@Override
	public void onNewPoint(MotionEvent last, MotionEvent cur, float dx, float dy, Traversable targetNode) {
		// Translates by the negated deltas, so a dx of 5 moves the shape by -5 in view x.
		mTransformMatrix.postTranslate(-1.0f * dx, -1.0f * dy);
	}
	@Override
	public void onSingleTapUp(MotionEvent evt) {
		
	}
}
