/*
 * Turns a sequence of move, line, curve and reflected-curve Segment commands into a flat float
 * buffer of sampled points with widths. strokeToPoints resets state and feeds each command to
 * proceedCommand, which shifts the current point and width into the previous slots and calls
 * generateLinear or generateBezier. Those sample the segment at a spacing from
 * desiredSquareDistance and write points through addPoint into pointBuffer, and takePoints copies
 * the buffer out. lastOutputPoint links consecutive segments, so a segment starting where the last
 * one ended does not repeat that point. Mode 3 skips sampling and writes each segment's end points
 * plus a third descriptive point.
 */
package com.evernote.eninkcontrol.model;

import app.graphics.FloatArrayCodec;
import java.util.List;
import logging2.TagLogger;

/**
 * This class converts ink instructions into smooth curves.
 *
 */
public class BezierStroker {
    /**
     * Last point written by addPoint; it is the same object as scratchPoint, so it changes with
     * every write and must be copied to survive reset.
     */
    private PUPointF lastOutputPoint;
    private PUPointF scratchPoint = new PUPointF();

    private PUPointF previousPoint;
    private PUPointF currentPoint;
    private PUPointF controlPoint;

    public static float pointDensity = 1.0f;
    /**
     * Fraction of the squared spacing below which a point counts as too close: with 0.64 a point
     * is kept only if it lies farther than 0.8 times the spacing.
     */
    public static float toleranceRatio = 0.8f * 0.8f;

    /**
     * Reused for reflected curves; controlPoint refers to it after a case 4 command, and the next
     * case 4 reads it before overwriting it.
     */
    private final PUPointF reflectedPoint = new PUPointF();

    /**
     * Null until a move arrives and again after an invalid command; while null, proceedCommand
     * ignores every non-move command.
     */
    private Segment lastCommand;

    int mode;

    /**
     * Width at the segment start, taken from the previous command's width by proceedCommand.
     */
    private float startWidth;
    private float endWidth;
    private float lastOutputWidth;

    FloatArrayCodec pointBuffer;
    public float strokeWidth = 1.0f;

    public float scale = 1.0f;

    /**
     * Stack for adaptive subdivision: 384 floats hold 128 entries of x, y and t.
     */
    private float[] bezierBuffer = new float[16 * 24];

    public BezierStroker(float strokeW, float scale, int capacity, int stride, int mode) {
        this.mode = mode;
        this.strokeWidth = strokeW;
        this.scale = scale;

        pointBuffer = new FloatArrayCodec(capacity, stride);
    }

    private void measureDistance() {
        if (lastCommand != null && currentPoint != null &&
                lastOutputPoint != null) {
            double dist = Math.hypot(
                    currentPoint.x - lastOutputPoint.x,
                    currentPoint.y - lastOutputPoint.y);
        }
    }

    /*
     * Samples the quadratic curve from previousPoint over controlPoint to
     * currentPoint into points spaced by the desired distance. Mode 3 emits the
     * end points and the control point together with a flatness flag instead.
     */
    void generateBezier() {
        if (mode == 3) {
            pointBuffer.appendPoint(previousPoint, startWidth);
            pointBuffer.appendPoint(currentPoint, endWidth);

            // Flag 1.0 when the control point lies within half the stroke width of the chord
            // (squared distance against strokeWidth squared over 4), 2.0 when isFlat holds, 3.0
            // otherwise.
            if (segmentDistanceSquared(controlPoint.x, controlPoint.y, previousPoint.x, previousPoint.y,
                    currentPoint.x, currentPoint.y) <= strokeWidth * strokeWidth * 0.25f)
                pointBuffer.appendPoint(controlPoint, 1.0f);
            else if (isFlat(controlPoint.x, controlPoint.y, previousPoint.x, previousPoint.y,
                    currentPoint.x, currentPoint.y))
                pointBuffer.appendPoint(controlPoint, 2.0f);
            else
                pointBuffer.appendPoint(controlPoint, 3.0f);

            return;
        }

        float x0 = previousPoint.x, y0 = previousPoint.y;
        float x1 = controlPoint.x, y1 = controlPoint.y;
        float x2 = currentPoint.x, y2 = currentPoint.y;
        // Widths are scaled before the spacing is derived, and since spacing grows with width a
        // larger scale spaces points farther apart.
        float w0 = startWidth * scale, w1 = endWidth * scale;

        float dx1 = x1 - x0, dy1 = y1 - y0;
        float dx2 = x2 - x1, dy2 = y2 - y1;

        float desiredSquareDistance = desiredSquareDistance(w0, w1);

        // Mode 2 widens each emitted width by twice the stroke width only after the spacing is
        // computed, so spacing still follows the original widths.
        if (mode == 2) {
            w0 += strokeWidth * 2;
            w1 += strokeWidth * 2;
        }
        float prevX = x0, prevY = y0;

        // If the previous segment's last output lies within 0.8 of the spacing from this start
        // point, sampling measures from it instead of emitting a near-duplicate start.
        if (lastOutputPoint != null) {
            float ox = lastOutputPoint.x - x0, oy = lastOutputPoint.y - y0;
            if (ox * ox + oy * oy < toleranceRatio * desiredSquareDistance) {
                // continue from the last emitted point
                prevX = lastOutputPoint.x;
                prevY = lastOutputPoint.y;
            } else {
                addPoint(x0, y0, w0);
            }
        } else {
            addPoint(x0, y0, w0);
        }

        float prevT = 0;

        // stack of [x, y, t] entries, worked from the top
        bezierBuffer[0] = x2;
        bezierBuffer[1] = y2;
        // The bottom entry is the curve end at t = 1; entries pushed above it have smaller t, and
        // the top one is the next candidate.
        bezierBuffer[2] = 1.0f;

        int count = 0;

        boolean skip = false;
        // Each pass compares the top entry with the last emitted point: too far pushes a midpoint,
        // too close moves the entry, in range emits and pops it.
        while (count >= 0) {
            float nextX = bezierBuffer[count];
            float nextY = bezierBuffer[count + 1];
            float nextT = bezierBuffer[count + 2];

            float ddx = nextX - prevX, ddy = nextY - prevY;
            float dist = ddx * ddx + ddy * ddy;
            if (dist <= desiredSquareDistance) {
                // Right after an emission, further entries already within the spacing of the new
                // point are discarded without being emitted.
                if (skip) {
                    count -= 3;
                    continue;
                }
                if (dist < toleranceRatio * desiredSquareDistance) {
                    // The end point itself is too close to the last emission, so the curve stops
                    // without writing it.
                    if (count == 0)
                        return;
                    // bezierBuffer[count - 1] is the t of the entry below, so a candidate at t 0.5
                    // over an entry at 0.75 moves to 0.625.
                    float tNew = (nextT + bezierBuffer[count - 1]) / 2.0f;

                    // move the point halfway towards the entry below it
                    float ax = dx1 * tNew + x0;
                    // Quadratic point by de Casteljau: interpolate both control legs at t, then
                    // interpolate between those two results.
                    bezierBuffer[count] = ax + (dx2 * tNew + x1 - ax) * tNew;
                    float ay = dy1 * tNew + y0;
                    bezierBuffer[count + 1] = ay + (dy2 * tNew + y1 - ay) * tNew;
                    bezierBuffer[count + 2] = tNew;
                    skip = false;
                    continue;
                }

                // Width varies linearly in t from w0 to w1, not in arc length.
                float width = (1.0f - nextT) * w0 + w1 * nextT;
                addPoint(nextX, nextY, width);
                count -= 3;
                prevT = nextT;
                prevX = nextX;
                prevY = nextY;
                skip = true;
            } else {
                int next = count + 5;
                // The stack is full; the end point is written directly so the segment still ends
                // in place.
                if (next >= bezierBuffer.length) {
                    TagLogger.verbose("============= generateBezierPoints(): cur+2>=_dih.length");
                    addPoint(x2, y2, w1);
                    return;
                }
                // push the curve point halfway between the last emitted and the next one
                float tNew = (nextT + prevT) / 2.0f;
                float ax = dx1 * tNew + x0;
                bezierBuffer[count + 3] = ax + (x1 + dx2 * tNew - ax) * tNew;
                float ay = dy1 * tNew + y0;
                bezierBuffer[count + 4] = ay + (y1 + dy2 * tNew - ay) * tNew;
                bezierBuffer[next] = tNew;
                count += 3;
                skip = false;
            }
        }
    }

    void generateLinear() {
        // Mode 3 writes the two end points and the chord midpoint with width 0 in place of a
        // control point.
        if (mode == 3) {
            pointBuffer.appendPoint(previousPoint, startWidth);
            pointBuffer.appendPoint(currentPoint, endWidth);

            pointBuffer.append((previousPoint.x + currentPoint.x) * 0.5f,
                    (previousPoint.y + currentPoint.y) * 0.5f, 0);

            return;
        }

        float w0 = startWidth, w1 = endWidth;
        float desiredSquareDistance = (float) desiredSquareDistance(w0, w1);
        float desiredDistance = (float) Math.sqrt(desiredSquareDistance);

        if (mode == 2) {
            w0 += strokeWidth * 2;
            w1 += strokeWidth * 2;
        }

        float x0 = previousPoint.x, y0 = previousPoint.y;
        float x1 = currentPoint.x, y1 = currentPoint.y;
        float dx = x1 - x0, dy = y1 - y0;
        float dw = w1 - w0;

        // The step count may be fractional: length 5 with spacing 2 gives 2.5, so s = 0.4, inner
        // points at t 0.4 and 0.8, then the end point. Length 0 gives no inner points, and
        // addPoint drops the end point as equal to the start.
        float segments = (float) Math.hypot(dx, dy) / desiredDistance;
        float s = 1.0f / segments;

        addPoint(x0, y0, w0);

        for (int i = 1; i < segments; i++) {
            float t = (s * i);
            addPoint(x0 + dx * t, y0 + dy * t, w0 + dw * t);
        }
        addPoint(x1, y1, w1);
    }

    void addPoint(float x, float y, float width) {
        // A point identical in x and y to the last output is dropped, so zero-length steps emit
        // nothing.
        if (lastOutputPoint != null
                && Math.abs(x - lastOutputPoint.x) < 0.0001
                && Math.abs(y - lastOutputPoint.y) < 0.0001
                && x == lastOutputPoint.x && y == lastOutputPoint.y) {
            return;
        }

        pointBuffer.append(x, y, width);

        scratchPoint.set(x, y);

        lastOutputWidth = width;
        lastOutputPoint = scratchPoint;
    }

    /**
     * Converts the commands to points.
     *
     * @param commands           the commands to convert
     * @param keepLast           number of leading commands that only update the
     *                           state without emitting points
     * @param dropFirstPoint     restores the last emitted point of the previous
     *                           call once those leading commands are passed
     * @param ignoreFirstOverlap measures the distance to the last emitted point
     *                           at the end
     * @return the points, or null if none were emitted
     */
    public float[] strokeToPoints(List<Segment> commands, int keepLast, boolean dropFirstPoint, boolean ignoreFirstOverlap) {
        // we're saving the previous last point
        PUPointF lastoutput = null;

        // Copy taken because reset clears lastOutputPoint and the object it refers to is
        // overwritten by later addPoint calls.
        if (lastOutputPoint != null)
            lastoutput = new PUPointF(lastOutputPoint);

        reset();

        // With keepLast at 0 or below the saved point is restored up front, so the first emitted
        // segment can continue from it; a leading move clears it again.
        if (dropFirstPoint && keepLast <= 0)
            lastOutputPoint = lastoutput;

        for (Segment command : commands) {
            // With keepLast 2 the first two commands count it down to 1 and 0 and only update
            // state; the third makes it -1, restores the saved point if dropFirstPoint is set, and
            // emits.
            if (keepLast >= 0) {
                keepLast--;

                if (dropFirstPoint && keepLast < 0) {
                    lastOutputPoint = lastoutput;
                }
            }

            boolean skip = keepLast >= 0;
            proceedCommand(command, !skip);
        }

        if (ignoreFirstOverlap)
            measureDistance();

        return takePoints(true);
    }

    public float[] takePoints(boolean flush) {
        // Returns null rather than an empty array when nothing was emitted.
        if (pointBuffer.size() == 0)
            return null;

        float[] result = pointBuffer.toArray(0, -1);

        if (flush)
            pointBuffer.clear();

        return result;
    }

    /**
     * Spacing is the chord of a circle of radius wmin at depth h, 2·sqrt(h(2·wmin − h)), with h =
     * strokeWidth/4 for maxDist1 and h = strokeWidth for maxDist2. With strokeWidth 1 and widths
     * 4: wmin 2, maxDist1 3.75, maxDist2 12; default mode gives (1.936 + 3.464) / 5.2 ≈ 1.04,
     * squared ≈ 1.08, and mode 2 gives 3.75.
     */
    float desiredSquareDistance(float w0, float w1) {
        // smaller steps for minimum width
        float minimum = strokeWidth / 4.0f;

        float wmin = Math.min(w0, w1) / 2.0f;
        float wmin2 = wmin * wmin;

        float maxDist1 = (wmin2 - (wmin - minimum) * (wmin - minimum)) * 4.0f;
        float maxDist2 = (wmin2 - (wmin - strokeWidth) * (wmin - strokeWidth)) * 4.0f;

        float maxDist;

        if (mode == 2) {
            maxDist = (float) Math.sqrt(maxDist1) / 1.0f;
        } else {
            maxDist = (float) (Math.sqrt(maxDist1) + Math.sqrt(maxDist2)) / 5.2f;
        }

        maxDist *= pointDensity;

        // A depth above the smaller width makes the root's argument negative and the result NaN,
        // e.g. in the default mode when either width is below strokeWidth; it is logged and still
        // returned.
        if (Float.isNaN(maxDist)) {
            TagLogger.verbose("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        }

        float square = maxDist * maxDist;
        if (Float.isNaN(square)) {
            TagLogger.verbose("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        }
        return square;
    }

    /**
     * The cross product of chord and first leg equals chord length times the control point's
     * distance from the chord line; dividing by the larger squared leg length makes the test
     * independent of scale, and below 0.1 counts as flat.
     */
    boolean isFlat(float ctrlX, float ctrlY, float startX, float startY, float endX, float endY) {
        float a1 = ctrlX - startX, a2 = ctrlY - startY;
        float b1 = endX - ctrlX, b2 = endY - ctrlY;

        double div = Math.max((double) (a1 * a1 + a2 * a2), (double) (b1 * b1 + b2 * b2));

        float s = Math.abs((endY - startY) * a1 - (endX - startX) * a2);

        return s / div < 0.1;
    }

    void proceedCommand(Segment command, boolean emit) {
        // A stroke must begin with a move; earlier commands are ignored.
        if (lastCommand == null && !command.isMove()) {
            return;
        }

        lastCommand = command;

        // Widths shift on each command, so a segment's width runs from the preceding command's
        // width to its own.
        startWidth = endWidth;
        endWidth = command.width;

        if (currentPoint != null)
            previousPoint = currentPoint;

        switch (command.op) {
            case 1: { // move
                // A move clears the last output so the next segment writes its start point again.
                lastOutputPoint = null;
                currentPoint = command.point1;
                controlPoint = null;
                break;
            }
            case 3: { // curve
                currentPoint = command.point1;
                controlPoint = command.point2;

                if (emit)
                    generateBezier();

                break;
            }
            case 2: { // line
                currentPoint = command.point1;
                controlPoint = null;
                if (emit)
                    generateLinear();

                break;
            }
            case 4: { // curve with reflected control point
                // The previous control point is mirrored through the current end point, e.g. end
                // (10,10) and control (6,8) give (14,12); after a move or line there is no control
                // to mirror.
                if (controlPoint != null) {
                    reflectedPoint.set(currentPoint.x * 2 - controlPoint.x,
                            (currentPoint.y * 2 - controlPoint.y));

                    currentPoint = command.point1;
                    controlPoint = reflectedPoint;

                    if (emit)
                        generateBezier();
                } else {
                    TagLogger.verbose("============= setLastProceedCommand(): COMMAND_CURVETO_REFLECTED   Wrong Order!!!!!");
                    // Clearing lastCommand makes every following non-move command ignored until
                    // the next move.
                    lastCommand = null;
                }

                break;
            }
            default:

                TagLogger.verbose("============= setLastProceedCommand(): unknown vector command!!!!!");
                lastCommand = null;
                break;

        }
    }

    /**
     * previousPoint, the widths and mode survive a reset; previousPoint is next replaced when the
     * second command after it arrives.
     */
    public void reset() {
        pointBuffer.clear();

        lastCommand = null;
        currentPoint = null;
        controlPoint = null;
        lastOutputPoint = null;
    }

    public void setWidth(float width) {
        strokeWidth = width;
    }

    float segmentDistanceSquared(float x, float y, float x1, float y1, float x2, float y2) {
        // u is the projection of (x, y) onto the segment as a fraction of its length, clamped to
        // the end points below.
        var u = (((x - x1) * (x2 - x1)) + ((y - y1) * (y2 - y1))) / (((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));

        float ix, iy;

        // For a zero-length segment u is 0/0, which is NaN and fails both comparisons, so the
        // equality test is what picks the end point.
        if (u < 0 || (x1 == x2 && y1 == y2)) {
            ix = x1;
            iy = y1;
        } else if (u > 1) {
            ix = x2;
            iy = y2;
        } else {
            ix = x1 + u * (x2 - x1);
            iy = y1 + u * (y2 - y1);
        }

        var dx = x - ix;
        var dy = y - iy;

        return dx * dx + dy * dy;
    }
}
