package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.pageview.PageViewController;

import java.util.ArrayList;

import logging2.TagLogger;

/** Turns a sequence of input points into sized points for the listener.
 */
public class Pointillizer {

	TouchPointListener host;
	/** stroke step
	 */
	PageRange page;


	public Pointillizer(TouchPointListener host2, PageRange page2, float strokeWidth) {
		host = host2;
		this.strokeWidth = strokeWidth;
		fixedSize = false;
		this.setPage(page2);
	}


	PUPointF lastPoint = new PUPointF();
	/** Current position size params.
	 */
	float lastSize, prevSize;
	boolean active = false;

	/** True means use the cached size instead of the speed-based size.
	 */
	boolean fixedSize = false;

	private float cachedSize;
	int pointCount;
	float strokeWidth;

	/** Finish the stroke.  A single point is emitted as a dot;
	 * otherwise the last point ends the stroke.
	 */
	public void finish() {

		ArrayList<PUPointF> delivered = new ArrayList<PUPointF>();
		// A single point is emitted as both a point and an end point at the same place, so it is
		// drawn as a dot.
		if (pointCount == 1) {
			host.onPointAdded(lastPoint, prevSize);
			host.onStrokeFinished(lastPoint, prevSize);
		} else if (pointCount > 1) {
			host.onStrokeFinished(lastPoint, prevSize);
		}

		// Resets the count so the next addPoint starts a new stroke.
		reset();
	}

	/** Add a new point at position x, y.
	 */
	public void addPoint(float x, float y, double timeDelta) {
		float word;
		/* Use a fixed size or compute the next size.
		 */
		if (fixedSize) {
			word = cachedSize;
		} else {
			/* Scale the speed into a zero-relative range,
			 * variable width algorithm.
			 */
			double speed = speedFactor(timeDelta, 1.0f);
			word = sizeForSpeed(speed);
		}

		// The first point is only recorded. Output begins with the second point and emits
		// midpoints between inputs.
		if (pointCount!= 0) {
			/* Emit the midpoint between the last point and this one.
			 */
			PUPointF next = lastPoint.interpolate(x, y, 0.5d);

			/* Average the size with the previous point's size.
			 */
			float pnt_speed;
			if (pointCount  == 1) {
				pnt_speed = word;
			} else {
				// Sizes are averaged: a previous size of 6 and a new size of 10 give 8.
				pnt_speed = (prevSize + word) / 2;
			}
			/* Special cases for first point and second point.
			 */
			if (pointCount  == 1) {
				// The first segment is drawn at 4/5 size: a size of 10 becomes 8.
				pnt_speed = pnt_speed * 4f / 5f;
				host.onPointAdded(lastPoint, pnt_speed);
				host.onPointContinued(next, pnt_speed);
			} else if (pointCount  == 2) {
				// The second input point itself is emitted only here, before its midpoint.
				host.onPointContinued(lastPoint, pnt_speed);
				host.onPointContinued(next, pnt_speed);
			} else {
				host.onPointContinued(next, pnt_speed);
			}
			lastSize = pnt_speed;
		}
		/* Remember this point and its size for the next one.
		 */
		lastPoint.set(x, y);
		prevSize = word;

		pointCount++;
	}

	/** Returns a 0-1 range speed factor from the time delta.
	 */
	double speedFactor(double tsDelta, float factor) {
		/* Rather than relying on the vector length to the
		 * last point, we use the square root of the
		 * timestamp delta time.
		 */
		double speed = Math.min(Math.sqrt(tsDelta * factor) / (page.step == 0 ? 38f : 80f), 1);
		return speed;
	}

	float sizeForSpeed(double speed) {
		float[] factors = PageViewController.arrowPoints;
		double maxAmount;
		double minAmount;
		// Each step reads a min/max pair from factors at 2*step and 2*step+1. Any other step uses
		// indices 6 and 7, so the array needs at least 8 entries.
		switch (page.step) {
			default:
				TagLogger.verbose("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
				minAmount = factors[6] * strokeWidth;
				maxAmount = factors[7] * strokeWidth;
				break;
			case 2:
				minAmount = factors[4] * strokeWidth;
				maxAmount = factors[5] * strokeWidth;
				break;
			case 1:
				minAmount = factors[2] * strokeWidth;
				maxAmount = factors[3] * strokeWidth;
				break;
			case 0:
				minAmount = factors[0] * strokeWidth;
				maxAmount = factors[1] * strokeWidth;
				break;
		}

		/* Speed maps to a size between max and min.
		 */
		speed = -(maxAmount - minAmount) * speed + (maxAmount);
		// True only for NaN, which falls back to the minimum size.
		if (speed != speed)
			speed = minAmount;
		return (float)speed;
	}


	void reset() {
		pointCount  = 0;
		active = false;
	}


	public void setPage(PageRange pageRange) {

			page = pageRange;
	}

}
