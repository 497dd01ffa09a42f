/*
 * Detects two-finger pinch, pan and rotation from touch events and reports them to a
 * ScaleEvent.Listener. While idle, onTouchEvent waits for a second pointer down. It holds the
 * gesture back while a pointer is within the edge slop of the display, and calls onScaleBegin once
 * both pointers are clear. While in progress, each move recomputes spans, focus, pressure and
 * rotation from a stored previous and current event copy, then calls onScale. Pointer up or cancel
 * calls onScaleEnd and resets. The getters read whatever state the last processed event left, with
 * span and scale computed lazily.
 */
package app.gesture2;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

@TargetApi(5)
public class TwoFingerGestureDetector implements ScaleEvent {

	private final Context context;
	private final ScaleEvent.Listener listener;


	/**
	 * Midpoint of the two pointers while scaling. While an edge touch holds the gesture back, it
	 * is the pointer away from the edge, or -1 when both pointers are on an edge.
	 */
	private float focusX;
	private float focusY;

	private boolean inProgress;
	/**
	 * Right and bottom limits: display size minus edge slop, recomputed at each second pointer
	 * down.
	 */
	private float maxX;
	private float maxY;
	private final float edgeSlop;
	private boolean hasEdgeTouch;
	/**
	 * Baseline event the deltas are measured from. It is replaced only when the listener consumes
	 * onScale, so unconsumed moves keep accumulating against it.
	 */
	private MotionEvent prevEvent;

	/**
	 * Copy of the latest processed event. Both copies are owned here and are recycled on
	 * replacement or in resetState.
	 */
	private MotionEvent currEvent;
	private float prevSpanX;

	private float prevSpanY;
	private float currSpanX;
	private float currSpanY;

	/**
	 * -1 marks the value as not yet computed for the current event; the matching getter fills it.
	 */
	private float currSpan;

	private float prevSpan;
	private float scaleFactor;

	/**
	 * Sums of both pointers' pressures, compared to filter out moves where the fingers are
	 * lifting.
	 */
	private float currPressure;
	private float prevPressure;

	private long timeDelta;

	private float rotation;

	/**
	 * Angle in radians between the two pointers at the last rotation update; null until the first
	 * update after a reset.
	 */
	private Double prevAngle;

	public TwoFingerGestureDetector(Context context, ScaleEvent.Listener listener) {
		final ViewConfiguration config = ViewConfiguration.get(context);
		this.context = context;
		this.listener = listener;
		this.edgeSlop = config.getScaledEdgeSlop();
	}

	/**
	 * Returns the x of the given pointer shifted by the offset between the event's x and raw x
	 * @param ev the touch event
	 * @param pointerIndex index of the pointer
	 * @return the shifted x coordinate
	 */
	private static float getAdjustedX(MotionEvent ev, int pointerIndex) {
		// Example: getX()=100, getRawX()=150 and getX(1)=300 give 350.
		float x = ev.getRawX() - ev.getX();
		x += ev.getX(pointerIndex);
		return x;
	}

	/**
	 * Returns the y of the given pointer shifted by the offset between the event's y and raw y
	 * @param ev the touch event
	 * @param pointerIndex index of the pointer
	 * @return the shifted y coordinate
	 */
	private static float getAdjustedY(MotionEvent ev, int pointerIndex) {
		float y = ev.getRawY() - ev.getY();
		y += ev.getY(pointerIndex);
		return y;
	}

	private float getFocusDeltaX() {
		// Reads pointer indices 0 and 1 of both events, so each event must hold two pointers;
		// getMoveX checks this first.
		final float currFocusX = (currEvent.getX(0) + currEvent.getX(1)) / 2;
		final float prevFocusX = (prevEvent.getX(0) + prevEvent.getX(1)) / 2;
		return currFocusX - prevFocusX;
	}

	private float getFocusDeltaY() {
		final float currFocusY = (currEvent.getY(0) + currEvent.getY(1)) / 2;
		final float prevFocusY = (prevEvent.getY(0) + prevEvent.getY(1)) / 2;
		return currFocusY - prevFocusY;
	}

	/**
	 * Reset event data
	 */
	private void resetState() {
		// Recycling returns the owned copies to the MotionEvent pool. Afterwards getMoveX and
		// getMoveY return 0 until the next second pointer down.
		if (prevEvent != null) {
			prevEvent.recycle();
			prevEvent = null;
		}
		if (currEvent != null) {
			currEvent.recycle();
			currEvent = null;
		}
		this.hasEdgeTouch = false;
		this.inProgress = false;
		// A cleared angle makes the next rotation update start from 0 instead of comparing against
		// an old gesture.
		this.prevAngle = null;
	}

	/**
	 * Update the two finger movement related event data
	 */
	private void updateStateByEvent(MotionEvent curr) {
		// Reads prevEvent, so callers must set it first, as the pointer down case does.
		final MotionEvent prev = prevEvent;

		// Recycle previous event
		if (currEvent != null) {
			currEvent.recycle();
		}
		// A copy is kept because the framework recycles dispatched events.
		currEvent = MotionEvent.obtain(curr);

		// Reset deltas
		currSpan = -1;
		// Marks the lazy span and scale values stale, so the getters recompute them for this
		// event.
		prevSpan = -1;
		scaleFactor = -1;

		final float px0 = prev.getX(0);
		final float py0 = prev.getY(0);
		final float px1 = prev.getX(1);
		final float py1 = prev.getY(1);
		final float cx0 = curr.getX(0);
		final float cy0 = curr.getY(0);
		final float cx1 = curr.getX(1);
		final float cy1 = curr.getY(1);

		// Spans are signed offsets from pointer 0 to pointer 1. For example, x values 100 and 300
		// give a span of 200 and a focus of 100 + 200·0.5 = 200.
		final float currSpanX = cx1 - cx0;
		final float currSpanY = cy1 - cy0;
		final float prevSpanX = px1 - px0;
		final float prevSpanY = py1 - py0;

		// Init span x and y
		this.prevSpanX = prevSpanX;
		this.prevSpanY = prevSpanY;
		this.currSpanX = currSpanX;
		this.currSpanY = currSpanY;

		// Focus x and y
		this.focusX = cx0 + currSpanX * 0.5f;
		this.focusY = cy0 + currSpanY * 0.5f;
		// Calculate the time between the two MotionEvents
		this.timeDelta = curr.getEventTime() - prev.getEventTime();
		this.currPressure = curr.getPressure(0) + curr.getPressure(1);
		this.prevPressure = prev.getPressure(0) + prev.getPressure(1);
	}

	/**
	 * Update the rotation related data
	 */
	private void updateRotation() {
		// Pointer ids 0 and 1 must both be present; otherwise the last rotation value stays.
		if(currEvent == null || currEvent.findPointerIndex(0) == -1 || currEvent.findPointerIndex(1) == -1)
			return;

		double dx1 = currEvent.getX(0) - currEvent.getX(1);
		double dy1 = currEvent.getY(0) - currEvent.getY(1);

		// Angle of the vector from pointer 1 to pointer 0, in radians from -π to π.
		double angle = Math.atan2(dy1, dx1);
		// A jump over 45 degrees resets the baseline and reports 0 rotation. This covers atan2
		// wrapping: 179° followed by -179° differs by 358°.
		if(prevAngle == null || Math.abs(Math
				.toDegrees(prevAngle - angle)) > 45){
			prevAngle = angle;
		}
		// The result is the change in degrees since the last update, not the total since the
		// gesture began.
		float rotation_measured = (float) Math.toDegrees(angle - prevAngle);

		prevAngle = angle;


		this.rotation = rotation_measured;
	}

	@Override
	public float getFocusY() {
		return focusY;
	}

	@Override
	public float getFocusX() {
		return focusX;
	}

	@Override
	public float getScaleFactor() {
		// Computed once per event from both spans; for example, spans 200 then 300 give 1.5. A
		// previous span of 0 gives Infinity or NaN under float division.
		if (scaleFactor == -1) {
			scaleFactor = getCurrentSpan() / getPreviousSpan();
		}
		return scaleFactor;
	}

	@Override
	public float getCurrentSpanX() {
		return currSpanX;
	}

	@Override
	public float getCurrentSpanY() {
		return currSpanY;
	}

	@Override
	public float getCurrentSpan() {
		if (currSpan == -1) {
			final float cX = currSpanX;
			final float cY = currSpanY;
			currSpan = (float) Math.sqrt(cX * cX + cY * cY);
		}
		return currSpan;
	}

	@Override
	public float getMoveX() {
		if(currEvent == null || prevEvent == null)
			return 0f;

		// With two pointers in both events the pan is the midpoint shift; otherwise the shift of
		// the first pointer is used.
		if(currEvent.getPointerCount() > 1 && prevEvent.getPointerCount() > 1){
			return getFocusDeltaX();
		}

		return currEvent.getX() - prevEvent.getX();
	}

	@Override
	public float getMoveY() {
		if(currEvent == null || prevEvent == null)
			return 0f;
		if(currEvent.getPointerCount() > 1 && prevEvent.getPointerCount() > 1){
			return getFocusDeltaY();
		}
		return currEvent.getY() - prevEvent.getY();
	}

	@Override
	public float getPreviousSpan() {
		if (prevSpan == -1) {
			final float pX = prevSpanX;
			final float pY = prevSpanY;
			prevSpan = (float) Math.sqrt(pX * pX + pY * pY);
		}
		return prevSpan;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		try {
			if (!inProgress) {
				// Both of the first two pointers are needed
				if (ev.findPointerIndex(0) == -1 || ev.findPointerIndex(1) == -1)
					return false;

				// ACTION_MASK strips the pointer index bits, so pointer down and up match
				// whichever pointer changed.
				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_UP:
						if (hasEdgeTouch) {
							// Reads the index of the lifted pointer and moves the focus to the
							// other one of the first two.
							final boolean pointerUpIndex0 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0;
							final int actionIndex = pointerUpIndex0 ? 1 : 0;
							this.focusX = ev.getX(actionIndex);
							this.focusY = ev.getY(actionIndex);
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Compute the edge boundaries
						final DisplayMetrics size = context.getResources().getDisplayMetrics();
						this.maxX = size.widthPixels - edgeSlop;
						this.maxY = size.heightPixels - edgeSlop;

						// Clears older events and stores this one as the baseline. This makes the
						// first spans of previous and current identical, so the first scale factor
						// is 1.
						resetState();
						this.prevEvent = MotionEvent.obtain(ev);
						this.timeDelta = 0;

						updateStateByEvent(ev);

						final float edgeSlop = this.edgeSlop;
						final float maxX = this.maxX;
						final float maxY = this.maxY;

						// Raw coordinates are only given for the first pointer, so the second is
						// shifted by the same view-to-screen offset.
						final float pointerOneX = ev.getRawX();
						final float pointerOneY = ev.getRawY();
						final float pointerTwoX = getAdjustedX(ev, 1);
						final float pointerTwoY = getAdjustedY(ev, 1);

						// A pointer counts as on the edge within edgeSlop of any display side. For
						// example, with width 1080 and slop 24, x below 24 or above 1056 counts.
						final boolean pointerOneOverlapsBottomLeft = pointerOneX < edgeSlop || pointerOneY < edgeSlop;
						final boolean pointerOneOverlapsTopRight = pointerOneX > maxX || pointerOneY > maxY;
						final boolean pointerOneOverlapsBorder = pointerOneOverlapsBottomLeft || pointerOneOverlapsTopRight;

						final boolean pointerTwoOverlapsBottomLeft = pointerTwoX < edgeSlop || pointerTwoY < edgeSlop;
						final boolean pointerTwoOverlapsTopRight = pointerTwoX > maxX || pointerTwoY > maxY;
						final boolean pointerTwoOverlapsBorder = pointerTwoOverlapsBottomLeft || pointerTwoOverlapsTopRight;

						// With one pointer on an edge, the focus follows the other pointer and
						// begin waits for a later move that clears both.
						if (pointerOneOverlapsBorder && pointerTwoOverlapsBorder) {
							this.focusX = -1f;
							this.focusY = -1f;
							this.hasEdgeTouch = true;
						} else if (pointerOneOverlapsBorder) {
							this.focusX = ev.getX(1);
							this.focusY = ev.getY(1);
							this.hasEdgeTouch = true;
						} else if (pointerTwoOverlapsBorder) {
							this.focusX = ev.getX(0);
							this.focusY = ev.getY(0);
							this.hasEdgeTouch = true;
						} else {
							// The listener decides whether the gesture starts; returning false
							// leaves the detector idle.
							inProgress = listener.onScaleBegin(this);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves before a gesture starts matter only while an edge touch is holding
						// it back.
						if (!hasEdgeTouch) {
							break;
						}
						final float edgeSlop1 = this.edgeSlop;
						final float maxX1 = this.maxX;
						final float maxY1 = this.maxY;

						final float pointerOneX1 = ev.getRawX();
						final float pointerOneY1 = ev.getRawY();
						final float pointerTwoX1 = getAdjustedX(ev, 1);
						final float pointerTwoY1 = getAdjustedY(ev, 1);

						final boolean pointerOneOverlapsBottomLeft1 = pointerOneX1 < edgeSlop1 || pointerOneY1 < edgeSlop1;
						final boolean pointerOneOverlapsTopRight1 = pointerOneX1 > maxX1 || pointerOneY1 > maxY1;
						final boolean pointerOneOverlapsBorder1 = pointerOneOverlapsBottomLeft1 || pointerOneOverlapsTopRight1;

						final boolean pointerTwoOverlapsBottomLeft1 = pointerTwoX1 < edgeSlop1 || pointerTwoY1 < edgeSlop1;
						final boolean pointerTwoOverlapsTopRight1 = pointerTwoX1 > maxX1 || pointerTwoY1 > maxY1;
						final boolean pointerTwoOverlapsBorder1 = pointerTwoOverlapsBottomLeft1 || pointerTwoOverlapsTopRight1;

						if (pointerOneOverlapsBorder1 && pointerTwoOverlapsBorder1) {
							this.focusX = -1f;
							this.focusY = -1f;
						} else if (pointerOneOverlapsBorder1) {
							this.focusX = ev.getX(1);
							this.focusY = ev.getY(1);
						} else if (pointerTwoOverlapsBorder1) {
							this.focusX = ev.getX(0);
							this.focusY = ev.getY(0);
						} else {
							// Both pointers left the edges, start scaling
							hasEdgeTouch = false;
							inProgress = listener.onScaleBegin(this);
						}
						break;
					default:
						break;
				}
			} else {
				switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_MOVE:
						// State is updated before the pressure check, so the getters reflect this
						// event even when onScale is skipped.
						updateStateByEvent(ev);
						// Only accept the event if the relative pressure is within a
						// certain limit
						if ((currPressure / prevPressure) > (0.67f)) {
							// The previous event is replaced only if the listener consumed the scale
							if (listener.onScale(this)) {
								prevEvent.recycle();
								prevEvent = MotionEvent.obtain(ev);
							}
							// Runs for every accepted move, whether or not the listener consumed
							// the scale.
							updateRotation();
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						updateStateByEvent(ev);
						// The focus is moved to the remaining pointer before onScaleEnd reads it.
						boolean pointerUpIndex0 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0;
						final int actionIndex = pointerUpIndex0 ? 1 : 0;
						this.focusX = ev.getX(actionIndex);
						this.focusY = ev.getY(actionIndex);
						if (!hasEdgeTouch) {
							listener.onScaleEnd(this);
						}
						// The gesture ends here; a new second pointer down is needed to start
						// again.
						resetState();
						break;
					case MotionEvent.ACTION_CANCEL:
						if (!hasEdgeTouch) {
							listener.onScaleEnd(this);
						}
						resetState();
						break;
					default:
						break;
				}
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
		// Every other event, including actions the switches ignore, is reported as handled.
		return true;
	}
}
