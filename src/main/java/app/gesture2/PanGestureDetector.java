package app.gesture2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Single-finger gestures (down, tap, scroll, fling, long press) for an OnPanListener.
 */
public class PanGestureDetector {

	public interface OnPanListener extends GestureDetector.OnGestureListener {
	}

	private final GestureDetector detector;

	public PanGestureDetector(Context context, OnPanListener listener) {
		this.detector = new GestureDetector(context, listener);
	}

	/**
	 * @return true when the listener took the event
	 */
	public boolean handleTouch(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
