/*
 * Represents one drawing command of a stroke path. It holds an op code (1 move, 2 line, 3 curve, 4
 * reflected curve), one or two points, a width and a timestamp. The static factories pick the op:
 * the curve factories take two points, and the others take one and leave point2 null. Each
 * constructor builds new PUPointF objects rather than keeping the caller's, so assigning to a
 * segment's coordinates leaves the caller's points untouched. transform relies on the copy
 * constructor to return a mapped segment while the original stays as it was.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.Locale;

public class Segment {
    public int op;
    public PUPointF point1 = null;
    public PUPointF point2 = null;
    long timestamp;
    public float width;

    public static Segment createCurveXY(float x1, float y1, float x2, float y2, float width, long timestamp) {
        return new Segment(3, x1, y1, x2, y2, width, timestamp);
    }

    public static Segment createCurve(PUPointF pt1, PUPointF pt2, float width, long timestamp) {
        return new Segment(3, pt1, pt2, width, timestamp);
    }

    public static Segment createReflectedCurveXY(float x, float y, float width, long timestamp) {
        return new Segment(4, x, y, width, timestamp);
    }

    public static Segment createReflectedCurve(PUPointF pt, float width, long timestamp) {
        return new Segment(4, pt, (PUPointF) null, width, timestamp);
    }

    public static Segment createLineXY(float x, float y, float width, long timestamp) {
        return new Segment(2, x, y, width, timestamp);
    }

    public static Segment createLine(PUPointF pt, float width, long timestamp) {
        return new Segment(2, pt, (PUPointF) null, width, timestamp);
    }

    public static Segment createMoveXY(float x, float y, float width, long timestamp) {
        return new Segment(1, x, y, width, timestamp);
    }

    public static Segment createMove(PUPointF pt, float width, long timestamp) {
        return new Segment(1, pt, (PUPointF) null, width, timestamp);
    }

    public Segment(int op, float x, float y, float width, long timestamp) {
        this.op = op;
        this.point1 = new PUPointF(x, y);
        this.point2 = null;
        this.width = width;
        this.timestamp = timestamp;
    }

    public Segment(int op, float x1, float y1, float x2, float y2, float width, long timestamp) {
        this.op = op;
        this.point1 = new PUPointF(x1, y1);
        this.point2 = new PUPointF(x2, y2);
        this.width = width;
        this.timestamp = timestamp;
    }

    public Segment(int op, PUPointF pt1, PUPointF pt2, float width, long timestamp) {
        this.op = op;
        this.point1 = pt1 != null ? new PUPointF(pt1) : null;
        this.point2 = pt2 != null ? new PUPointF(pt2) : null;
        this.width = width;
        this.timestamp = timestamp;
    }

    public Segment(Segment seg) {
        this.op = seg.op;
        this.point1 = seg.point1 != null ? new PUPointF(seg.point1) : null;
        this.point2 = seg.point2 != null ? new PUPointF(seg.point2) : null;
        this.width = seg.width;
        this.timestamp = seg.timestamp;
    }

    // Returns a transformed copy; tmap is scratch space of at least 8 floats for curves, 4 otherwise.
    Segment transform(Matrix mtx, float[] tmap) {
        Segment tseg = new Segment(this);
        // For a curve, both points go into tmap[0..3] and the mapped pair comes back in
        // tmap[4..7], so input and output never overlap. With a matrix that scales by 2, points
        // (1,2) and (3,4) become (2,4) and (6,8).
        if (this.op == 3) {
            tmap[0] = tseg.point1.x;
            tmap[1] = tseg.point1.y;
            tmap[2] = tseg.point2.x;
            tmap[3] = tseg.point2.y;
            mtx.mapPoints(tmap, 4, tmap, 0, 2);
            tseg.point1.x = tmap[4];
            tseg.point1.y = tmap[5];
            tseg.point2.x = tmap[6];
            tseg.point2.y = tmap[7];
            // mapRadius scales the width by the matrix's scale, so a width of 1.5 under a uniform
            // scale of 2 becomes 3.
            tseg.width = mtx.mapRadius(tseg.width);
        } else {
            tmap[0] = tseg.point1.x;
            tmap[1] = tseg.point1.y;
            mtx.mapPoints(tmap, 2, tmap, 0, 1);
            tseg.point1.x = tmap[2];
            tseg.point1.y = tmap[3];
            tseg.width = mtx.mapRadius(tseg.width);
        }
        return tseg;
    }

    public boolean isMove() {
        return this.op == 1;
    }

    public boolean isLine() {
        return this.op == 2;
    }

    public boolean isCurve() {
        return this.op == 3;
    }

    /**
     * Appends a name for ops 1 to 4 and nothing for other values. It then prints both points when
     * point2 is set, or only point1 otherwise, using Locale.US so decimals use a period.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("<%s: ; op = ", new Object[]{getClass().getName()}));
        switch (this.op) {
            case 1:
                buffer.append("move");
                break;
            case 2:
                buffer.append("line");
                break;
            case 3:
                buffer.append("curve");
                break;
            case 4:
                buffer.append("curve-reflected");
                break;
        }
        if (this.point1 != null && this.point2 != null) {
            buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); pt2 = (%f, %f); width = %f; timestamp = %d>", new Object[]{Float.valueOf(this.point1.x), Float.valueOf(this.point1.y), Float.valueOf(this.point2.x), Float.valueOf(this.point2.y), Float.valueOf(this.width), Long.valueOf(this.timestamp)}));
        } else if (this.point1 != null) {
            buffer.append(String.format(Locale.US, "; pt1 = (%f, %f); width = %f; timestamp = %d>", new Object[]{Float.valueOf(this.point1.x), Float.valueOf(this.point1.y), Float.valueOf(this.width), Long.valueOf(this.timestamp)}));
        }
        return buffer.toString();
    }
}
