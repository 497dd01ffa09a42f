package app.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;

public class RotateZoomHandler extends TouchTransformBase {
    int lastGestureMode;
    // pivot of the current rotation
    float[] offset = {0, 0};
    boolean isRotating = false;

    /**
     * Angle in degrees of the line from (x0,y0) to (x1,y1), or 361 if both points are equal.
     *
     * @param x0 start x0
     * @param y0 start y0
     * @param x1 end x1
     * @param y1 end y1
     */
    static float angle(float x0, float y0, float x1, float y1) {
        // Divides by the larger axis difference, so atan never sees a zero denominator. E.g. (0,0)
        // to (1,1) gives 90 - 45 = 45, and (0,0) to (-1,0) gives 180 + 0 = 180.
        float a, cx;
        if (x0 == x1 && y0 == y1)
            return 361f;
        if (Math.abs(x0 - x1) > Math.abs(y0 - y1)) {
            a = (float) (Math.atan((y1 - y0) / (x1 - x0)) * 180.0 / Math.PI);
            cx = x0 > x1 ? 180.f : 0;
            a = cx + a;
        } else {
            a = (float) (Math.atan((x1 - x0) / (y1 - y0)) * 180.0 / Math.PI);
            a = ((a > 0) ? 90f : -90f) - a;
            cx = x0 > x1 ? 180.f : 0;
            a = cx + a;
        }
        return a;
    }

    static float angleBetween(PointF a, PointF b) {
        return angle(a.x, a.y, b.x, b.y);
    }

    /**
     * Resolves which two-finger gesture the last move belongs to and switches to it once it has
     * been seen on several moves in a row, or at once when isSystemHandle is set.
     *
     * @param mat the current matrix, saved when the gesture switches
     * @param isSystemHandle switch without waiting for repeated moves
     * @return true if the gesture was switched
     */
    boolean updateGesture(Matrix mat, boolean isSystemHandle) {
        float newSpan = distance(point1, point2);
        // A fresh count forgets the previous resolved gesture, so the first move never counts as a
        // change.
        if (stepCount == 0)
            lastGestureMode = 0;
        PointF focus = new PointF();
        midpoint(focus, point1, point2);
        distance(currentFocus, focus);
        currentFocus.set(focus);
        lastDistance = newSpan;
        float newAngle = angleBetween(point1, point2);
        // Coincident pointers give 361, which has no direction, so nothing is resolved.
        if (newAngle > 360) {
            return false;
        }

        int resolveMode;

        // common motion and opposite motion of the two pointers
        double cost2 = (point1.x - prevPoint1.x + (point2.x - prevPoint2.x));
        double deltaCost2 = (point1.x - prevPoint1.x - (point2.x - prevPoint2.x));
        double sint2 = (point1.y - prevPoint1.y + (point2.y - prevPoint2.y));
        double deltaSint2 = (point1.y - prevPoint1.y - (point2.y - prevPoint2.y));
        // Squared lengths of the summed and differenced pointer steps. E.g. both pointers moving
        // +5 in x give 100 against 0, so the move counts as translation.
        double cos2 = cost2 * cost2 + sint2 * sint2;
        double deltaCos2 = deltaCost2 * deltaCost2 + deltaSint2 * deltaSint2;
        boolean moveIsDominant = cos2 > deltaCos2;
        if (cos2 == deltaCos2 && cos2 == 0) { // indistinguishable
            return false;
        } else if (moveIsDominant) {
            if (!canTranslate())
                resolveMode = 0;
            else
                resolveMode = 3;
        } else {
            // Direction of the pointers' relative motion, compared below with the line between
            // them.
            float angle2 = angle(0, 0, (float) deltaCost2, (float) deltaSint2);

            if (angle2 > 361) {
                return false;
            }

            // pointers moving along the line between them: pinch
            if (isAngleNear(angle2, newAngle, 45.0f)) {
                // A pinch prefers scale, then rotate, then translate, depending on what is
                // allowed.
                if (canScale())
                    resolveMode = 2;
                else if (!canRotate()) {
                    if (canTranslate())
                        resolveMode = 3;
                    else
                        resolveMode = 0;
                } else
                    resolveMode = 6;
            } else {
                // A sideways relative motion prefers rotate, then scale, then translate.
                if (!canRotate()) {
                    if (canScale())
                        resolveMode = 2;
                    else if (canTranslate())
                        resolveMode = 3;
                    else
                        resolveMode = 0;
                } else
                    resolveMode = 6;
            }
        }
        // Works on a copy, so stepCount is committed only on the paths below.
        int tempstepCount = stepCount;
        if (resolveMode == 0) {
            // A disallowed gesture clears the count, so matching moves must start over.
            stepCount = 0;
            return false;
        }
        // the resolved gesture changed: start counting again
        if (resolveMode != lastGestureMode && lastGestureMode != 0) {
            tempstepCount = 0;
        }
        lastGestureMode = resolveMode;
        if (resolveMode != mode) {
            // switch only after three matching moves, unless forced
            if (tempstepCount < 3 && !isSystemHandle) {
                // onStart presets stepCount to 2, so right after a start the second matching move
                // already switches.
                stepCount = tempstepCount + 1;
                return false;
            }
            // A switch restarts translation, scale and timing from this move and saves mat as the
            // new base.
            lastTranslation.set(0, 0);
            translationAccum.set(0, 0);
            scaleRatio = 1;
            lastScale = 1;
            velocity = 0;
            lastEventTime = 0;
            eventDelta = 0;
            savedMatrix.set(mat);
            startPoint.set(focus);
            initialDistance = newSpan;

            mode = resolveMode;
            // keep only the gesture chosen first
            if ((allowedModes & 16) != 0) {
                // Rotate keeps bit 8, scale bit 4 and translate bit 2. Bit 16 is dropped, so this
                // narrowing happens once per start.
                switch (resolveMode) {
                    case 6:
                        allowedModes = 8;
                        break;
                    case 2:
                        allowedModes = 4;
                        break;
                    case 3:
                        allowedModes = 2;
                        break;
                }
            }

            stepCount = 0;
            return true;
        } else {
            // The resolved gesture matches the current mode: only the count grows.
            stepCount = tempstepCount + 1;
        }
        return false;
    }

    /**
     * Whether the directions a and b, taken modulo 180 degrees, lie within followRange of each other.
     */
    static boolean isAngleNear(float a, float b, float followRange) {
        float dt = 180;

        // Adding 4 * 180 keeps the left operand non-negative for differences above -720. E.g.
        // a=10, b=170 gives 560 % 180 = 20, which is within 45.
        a = (a - b + 4 * dt) % dt;
        // Both ends of the range count, so opposite directions also match.
        return (a <= followRange) || (a >= (dt - followRange));
    }

    /*
     * applies the current two-finger gesture to mat for the new pointer positions
     */
    synchronized void onMove(float FX_1, float FY_1, float FX_2, float FY_2,
                             int fId1, int fId2, Matrix mat, boolean isSystemHandle,long time) {
        // reset the per-event results
        translationAccum.set(0, 0);
        scaleRatio = 1;
        rotationDelta = 0;
        isRotating = false;
        // ignore moves below this total distance
        float earlyThreshold = 2;
        // The per-event results are already reset, so a dropped move reports no change and leaves
        // the previous points as they were.
        if (Math.abs(point1.x - FX_1) + Math.abs(point1.y - FY_1) + Math.abs(point2.x - FX_2) + Math.abs(point2.y - FY_2)
                < earlyThreshold) {
            return;

        }

        // The previous points are shifted before updateGesture, which compares the two pairs.
        prevPoint1.set(point1);
        prevPoint2.set(point2);
        point1.set(FX_1, FY_1);
        point2.set(FX_2, FY_2);
        // On a switch, mat is left alone for this move; the new base was just saved.
        if (updateGesture(mat, isSystemHandle)) {
            return;
        }

        // Based on the current mode, change the mat accordingly
        lastMode = mode;
        switch (mode) {
            case 2: {
                isScaling = true;
                mat.set(savedMatrix);
                // Relative to the spacing at the switch, e.g. 300 over 200 scales by 1.5 about the
                // start midpoint.
                float scale = lastDistance / initialDistance;
                mat.postScale(scale, scale, startPoint.x, startPoint.y);

                // A time of 0 means none was given, so uptime is used instead.
                if (time == 0) {
                    time = SystemClock.uptimeMillis();
                }
                eventDelta = time - lastEventTime;
                lastEventTime = time;
                // Skipped when no time has passed, and on the first timed event, where
                // lastEventTime is still 0 and the delta equals time.
                if (eventDelta != 0 && eventDelta != time) {
                    // Each sample is averaged with the previous velocity; a shrinking scale gives
                    // a positive value.
                    velocity = ((lastScale - scale) * 1000.0f / eventDelta + velocity) / 2;
                }

                scalePivot.set(startPoint);
                scaleRatio = scale / this.lastScale;
                this.lastScale = scale;

                lastMode = mode;
                isRotating = true;
                break;
            }
            case 3: {
                mat.set(savedMatrix);
                // Rebuilt from savedMatrix with the absolute offset from the start midpoint on
                // each move, so steps do not accumulate error.
                mat.postTranslate(currentFocus.x - startPoint.x,
                        currentFocus.y - startPoint.y);
                if (time == 0) {
                    time = SystemClock.uptimeMillis();
                }
                eventDelta = time - lastEventTime;
                lastEventTime = time;
                if (eventDelta != 0 && eventDelta != time) {
                    float translate_dis = (float) Math.hypot((currentFocus.x - startPoint.x) - (lastTranslation.x),
                            (currentFocus.y - startPoint.y) - (lastTranslation.y));
                    velocity = (translate_dis * 1000.0f / eventDelta + velocity) / 2;
                }

                // translationAccum holds this move's step and lastTranslation the running total;
                // e.g. totals of 10 then 14 give a step of 4.
                translationAccum
                        .set((currentFocus.x - startPoint.x) - (lastTranslation.x),
                                (currentFocus.y - startPoint.y) - (lastTranslation.y));
                lastTranslation.set((currentFocus.x - startPoint.x),
                        (currentFocus.y - startPoint.y));

                lastMode = mode;
                isRotating = true;

                break;
            }
            case 6: {
                // Moves where either pair has equal x rotate nothing. Rotation is applied
                // incrementally to mat, not rebuilt from savedMatrix.
                if (prevPoint2.x != prevPoint1.x && point2.x != point1.x) {
                    float startAngle = angleBetween(prevPoint1, prevPoint2);
                    float endAngle = angleBetween(point1, point2);
                    if (startAngle != endAngle) {
                        // rotate around the pen offset if set, else around the current midpoint
                        if (hasPenOffset) {
                            offset[0] = penOffset[0];
                            offset[1] = penOffset[1];
                        } else {
                            offset[0] = currentFocus.x;
                            offset[1] = currentFocus.y;
                        }
                        // Translate to the pivot, rotate, then translate back, so the turn happens
                        // about the pivot rather than the origin.
                        mat.postTranslate(-offset[0], -offset[1]);
                        float degrees = endAngle - startAngle;
                        mat.postRotate(degrees);
                        mat.postTranslate(offset[0], offset[1]);
                        rotationPivot.set(offset[0], offset[1]);
                        rotationDelta = degrees;
                        lastMode = mode;
                        isRotating = true;
                    }
                }
                break;
            }
        }

    }

    public boolean isRotating() {
        return isRotating;
    }

    boolean onStart(float FX_1, float FY_1, float FX_2, float FY_2, int fId1, int fId2,
                    Matrix mat) {
        boolean result = false;
        lastMode = 0;
        isScaling = false;
        isRotating = false;
        point1.set(FX_1, FY_1);
        point2.set(FX_2, FY_2);
        prevPoint1.set(point1);
        prevPoint2.set(point2);
        // Per-gesture results are cleared whether or not the start succeeds.
        this.lastTranslation.set(0, 0);
        this.translationAccum.set(0, 0);
        this.scaleRatio = 1;
        this.lastScale = 1;
        this.velocity = 0;
        this.lastEventTime = 0;
        this.eventDelta = 0;
        this.initialDistance = distance(prevPoint1, prevPoint2);
        this.lastDistance =  this.initialDistance;
        // Pointers 10 pixels apart or closer start nothing, and mode keeps its previous value.
        if (this.initialDistance > 10f) {
            result = true;
            savedMatrix.set(mat);
            midpoint(startPoint, prevPoint1, prevPoint2);
            currentFocus.set(startPoint);
            // Mode 7 holds the gesture open until updateGesture picks one.
            mode = 7;
            lastGestureMode = 0;

            stepCount = 2;
            pointerIdA = fId1;
            pointerIdB = fId2;
        }
        return result;
    }

    /**
     * Both zoom callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onZoom(boolean zoomIn) {
    }
}
