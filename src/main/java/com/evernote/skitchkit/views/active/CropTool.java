/*
 * Crop box that the user drags or resizes over the image in view coordinates. Each gesture is
 * hit-tested against an outer rect (the box grown by the touch radius) and an inner rect (the box
 * shrunk by it). Inside the inner rect drags the box, the band between them resizes sides, and
 * anything else does nothing. Moves and resizes are bounded against the image frame mapped to view
 * space. A SideTracker, reset at each new gesture, decides which sides may move. updateRects
 * rebuilds the inner and outer rects after every change, so hit tests use the current box.
 */
package com.evernote.skitchkit.views.active;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import bitmaputil.SideTracker;
import com.evernote.skitchkit.R;
import com.evernote.skitchkit.graphics.BoundedRectangle;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ToolVisitor;

import app.gesture2.ScaleEvent;
import app.canvas.CanvasModel;

public class CropTool extends BoundingBoxTool {
	public SideTracker mMutexTwoDimentionalRectSideLock;

	private BoundedRectangle.Side getSideFor(final float touch,
			final BoundedRectangle.Axis axis) {
		final float sign = Math.signum(touch);
		// a positive offset from the center picks the max side, anything
		// else the min side
		return sign == 1 ? axis.getMaxSide() : axis.getMinSide();
	}

	/**
	 * Compares the magnitude, so offsets on either side of center count; both bounds are
	 * exclusive.
	 */
	private boolean isBetween(final float test, final float min, final float max) {
		final float magAbs = Math.abs(test);
		return magAbs > min && magAbs < max;
	}

	private RectF mImageRect;

	private boolean isWithinSides(final float focus, final RectF container,
			final BoundedRectangle.Axis a) {
		final float min = a.getMinSide().getSide(container);
		final float max = a.getMaxSide().getSide(container);

		return focus > min && focus < max;
	}

	private enum CropAction {
		Drag, Scale, None
	};

	/**
	 * Android's RectF.contains(RectF) is edge-inclusive, so a touch on a rect's border counts as
	 * inside. With radius 100 and a box from 200 to 600 in x, x 350 lies in the inner rect
	 * (300..500) and drags, x 550 resizes, and x 750 is outside the outer rect (100..700).
	 */
	private CropAction hitTest(final float x, final float y) {
		final RectF leaf = new RectF(x, y, x, y);
		final boolean intersects = mOuterRect.contains(leaf);
		final boolean insideInner = mInnerRect.contains(leaf);

		if (!intersects)
			return CropAction.None;

		CropAction testResult = CropAction.None;
		if (insideInner) {
			testResult = CropAction.Drag;
		} else {
			testResult = CropAction.Scale;
		}
		return testResult;
	}

	private float mHandleLineLength;
	private float mHandleLineWidth;
	private float mHandleShadowOffset;
	private float mTouchRadius;
	private float mHangleCornerGradientWidth;

	public float getHandleLineLength() {
		return mHandleLineLength;
	}

	public float getHangleCornerGradientWidth() {
		return mHangleCornerGradientWidth;
	}

	public float getHandleLineWidth() {
		return mHandleLineWidth;
	}

	public float getHandleShadowOffset() {
		return mHandleShadowOffset;
	}

	private CanvasModel mViewState;

	/**
	 * Start position of the gesture handled last. It is (-1,-1) before any gesture.
	 */
	private PointF mCurrentStartEvent;
	public RectF mInnerRect, mOuterRect;

	/**
	 * initialize must run before initFromViewState, whose updateRects writes into the inner and
	 * outer rects. The zoom is reset first so the box is computed under the default model-to-view
	 * transform.
	 */
	public CropTool(CanvasModel viewState, Resources resources) {
		mViewState = viewState;
		initialize();
		mViewState = viewState;
		viewState.setDefaultZoomLevel();
		initFromViewState(resources);
	}

	private BoundedRectangle mBoundingRect;

	private void updateRects() {
		mInnerRect.set(mBoundingRect);
		mOuterRect.set(mBoundingRect);
		mInnerRect.inset(mTouchRadius, mTouchRadius);
		mOuterRect.inset(mTouchRadius * -1, mTouchRadius * -1);
	}

	private void initialize() {
		mInnerRect = new RectF();
		mOuterRect = new RectF();
		mCurrentStartEvent = new PointF(-1, -1);
		mMutexTwoDimentionalRectSideLock = new SideTracker();
	}

	/**
	 * Uses a fixed margin and touch radius of 100. The image rect and view state stay null until
	 * setImageRect and setViewState, and the inner and outer rects stay empty until the first
	 * applied action.
	 */
	public CropTool(RectF viewRect) {
		mBoundingRect = new BoundedRectangle(viewRect, 100);
		setMinCropPixels(100);
		setTouchRadius(100);
		initialize();
	}

	public void setMinCropPixels(final float px) {
		mBoundingRect.setMargin(px);
	}

	public void setTouchRadius(final float radius) {
		mTouchRadius = radius;
	}

	public void setImageRect(RectF imageRect) {
		mImageRect = imageRect;
	}

	public RectF getCropRect() {
		return mBoundingRect;
	}

	public float getMinCropPixels() {
		return mBoundingRect.getMargin();
	}

	private CropAction mCurrentAction = CropAction.None;

	public float getTouchRadius() {
		return mTouchRadius;
	}

	@Override
	public void finish() {
	}

	@Override
	public boolean isFinishedOnScaleEnd() {
		return false;
	}

	@Override
	public boolean isFinishedOnNewScale() {
		return false;
	}

	@Override
	public boolean isFinishedOnTouchUp() {
		return false;
	}

	/**
	 * A start event that differs from the stored one marks a new gesture: the action is chosen by
	 * hit-testing the current point and the side lock is cleared. Later moves of that gesture keep
	 * the first action even if the finger leaves the rects.
	 */
	@Override
	public void onNewPoint(final MotionEvent last, final MotionEvent cur,
			float dx, float dy, Traversable targetNode) {
		float x = cur.getX();
		float y = cur.getY();
		if (!mCurrentStartEvent.equals(last.getX(), last.getY())) {
			mCurrentAction = hitTest(x, y);

			unlock();
		}

		applyAction(mCurrentAction, x, y, dx, dy);

		mCurrentStartEvent.set(last.getX(), last.getY());

	}

	private void unlock() {
		mMutexTwoDimentionalRectSideLock.reset();
	}

	/**
	 * An axis can be resized only when the image extent exceeds the minimum crop size. For
	 * example, an image 80 wide with a minimum of 100 never resizes horizontally. The model-space
	 * image rect is read, not its view mapping.
	 */
	private boolean isLongEnough(final BoundedRectangle.Axis axis) {
		float edgeDistanceDP = 0f;
		switch (axis) {
		case Horizontal:
			edgeDistanceDP = mImageRect.width();
			break;
		case Vertical:
			edgeDistanceDP = mImageRect.height();
			break;
		}
		return edgeDistanceDP > getMinCropPixels();
	}

	private void scaleSide(final int scalar, final BoundedRectangle.Side side) {
		final RectF viewRect = getViewRect();
		// a side is only adjusted once the lock accepts it, so two
		// dimensions can be scaled at once
		if (mMutexTwoDimentionalRectSideLock.tryRegister(side)) {
			mBoundingRect.adjustSide(viewRect, side, scalar);
		}
	}

	private PointF offsetFromCenter(RectF rect, float x, float y) {
		final PointF fromCenter = new PointF();
		fromCenter.x = x - rect.centerX();
		fromCenter.y = y - rect.centerY();
		return fromCenter;
	}

	private void scaleRect(float x, float y, final float dx, final float dy) {
		// Offsets from the box center are compared with half the inner and outer sizes. A box 400
		// wide with radius 100 gives half widths 100 and 300, so an x offset of -250 is in the
		// band and picks the min side.
		final PointF fromCenter = offsetFromCenter(mBoundingRect, x, y);
		final float outerHalfWidth = mOuterRect.width() / 2.0f;
		final float outerHalfHeight = mOuterRect.height() / 2.0f;
		final float innerHalfWidth = mInnerRect.width() / 2.0f;
		final float innerHalfHeight = mInnerRect.height() / 2.0f;

		// scale a side when touching between the inner and outer rects, or
		// when the axis is already marked
		BoundedRectangle.Axis axis = BoundedRectangle.Axis.Horizontal;

		if (isLongEnough(axis)) {

			// A touch outside this axis's band marks the axis on the first such move. Once the
			// axis is marked, later moves take the else branch and try to scale it, and the drag
			// delta is truncated to int first.
			if (!isBetween(fromCenter.x, innerHalfWidth, outerHalfWidth)
					&& !mMutexTwoDimentionalRectSideLock.hasSide(axis)) {
				mMutexTwoDimentionalRectSideLock.markSide(axis);
			}

			else {
				final BoundedRectangle.Side winner = getSideFor(fromCenter.x,
						axis);
				if (isScalable(x, winner)) {
					scaleSide((int) dx, winner);
				}
			}
		}

		axis = BoundedRectangle.Axis.Vertical;
		if (isLongEnough(axis)) {
			if (!isBetween(fromCenter.y, innerHalfHeight, outerHalfHeight)
					&& !mMutexTwoDimentionalRectSideLock.hasSide(axis)) {
				mMutexTwoDimentionalRectSideLock.markSide(axis);
			}

			else {
				final BoundedRectangle.Side winner = getSideFor(fromCenter.y,
						axis);
				if (isScalable(y, winner)) {
					scaleSide((int) dy, winner);
				}
			}
		}
	}

	/**
	 * determines whether to scale a side if its edge was touched at x
	 */
	private boolean isScalable(final float x, BoundedRectangle.Side failingSide) {
		final BoundedRectangle.Axis axis = failingSide.getSides();
		final RectF viewRect = getViewRect();
		if (!mBoundingRect.isSideBeyond(failingSide, viewRect)) {
			return true;
		} else {
			boolean withinOuter = isWithinSides(x, mOuterRect, axis);
			boolean withinScreen = isWithinSides(x, viewRect, axis);

			return withinScreen || withinOuter;
		}
	}

	public void setViewState(CanvasModel viewState) {
		mViewState = viewState;
		if (mImageRect == null)
			initFromViewState(null);
	}

	private void applyAction(final CropAction action, final float x,
			final float y, final float dx, final float dy) {
		switch (action) {
		case Drag:
			moveBoundingRect(dx, dy);
			break;

		case Scale:
			scaleRect(x, y, dx, dy);
			break;

		}
		// reset rects
		updateRects();
	}

	private RectF getViewRect() {
		RectF res = new RectF(mImageRect);
		mViewState.getModelToViewTransform().mapRect(res);
		return res;
	}

	/**
	 * The box is built from the frame's view rect with a 100 margin. Resources, when given, then
	 * override the touch radius and margin before updateRects, so the rects use the loaded radius.
	 */
	private void initFromViewState(Resources resources) {
		mImageRect = new RectF(mViewState.getDocument().getFrame().getRectF());
		mBoundingRect = new BoundedRectangle(getViewRect(),
				100f);
		if (resources != null)
			loadDimensions(resources);
		updateRects();
	}

	private void loadDimensions(Resources resources) {
		mHandleLineLength = resources.getDimension(R.dimen.crop_handle_length);
		mHandleLineWidth = resources.getDimension(R.dimen.crop_handle_width);
		mHangleCornerGradientWidth = resources
				.getDimension(R.dimen.crop_handle_gradient_width);
		mHandleShadowOffset = resources
				.getDimension(R.dimen.crop_handle_shadow_offset);
		setTouchRadius(resources.getDimension(R.dimen.crop_touch_radius));
		setMinCropPixels(resources.getDimension(R.dimen.crop_min_rect_size));
	}

	private void moveBoundingRect(final float dx, final float dy) {
		// reverse dx, dy because we're shifting the viewRect opposite the
		// direction of the drag
		final RectF viewRect = getViewRect();
		// Each axis is constrained against the view rect on its own before the single offset.
		float finaldX = mBoundingRect.constrainOffset(viewRect,
				BoundedRectangle.Axis.Horizontal, dx * -1);
		float finaldY = mBoundingRect.constrainOffset(viewRect,
				BoundedRectangle.Axis.Vertical, dy * -1);
		mBoundingRect.offset(finaldX, finaldY);
	}

	/**
	 * A pinch resizes the box by the event's factor within the view rect and rebuilds the rects,
	 * leaving the current action and side lock as they were.
	 */
	@Override
	public void onScale(ScaleEvent evt) {
		float factor = evt.getScaleFactor();
		mBoundingRect.expandByFraction(factor, getViewRect());
		updateRects();
	}

	@Override
	public void acceptVisitor(DaltetroCurrentDrawingVisitor v) {
		v.execute(this);
	}

	@Override
	public void acceptVisitor(DaltetroDomVisitor v) {
		v.execute(this);
	}

	@Override
	public void onSingleTapUp(MotionEvent evt) {
	}

	@Override
	public void acceptProducerVisitor(final ToolVisitor v) {
		v.execute(this);
	}
}
