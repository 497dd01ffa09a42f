package app.gesture2;

import android.view.MotionEvent;

/**
 * Reports how far the midpoint of the first two pointers moved between consecutive move events.
 */
public class MoveGestureDetector {
    private float focusX, focusY;
    private OnMoveListener listener;

    public interface OnMoveListener {
        public void onMove(float x, float y);
    }

    /**
     * Average x of the first two pointers
     */
    private float getAverageX(MotionEvent ev) {
        float x1 = ev.getX(0);
        float x2 = ev.getX(1);
        return (x1 + x2) / 2f;
    }

    /**
     * Average y of the first two pointers
     */
    private float getAverageY(MotionEvent ev) {
        float y1 = ev.getY(0);
        float y2 = ev.getY(1);
        return (y1 + y2) / 2f;
    }

    /**
     * Reset the tracked focus
     */
    private void reset() {
        this.focusX = 0;
        this.focusY = 0;
    }

    /**
     * Store the current two-finger midpoint as focus
     */
    private void updateFocus(MotionEvent ev) {
        this.focusX = getAverageX(ev);
        this.focusY = getAverageY(ev);
    }

    /**
     * Tracks the two-finger midpoint and reports its movement to the listener
     */
    public void onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (ev.getPointerCount() < 2) {
                return;
            }
            // (0,0) means no focus yet; a midpoint exactly at (0,0) is only stored, never
            // reported.
            if (focusX == 0 && focusY == 0) {
                updateFocus(ev);
                return;
            }
            // Previous minus current: fingers moving 10 pixels right give onMove(-10, 0).
            float diffX = focusX - getAverageX(ev);
            float diffY = focusY - getAverageY(ev);

            if (listener != null) {
                listener.onMove(diffX, diffY);
            }
            updateFocus(ev);
        }
        // Reset on any finger down so a new gesture or re-placed finger does not report a jump
        // from the last midpoint.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            reset();
        }
    }

    public void setListener(OnMoveListener listener) {
        this.listener = listener;
    }
}
