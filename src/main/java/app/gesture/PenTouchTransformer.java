package app.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.eninkcontrol.mutitouch.TouchTrack;

/**
 * Drives the same gestures from two TouchTrack objects instead of a MotionEvent.
 */
public class PenTouchTransformer extends RotateZoomHandler {
    boolean useRawOffset = false;

    public PenTouchTransformer() {
    }

    public int onPenMove(TouchTrack track1, TouchTrack track2, Matrix mat) {
        if (mode == 0)
            return mode;
        if (mode == 4)
            mode = 5;
        {
            if (mode == 1) {
                mat.set(savedMatrix);
                if (this.useRawOffset)
                    mat.postTranslate(track1.screenLocation[0] - startFocus.x, track2.screenLocation[1] - startFocus.y);
                else
                    mat.postTranslate(track1.currentPoint.x - startFocus.x, track2.currentPoint.y - startFocus.y);
            } else if (mode == 2 || mode == 3 ||
                    mode == 6 || mode == 7) {
                if (this.useRawOffset) {
                    // useRawOffset picks screen or view positions, matching the kind chosen at
                    // onPenDown.
                    onMove(track1.screenLocation[0], track1.screenLocation[1], track2.screenLocation[0], track2.screenLocation[1],
                            track1.id,
                            track2.id,
                            mat, false, Math.max(track1.lastTime, track2.lastTime));
                } else {
                    onMove(track1.currentPoint.x, track1.currentPoint.y, track2.currentPoint.x, track2.currentPoint.y,
                            track1.id,
                            track2.id,
                            mat, false, Math.max(track1.lastTime, track2.lastTime));
                }
            }
        }
        return mode;
    }

    /**
     * starts a two-pointer gesture from the down positions of both tracks
     */
    public boolean onPenDown(TouchTrack track1,
                             TouchTrack track2,
                             int gestures,
                             Matrix mat,
                             boolean isUseRawOffset) {
        useRawOffset = isUseRawOffset;
        // As in beginTouch, a call during an active gesture cancels it and returns false.
        if (mode != 0) {
            mode = 0;
            return false;
        }
        this.allowedModes = gestures;
        isRotating = false;

        // The start uses the tracks' down positions, not their current ones.
        if (this.useRawOffset)
            onStart(
                    track1.startScreenLocation[0],
                    track1.startScreenLocation[1],
                    track2.startScreenLocation[0],
                    track2.startScreenLocation[1],
                    track1.id,
                    track2.id,
                    mat);
        else
            onStart(
                    track1.downPointF.x,
                    track1.downPointF.y,
                    track2.downPointF.x,
                    track2.downPointF.y,
                    track1.id,
                    track2.id,
                    mat);

        // True only when the tracks started more than 10 pixels apart, which puts the handler in
        // mode 7.
        return (mode != 0);
    }
}
