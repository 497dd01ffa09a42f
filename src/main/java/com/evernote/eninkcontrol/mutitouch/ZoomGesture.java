package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.os.SystemClock;

import app.gesture.PenTouchTransformer;

import com.evernote.eninkcontrol.model.PUPointF;

/** Detects a two-finger zoom gesture.
 */
public class ZoomGesture extends GestureHandler {

	TouchTrack startTouch, endTouch;

	public ZoomGesture(TouchDispatcher dispatcher) {
		super(dispatcher, GestureType.TypeZoom);
		// Thresholds are given in millimetres and converted to pixels.
		minSpan = (int) (40 * TouchInputManager.pixelsPerMm);
		maxDistance = (int) (25 * TouchInputManager.pixelsPerMm);
		panTolerance = 30f * TouchInputManager.pixelsPerMm;
		spanTolerance = 5f * TouchInputManager.pixelsPerMm;
	}
	private int minSpan;
	private int maxDistance;
	private float panTolerance;
	private float spanTolerance;

	float anchorX, anchorY;

	boolean zooming = false;

	PUPointF tmpDelta = new PUPointF();
	Matrix matrix = new Matrix();
	PenTouchTransformer tracker = new PenTouchTransformer();
	private static final float cos60 = (float)Math.cos(Math.PI/3);
	private static final float cos90 = (float)Math.cos(Math.PI/2);
	long lastZoomTime = 0;

	public boolean isZooming() {
		return zooming;
	}

	/** Handle a touch track event.
	 */
	@Override
	void handleEvent(TouchTrack x) {
		switch (x.state) {
			case EvolutionTypeAcquired:
				if (x.acquiredBy == this)
					break;
				/* Can override rejection, but only for the tracks that
				 * were rejected.
				 */
				if (x.acquiredBy.type != GestureType.TypeRejected || (x == startTouch || x == endTouch))
					endGesture(x);
				break;

			case EvolutionTypeStarted: {
				onTouchStarted(x);
				break;
			}
			case EvolutionTypePointsAdded: {

				// Moves and completions matter only for tracks carrying this gesture's flag.
				if (!x.hasType(type))
					return;
				onTouchMoved(x);

				break;
			}

			case EvolutionTypeCompleted: {
				if (!x.hasType(type))
					return;
				onTouchCompleted(x);
				break;
			}
		}
	}

	/* A new touch either starts, completes or restarts the pair of tracked touches.
	 */
	void onTouchStarted(TouchTrack x) {

		/* A new touch ends a zoom in progress.
		 */
		if (zooming) {
			endGesture(x);
		}

		/* A stylus track never zooms; it resets a pending pair.
		 */
		if (x.isStylus2()) {
			if (startTouch != null) {
				endGesture(x);
			}
			return;
		}

		/* First begin detection tracking.
		 */
		if (startTouch == null) {

			/* A touch too soon after the last release is ignored.
			 */
			if (x.lastTime - lastUpTime < 250) {
				lastUpTime = x.lastTime;
				return;
			}

			/* Only tracks that may still be handwriting can start a zoom.
			 */
			if (!x.hasType(GestureType.TypeHandwriting)) {
				return;
			}

			startTouch = x;
			x.setTypeFlag(this, true);

			return;
		}

		if (endTouch == null) {
			/* A second touch soon after the first completes the pair;
			 * otherwise tracking restarts with this touch.
			 */
			if (x.downTime - startTouch.downTime < 500) {
				endTouch = x;
				anchorX = startTouch.currentPoint.x;
				anchorY = startTouch.currentPoint.y;

				x.setTypeFlag(this, true);
			} else {
				clearTouches();

				/* Repeat the logic above to create another pair
				 * to track.
				 */
				if (!x.hasType(GestureType.TypeHandwriting)) {
					return;
				}

				startTouch = x;
				x.setTypeFlag(this, true);
			}
			return;
		}

		if (!x.hasType(GestureType.TypeHandwriting)) {
			return;
		}

		// A third handwriting touch drops the current pair and starts a new pair with itself.
		endGesture(x);

		startTouch = x;
		x.setTypeFlag(this, true);

	}

	void clearTouches() {
		endGesture(null);
	}

	int moveCount = 0;

	float[] tmpPoints = new float[8];
	private long lastUpTime = 0;
	private boolean rejected = false;

	void onTouchMoved(TouchTrack x) {

		/* Ignore moves while zooming or before a first touch.
		 */
		if (zooming || startTouch == null) {
			return;
		}

		if (x != startTouch && x != endTouch)
			return;
		if (endTouch == null) {
			/* Waiting for a second track: give up if the first one
			 * is too old or has moved too far.
			 */
			if (x.lastTime - startTouch.downTime > 500
					|| startTouch.bounds.width()+startTouch.bounds.height() >= maxDistance) {
				clearTouches();
			}
			return;
		}

		/* Start the zoom once a track has moved beyond the span tolerance.
		 */
		float dX = (float)Math.hypot((startTouch.currentPoint.x - anchorX), startTouch.currentPoint.y - anchorY);
		float dY = endTouch.getPointSize();

		if (dX >= spanTolerance || dY >= spanTolerance) {
			// When both touches have moved, the rejection tests are skipped.
			if (dX >= spanTolerance && dY >= spanTolerance) {
			} else {
				if (rejected) {
					return;
				}


				/* Down points far apart horizontally, relative to their vertical
				 * distance, mark the pair as rejected.
				 */
				float panDistance;

				panDistance = Math.abs(startTouch.mapDeltaX(startTouch.downPointF.x, startTouch.downPointF.y, endTouch.downPointF.x, endTouch.downPointF.y, tmpDelta));
				if (panDistance > panTolerance) {
					// The rotated down points are far apart and more horizontal than vertical. The
					// 0.01 avoids dividing by zero.
					if (Math.abs(tmpDelta.y) / (Math.abs(tmpDelta.x) + 0.01) < 1) {
						rejected = true;

						return;
					}
				}

				/* The moving track must move roughly along the line between the down points.
				 */
				if (true) {
					TouchTrack xx = dX > dY ? startTouch : endTouch;
					float dzX = startTouch.downPointF.x - endTouch.downPointF.x;
					float dzY = startTouch.downPointF.y - endTouch.downPointF.y;

					float dotProduct = dzX * (xx.currentPoint.x-xx.downPointF.x) + dzY * (xx.currentPoint.y-xx.downPointF.y);

					double distance = Math.hypot(dzX, dzY);
					dotProduct = (float) (dotProduct / distance / Math.hypot(xx.currentPoint.x-xx.downPointF.x, xx.currentPoint.y - xx.downPointF.y));
					// The cosine between the moving track's displacement and the line between the
					// down points; below cos60, it is more than 60 degrees off that line.
					if (Math.abs(dotProduct) < cos60) {
						rejected = true;
						return;
					}
				}

			}
			if (rejected) {
				float z1x = startTouch.currentPoint.x - startTouch.downPointF.x;
				float z1y = startTouch.currentPoint.y - startTouch.downPointF.y;

				float z2x = endTouch.currentPoint.x - endTouch.downPointF.x;
				float z2y = endTouch.currentPoint.y - endTouch.downPointF.y;
				float dotProduct = z1x*z2x + z1y*z2y;

				dotProduct = (float) (dotProduct / Math.hypot(z1x, z1y) / Math.hypot(z2x, z2y));
				// cos90 is cos(pi/2) in float, a tiny positive value, so only near-perpendicular
				// movements clear the pair.
				if (Math.abs(dotProduct) < cos90) {
					clearTouches();
					return;
				}
				// When the movements point in opposite directions, the moving track must again
				// stay within 60 degrees of the line between the down points.
				if (dotProduct < 0) {
					TouchTrack xx = dX > dY ? startTouch : endTouch;
					float dzX = startTouch.downPointF.x - endTouch.downPointF.x;
					float dzY = startTouch.downPointF.y - endTouch.downPointF.y;

					/* The moving track must move roughly along the line between the down points.
	                 */
					dotProduct = dzX * (xx.currentPoint.x-xx.downPointF.x) + dzY * (xx.currentPoint.y-xx.downPointF.y);

					double Y = Math.hypot(dzX, dzY);
					dotProduct = (float) (dotProduct / Y / Math.hypot(xx.currentPoint.x-xx.downPointF.x, xx.currentPoint.y - xx.downPointF.y));
					if (Math.abs(dotProduct) < cos60) {
						clearTouches();
						return;
					}
				}
			}

			/* Preempt handwriting.
			 */
			startTouch.acquire(this);
			endTouch.acquire(this);

			zooming = true;

			/* Put both points in the tracker.
			 */
			matrix.reset();
			tracker.reset();
			// Pending strokes are flushed before the view matrix is reset for the transform.
			dispatcher.flushStrokes();
			dispatcher.view.resetMatrix(matrix);
			if (tracker.onPenDown(startTouch, endTouch, 6, matrix, true) && tracker.isRotating()) {
				dispatcher.view.adjustZoomDuringTransform(tracker, matrix, true);
			}
		}
	}

	public void finishZoom() {
		if (zooming) {
			if (tracker.onPenMove(startTouch, endTouch, matrix) != 0) {
				if (tracker.isRotating()) {
					dispatcher.view.adjustZoomDuringTransform(tracker, matrix, true);
				}
				lastZoomTime = SystemClock.uptimeMillis();
			} else
				dispatcher.view.postZoomAdjust(false, false);
		}
	}

	void onTouchCompleted(TouchTrack p) {
		if (p == startTouch || p == endTouch) {
			if (zooming) {
				// Cleared so the next touch after a zoom is not ignored by the 250 ms delay.
				lastUpTime = 0;
				/* Release the other point of the pair.
				 */
				dispatcher.releaseStroke(p == startTouch ? endTouch : startTouch);
				if (p == startTouch) {
					dispatcher.releaseStroke(endTouch);
				}
			}
			clearTouches();
		}
	}

	/** Cancel the gesture.  We shut down and do nothing with the points.
	 */
	void endGesture(TouchTrack resetmask) {
		if (startTouch != null) {
			startTouch.setTypeFlag(this, false);
			// The release-delay time becomes the latest of the first touch's last time and the
			// given track's last time.
			lastUpTime =  Math.max(lastUpTime, startTouch.lastTime);
		}
		if (endTouch != null) {
			endTouch.setTypeFlag(this, false);
		}
		startTouch = null;
		endTouch = null;
		moveCount = 0;
		if (resetmask != null) {
			if (lastUpTime < resetmask.lastTime)
				lastUpTime = resetmask.lastTime;
		}

		/* Everybody back to normal
		 */
		rejected = false;
		if (zooming) {
			zooming = false;
			// A zoom in progress posts its final transformation to the view.
			dispatcher.view.postTransformation(tracker, matrix, true);
		}
	}

}
