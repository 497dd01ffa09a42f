/*
 * Builds one ink stroke from input points and turns it into an Android Path or a Stroke model.
 * Samples go through process, which thins them and optionally smooths them with CubicCurveState
 * before passing them to a Pointillizer built with this builder as its listener. Points that reach
 * addPoint or the listener callbacks are stored as x, y, width triples in points. buildPath emits
 * the stored points incrementally, keeping drawnCount and the last control point between calls.
 * toModel produces the same move, line, curve and reflected-curve shape as model segments.
 * completeStroke negates pointCount to mark the stroke finished.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Path;
import android.graphics.RectF;

import app.ink2.CubicCurveState;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Segment;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.Pointillizer;
import com.evernote.eninkcontrol.mutitouch.TouchPointListener;

import logging2.TagLogger;

public class StrokeBuilder implements TouchPointListener
{
    public static class StrokeSegment
    {
        /**
         * Holds x,y pairs only, without widths, for the points newly drawn by one buildPath call;
         * it is null when no point was drawn.
         */
        public float[] points;
        public long startTime;
        public long endTime;
        public boolean isEmpty()
        {
            return points == null || points.length == 0;
        }
        public void set(float[] points, long startTime, long endTime)
        {
            this.points = points;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public PageRange brush;
    // points are stored in triples: x0, y0, width0, x1, y1, width1, etc.
    float[] points = null;
    /**
     * Counts floats, not points, so it steps by 3. It turns negative once completeStroke has run,
     * and addPoint then refuses input.
     */
    int pointCount = 0;
    /**
     * The number of floats buildPath has already emitted into a path; the next call continues from
     * here unless redraw is set.
     */
    int drawnCount = 0;
    private boolean closed = false;

    public float maxWidth;
    /**
     * The constructor's size argument; buildPath and intersects pad bounds by it, and toModel uses
     * it as the stroke width.
     */
    public float halfWidth;

    PURectF bounds = new PURectF();
    PURectF lastBounds = new PURectF();

    boolean useFilter = true;

    float lastControlX;
    float lastControlY;

    CubicCurveState predictor;

    /**
     * Starting at -100 keeps the first sample from being dropped by the 3-unit thinning in
     * process; for example, a first sample at (0,0) lies 100 away.
     */
    float lastX = -100;
    float lastY = -100;
    long lastTime = 0;
    long firstTime = 0;
    double speed = 0;

    Pointillizer consumer;

    public StrokeBuilder(PageRange brush, float size, boolean useFilter, float screenScale)
    {
        this.brush = new PageRange(brush);
        this.consumer = new Pointillizer(this, this.brush, screenScale);
        this.maxWidth = 0;
        this.halfWidth = size;
        this.useFilter = useFilter;
        if (useFilter)
            predictor = new CubicCurveState();
    }

    // writes a point triple at the current end; callers advance pointCount
    private void appendPoint(float x, float y, float z)
    {
        if (points == null) {
            // allocate enough for a regularly sized stroke
            points = new float[3000];
        } else if (pointCount + 3 >= points.length) {
            // if the stroke runs longer, allocate more room
            int newSize = pointCount + 3000;
            // Example: pointCount 2997 in a 3000-slot array grows it to 5997 floats. The >= test
            // grows the array one triple early.
            float[] f = new float[newSize];
            System.arraycopy(points, 0, f, 0, pointCount);
            this.points = f;
        }

        // The first point seeds bounds instead of joining the initial empty rectangle.
        if (pointCount == 0) {
            bounds.set(x, y, x, y);
        } else {
            bounds.union(x, y);
        }
        points[pointCount] = x;
        points[pointCount + 1] = y;
        points[pointCount + 2] = z;
        if (maxWidth < z)
            maxWidth = z;
    }

    private void process(float x, float y, long time, boolean ptn)
    {
        // Unforced samples within 3 units of the last accepted one on both axes are dropped;
        // forced samples always pass.
        if (!ptn && Math.abs(x - lastX) <= 3 && Math.abs(y - lastY) <= 3) {
            return;
        }
        double speed = 0;
        if (lastTime != 0) {
            long dt = time - lastTime;
            speed = computeSpeed(lastX, lastY, x, y, dt);
        }
        int cnt;
        // Once a point is stored, a forced sample skips the smoother and goes to the consumer raw,
        // with speed as its third value.
        if (useFilter && (!ptn || pointCount < 1)) {
            // The first point resets the smoother. Later points may yield several output points,
            // and all of them go to the consumer.
            if (pointCount < 1)
                cnt = predictor.reset(x, y, (float) speed);
            else
                cnt = predictor.emitPoints(x, y, (float) speed);

            float[] targetX = predictor.outX;
            float[] targetY = predictor.outY;
            float[] targetZ = predictor.outZ;
            for (int i = 0; i < cnt; ++i) {
                consumer.addPoint(targetX[i], targetY[i], targetZ[i]);
            }
        } else {
            consumer.addPoint(x, y, speed);
        }

        // Only accepted samples update the last position and time, so speed and thinning are
        // measured from the last accepted sample.
        lastX = x;
        lastY = y;
        lastTime = time;

        if (firstTime <= 0)
            firstTime = time;
        this.speed = speed;
    }

    @Override
    public void onPointAdded(PUPointF p, float force)
    {
        addPoint(p.x, p.y, force);
    }

    @Override
    public void onStrokeFinished(PUPointF p, float force)
    {
        completeStroke(p.x, p.y, force);
    }

    @Override
    public void onPointContinued(PUPointF p, float force)
    {
        addPoint(p.x, p.y, force);
    }

    public void addPoint(float x, float y, float z)
    {
        // A negative pointCount means the stroke was completed, so further points are ignored.
        if (pointCount < 0) {
            TagLogger.verbose("=========== addPoint: trying to add point to closed stroke");
            return;
        }
        appendPoint(x, y, z);
        pointCount += 3;
    }

    public void completeStroke(float x, float y, float z)
    {
        if (pointCount <= 0) {
            TagLogger.verbose("=========== addPoint: trying to complete to closed or empty stroke");
            return;
        }

        // Example: with 9 floats stored, the final point fills floats 9 to 11 and pointCount
        // becomes -12.
        appendPoint(x, y, z);

        // mark the point count as negative to indicate a completion. If we get a completion,
        // the path will finish with a straight segment in that direction
        pointCount = -(pointCount + 3);
    }

    public void buildPath(Path path, boolean redraw, PURectF outBounds, StrokeSegment outSegment)
    {
        if (outBounds != null)
            outBounds.setEmpty();

        // A closed stroke returns here, before the try block, so outSegment and firstTime are left
        // untouched unless redraw is set.
        if (closed && !redraw)
            return;

        if (redraw)
            drawnCount = 0;

        int max = pointCount;
        boolean skipEnd = false;
        if (max < 0) {
            max = -max;
            skipEnd = true;
        }
        // Fewer than two points draw nothing and leave outSegment unset.
        if (max < 6) {
            return;
        }
        boolean addMoveTo = true;

        int startCount = drawnCount;

        try {
            // The first call draws a straight line between the first two points.
            if (drawnCount < 6) {
                path.moveTo(points[0], points[1]);
                path.lineTo(points[3], points[4]);
                addMoveTo = false;
                // if we have an output bounding box, start accumulating it
                if (outBounds != null)
                    outBounds.set(points[0], points[1], points[0], points[1]);
                if (outBounds != null)
                    outBounds.union(points[3], points[4]);

                drawnCount = 6;
            }

            // The first curve needs four points: the third point is the control and the fourth is
            // the end.
            if (drawnCount < 12) {
                if (max < 12) {
                    return;
                }

                if (addMoveTo) {
                    path.moveTo(points[3], points[4]);
                    if (outBounds != null)
                        outBounds.set(points[3], points[4], points[3], points[4]);
                    addMoveTo = false;
                }
                path.quadTo(points[6], points[7], points[9], points[10]);
                if (outBounds != null)
                    outBounds.union(points[6], points[7]);
                if (outBounds != null)
                    outBounds.union(points[9], points[10]);

                // save the control point
                lastControlX = points[6];
                lastControlY = points[7];

                drawnCount = 12;
            }

            if (drawnCount + 3 > max) {
                return;
            }

            // if we're doing the final line segment, like a partial segment, don't draw an output point
            int endCount = max;
            if (skipEnd)
                endCount -= 3;

            // On a later call the path restarts from the last drawn end point, so each call's
            // output begins where the previous one ended.
            if (addMoveTo) {
                path.moveTo(points[drawnCount - 3], points[drawnCount - 2]);
                if (outBounds != null)
                    outBounds.union(points[drawnCount - 3], points[drawnCount - 2]);
            }

            int i = drawnCount;
            while (i <= endCount - 3) {
                // reflect our control point
                lastControlX = points[i - 3] * 2 - lastControlX;
                lastControlY = points[i - 2] * 2 - lastControlY;
                // Each control point mirrors the previous one through the segment's start point:
                // previous end (10,10) and control (8,6) give (12,14), which keeps the joins
                // smooth.
                path.quadTo(lastControlX, lastControlY, points[i], points[i + 1]);
                if (outBounds != null)
                    outBounds.union(lastControlX, lastControlY);
                if (outBounds != null)
                    outBounds.union(points[i], points[i + 1]);
                i += 3;
                drawnCount += 3;
            }

            // a completed stroke ends with a straight line to its last point
            if (skipEnd) {
                // For a completed stroke, endCount leaves out the last triple. The loop stops with
                // drawnCount on that triple, and this straight line reaches it.
                if (drawnCount <= endCount) {
                    path.lineTo(points[drawnCount], points[drawnCount + 1]);
                    if (outBounds != null)
                        outBounds.union(points[drawnCount], points[drawnCount + 1]);
                    drawnCount += 3;
                }
            }
        } finally {
            if (outSegment != null) {
                // build a StrokeSegment from the newly drawn points if requested
                float[] spoints = null;
                // Example: startCount 12 and drawnCount 18 copy two points into four floats. With
                // no new triple, the segment gets null points and reports empty.
                if (drawnCount - 3 >= startCount) {
                    spoints = new float[((drawnCount - startCount)/3)*2];
                    int ptn = 0;
                    for (int j = startCount; j < drawnCount - 2; j += 3) {
                        spoints[ptn++] = points[j];
                        spoints[ptn++] = points[j+1];
                    }
                }
                outSegment.set(spoints, firstTime, lastTime);
            }
            // The next segment's time range starts where this one ended.
            firstTime = lastTime;

            // if we have an output bounding box, let's be safe and expand it by our brush half-width
            if (outBounds != null && !outBounds.isUnset())
                outBounds.inset(-halfWidth, -halfWidth);
        }
    }

    public Stroke toModel()
    {
        int max = pointCount;
        boolean skipEnd = false;
        if (max < 0) {
            max = -max;
            skipEnd = true;
        }
        if (max < 6) {
            return null;
        }
        Stroke stroke = Stroke.create(halfWidth, brush.offset);
        // Widths come from the third value of each triple; buildPath does not use them.
        stroke.addSegment(Segment.createMoveXY(points[0], points[1], points[2], 0));
        stroke.addSegment(Segment.createLineXY(points[3], points[4], points[5], 0));

        int i = 12;
        if (max < 12) {
            return stroke;
        }

        // Mirrors the first quad in buildPath: end point at 9 and 10, control point at 6 and 7,
        // width at 11.
        stroke.addSegment(Segment.createCurveXY(points[9], points[10], points[6], points[7], points[11], 0));

        int i1 = 12;
        if (15 > max) {
            return stroke;
        }

        // if we're doing the final line segment, like a partial segment, don't draw an output point
        int endCount = max;
        if (skipEnd)
            endCount -= 3;

        // Only the end point and width are passed for these curves, unlike the first curve, which
        // also carries its control point.
        while (i <= endCount - 3) {
            // reflect our control point
            stroke.addSegment(Segment.createReflectedCurveXY(points[i], points[i + 1], points[i + 2], 0));

            i += 3;
            i1 += 3;
        }

        // a completed stroke ends with a straight line to its last point
        if (skipEnd) {
            // i1 has advanced along with i, so this adds the final triple that endCount left out.
            if (i1 <= endCount) {
                stroke.addSegment(Segment.createLineXY(points[i1], points[i1 + 1], points[i1 + 2], 0));
            }
        }

        return stroke;
    }

    public PURectF getBounds(boolean drawn)
    {
        int endCount;
        // With drawn set, the bounds cover only points already emitted to a path; otherwise all
        // stored points count, and abs undoes the completion sign.
        if (drawn)
            endCount = drawnCount;
        else
            endCount = Math.abs(pointCount);
        if (endCount < 6)
            return null;
        PURectF b = new PURectF(points[0], points[1], points[0], points[1]);
        for (int i = 3; i < endCount; i += 3)
            b.union(points[i], points[i + 1]);
        return b;
    }

    public boolean getLastPoint(float[] p)
    {
        // Also returns false after completion, because pointCount is then negative.
        if (p == null || pointCount < 3)
            return false;
        p[0] = points[pointCount - 3];
        p[1] = points[pointCount - 2];
        return true;
    }

    public boolean intersects(PURectF r)
    {
        // A copy is padded so that the running bounds are not widened.
        RectF myb = new PURectF(bounds);
        myb.inset(-halfWidth, -halfWidth);
        return RectF.intersects(r, myb);
    }

    // process the given point as forced, then let the consumer finish
    public void beginStroke(float x, float y, long t)
    {
        // Once close has run, beginStroke and both sample methods ignore input.
        if (closed)
            return;

        process(x, y, t, true);

        consumer.finish();
    }

    public void addSample(float x, float y, long t)
    {
        if (closed)
            return;

        process(x, y, t, false);
    }

    public void addSampleForced(float x, float y, long t)
    {
        if (closed)
            return;

        process(x, y, t, true);
    }

    public void close()
    {
        closed = true;
    }

    double computeSpeed(float x, float y, float x2, float y2, long dt)
    {
        float dx = x2 - x;
        float dy = y2 - y;
        double len = Math.sqrt(dx*dx + dy*dy);
        // Adding 1 avoids division by zero. For example, dx 3 and dy 4 over dt 9 give 5/10 = 0.5,
        // which is scaled to 500.
        len = len / (dt + 1);

        // distance per second
        double speed = (len * 1000);

        return speed;
    }
}
