/*
 * Implements every GestureDetector.OnGestureListener method except onSingleTapUp as a no-op, so
 * subclasses override only what they handle; the class stays abstract because onSingleTapUp is
 * left unimplemented.
 */
package view.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener with no-op default implementations.
 *
 */
public abstract class SimpleGestureListener implements GestureDetector.OnGestureListener {

    @Override public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2,	float velocityX, float velocityY) {
        return false;
    }

    @Override public void onLongPress(MotionEvent e) {}

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override public void onShowPress(MotionEvent e) {}
}
