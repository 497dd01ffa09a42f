package app.gesture2;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Feeds touch events to a two-finger detector and hands its scale gestures to an OnScaleListener.
 */
public class InkTouchHandler implements ScaleEvent.Listener {

	public interface OnScaleListener {
		public void onScaleBegin(ScaleEvent detector);

		public boolean onScale(ScaleEvent detector);

		public boolean onScaleEnd(ScaleEvent detector);
	}

	private final OnScaleListener listener;
	private final TwoFingerGestureDetector detector;

	public InkTouchHandler(Context context, OnScaleListener listener) {
		this.listener = listener;
		this.detector = new TwoFingerGestureDetector(context, this);
	}

	public boolean handleTouch(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onScaleBegin(ScaleEvent event) {
		listener.onScaleBegin(event);
		return true;
	}

	@Override
	public boolean onScale(ScaleEvent event) {
		return listener.onScale(event);
	}

	@Override
	public void onScaleEnd(ScaleEvent event) {
		listener.onScaleEnd(event);
	}
}
