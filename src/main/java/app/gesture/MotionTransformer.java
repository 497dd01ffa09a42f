package app.gesture;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * class that handles 1 pointer motion translation controls for a view it also
 * handles 2-pointer motion rotation/scale controls, passing pointer pairs to
 * RotateZoomHandler
 *
 */

public class MotionTransformer extends RotateZoomHandler {
    boolean useRawOffset = false;

    public MotionTransformer() {
    }

    /**
     * returns the mode of the Motion transformer
     *
     * @param e       the Motion event
     * @param mat     the actual base to which the transformation applied to
     */
    public int onTouchEvent(final MotionEvent e, Matrix mat) {
        // Nothing happens until a start has set a mode.
        if (mode == 0)
            return mode;
        // Mode 4 becomes 5 on the next event, so 5 marks a hold that has seen at least one later
        // event.
        if (mode == 4)
            mode = 5;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP: {
                // Without the drag bit, lifting any pointer ends the whole gesture.
                if (!canDrag()) {
                    mode = 0;
                } else {
                    final int eventPointerCount = e.getPointerCount();
                    switch (eventPointerCount) {
                        // With two pointers before the lift, the remaining one continues as a
                        // one-finger drag from its position, with mat as the new base.
                        case 2: {
                            final int upPointerIndex = (e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                            float realX = 0;
                            float realY = 0;
                            // The raw offset comes from the primary pointer and is added to every
                            // pointer.
                            if (useRawOffset) {
                                realX = (e.getRawX() - e.getX());
                                realY = (e.getRawY() - e.getY());
                            }
                            if (upPointerIndex == 0) {
                                startFocus.set(
                                        e.getX(1) + realX,
                                        e.getY(1) + realY
                                );
                            } else {
                                startFocus.set(
                                        e.getX(0) + realX,
                                        e.getY(0) + realY
                                );
                            }
                            savedMatrix.set(mat);
                            mode = 1;
                        }
                        break;
                        // With three pointers before the lift, the two-finger gesture restarts
                        // with the two that stay.
                        case 3: {
                            final int upPointerIndex = (e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                            if (upPointerIndex == 0) {
                                handlePointerPair(e, 1, 2, mat);
                            } else if (upPointerIndex == 1) {
                                handlePointerPair(e, 0, 2, mat);
                            } else {
                                handlePointerPair(e, 0, 1, mat);
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (e.getPointerCount() != 2) {
                    pendingPointerCount = e.getPointerCount();
                    // While in mode 4, moves leave mat untouched, since ACTION_MOVE acts only in
                    // modes 1, 2, 3, 6 and 7.
                    mode = 4; // more than two pointers: hold the gesture
                    break;
                }
                // Exactly two pointers start the pair gesture; if they are too close, onStart
                // keeps the old mode.
                handlePointerPair(e, 0, 1, mat);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mode = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    mat.set(savedMatrix);
                    // The drag is absolute from the down point and applied on top of the saved
                    // matrix.
                    mat.postTranslate((useRawOffset ? e.getRawX() : e.getX()) - startFocus.x,
                            (useRawOffset ? e.getRawY() : e.getY()) - startFocus.y);
                } else if (mode == 2 || mode == 3 ||
                        mode == 6 || mode == 7) {
                    float realX = 0;
                    float realY = 0;
                    if (useRawOffset) {
                        realX = (e.getRawX() - e.getX());
                        realY = (e.getRawY() - e.getY());
                    }
                    // Moves reporting a single pointer are ignored in the two-finger modes.
                    if (e.getPointerCount() > 1)
                        onMove(
                                e.getX(0) + realX, e.getY(0) + realY, e.getX(1) + realX, e.getY(1) + realY,
                                e.getPointerId(0), e.getPointerId(1),
                                mat, false, e.getEventTime());
                }
                break;

            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
        }
        return mode;
    }

    /**
     * starts a gesture on a down or pointer-down event
     *
     * @param e         the motion event
     * @param mat       the transfmation to apply to
     * @param gestures  the allowed gestures to perform
     */
    public boolean beginTouch(
            final MotionEvent e,
            int gestures,
            Matrix mat,
            boolean isUseRawOffset) {
        useRawOffset = isUseRawOffset;
        // A call during an active gesture cancels it and returns false instead of starting
        // another.
        if (mode != 0) {
            mode = 0;
            return false;
        }
        // allowedModes is replaced only at a start, so the narrowing from bit 16 lasts until the
        // next one.
        this.allowedModes = gestures;
        isRotating = false;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Without the drag bit, a single down starts nothing and returns false.
                if (canDrag()) {
                    savedMatrix.set(mat);
                    if (useRawOffset) {
                        startFocus.set(e.getRawX(), e.getRawY());
                    } else {
                        startFocus.set(e.getX(), e.getY());
                    }
                    mode = 1;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                handlePointerPair(e, 0, 1, mat);
                break;
            }
            default:
                break;
        }

        return mode != 0;
    }

    private boolean handlePointerPair(MotionEvent e, int pIndexA,
                                      int pIndexB, Matrix mat) {
        float realX = 0;
        float realY = 0;
        int ct = e.getPointerCount();
        // Indices outside the event's pointer count start nothing.
        if (pIndexA >= 0 && pIndexA < ct && pIndexB >= 0 && pIndexB < ct) {
            if (useRawOffset) {
                realX = (e.getRawX() - e.getX());
                realY = (e.getRawY() - e.getY());
            }
            return onStart(
                    e.getX(pIndexA) + realX, e.getY(pIndexA) + realY,
                    e.getX(pIndexB) + realX, e.getY(pIndexB) + realY,
                    e.getPointerId(pIndexA), e.getPointerId(pIndexB), mat);
        }
        return false;
    }

}
