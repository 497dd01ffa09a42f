/*
 * Turns pinch gestures on a web view into separate zoomIn and zoomOut steps. handleTouchEvent
 * passes events to a ScaleGestureDetector. Its listener keeps a running scale clamped to 0.3–3.0
 * and zooms only when the scale has moved more than 0.2 since the last step. It marks the view's
 * touches as consumed at the start, middle and end of the gesture.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.evernote.ui.EvernoteWebView;

import logging2.TagLogger;

public class ZoomGestureHandler {
	protected static final TagLogger LOGGER = TagLogger.forTag(ZoomGestureHandler.class.getSimpleName());
	private static final float MAX_SCALE = 3.0f;
	private static final float MIN_SCALE = 0.3f;

	protected ScaleGestureDetector scaleDetector = null;
	protected EvernoteWebView webView = null;
	/**
	 * scale is the accumulated pinch factor and lastScale is the scale at the last zoom step.
	 * Neither is reset between gestures.
	 */
	private float scale = 1;
	private float lastScale = 1;

	public ZoomGestureHandler(Context context, EvernoteWebView webView) {
		super();
		this.webView = webView;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public boolean handleTouchEvent(MotionEvent event) {
		return scaleDetector.onTouchEvent(event);
	}



	/**
	 * When run, lays out and redraws the web view, and does nothing if the view reference is null.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			WebView view = webView;
			if(view != null) {
				view.requestLayout();
				webView.invalidate();
			}

		}
	};

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// User is currently pinching

			if(webView == null) {
				return false;
			}

			// Multiplying makes the factors add up across callbacks: two 1.1 factors give 1.21.
			// The clamp then keeps the result between 0.3 and 3.0.
			scale *= detector.getScaleFactor();

			//zoom in only 3f
			scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));

			webView.touchConsumed = true;

			// Example: from lastScale 1.0, pinching out to 1.25 passes the 0.2 threshold, calls
			// zoomIn once and sets lastScale to 1.25. Smaller moves build up in scale until they
			// pass it.
			if (Math.abs(lastScale - scale) > .2f) {
				if (scale > lastScale) {
					webView.zoomIn();
				} else {
					webView.zoomOut();
				}
				lastScale = scale;
				return true;
			}

			return true;

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			webView.touchConsumed = true;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			webView.touchConsumed = true;
			super.onScaleEnd(detector);
		}
	}

}
