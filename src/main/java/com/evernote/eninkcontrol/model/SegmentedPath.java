package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

/**
 * A closed polygon in page units, used to erase or select what lies inside it: it tells whether a
 * point is inside, and where a line segment crosses its border.
 */
public class SegmentedPath {
    private static final int CIRCLE_SEGMENTS = 24;

    /**
     * x, y pairs of the corners, in order; the last corner joins the first.
     */
    private final float[] coords;
    public final PURectF bounds = new PURectF();

    private SegmentedPath(float[] coords) {
        this.coords = coords;
        bounds.set(coords[0], coords[1], coords[0], coords[1]);
        for (int i = 2; i < coords.length; i += 2) {
            bounds.union(coords[i], coords[i + 1]);
        }
    }

    /**
     * A polygon close to the circle of radius r around x, y.
     */
    public static SegmentedPath circle(float x, float y, float r) {
        float[] coords = new float[CIRCLE_SEGMENTS * 2];
        for (int i = 0; i < CIRCLE_SEGMENTS; i++) {
            double angle = 2 * Math.PI * i / CIRCLE_SEGMENTS;
            coords[2 * i] = (float) (x + r * Math.cos(angle));
            coords[2 * i + 1] = (float) (y + r * Math.sin(angle));
        }
        return new SegmentedPath(coords);
    }

    /**
     * The polygon through the given x, y pairs; null when they make fewer than three corners.
     */
    public static SegmentedPath fromPoints(float... coords) {
        if (coords == null || coords.length < 6) {
            return null;
        }
        return new SegmentedPath(Arrays.copyOf(coords, coords.length & ~1));
    }

    public static SegmentedPath fromPoints(List<PUPointF> points) {
        if (points == null || points.size() < 3) {
            return null;
        }
        float[] coords = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            coords[2 * i] = points.get(i).x;
            coords[2 * i + 1] = points.get(i).y;
        }
        return new SegmentedPath(coords);
    }

    /**
     * Even-odd rule: a point on the crossing of an odd number of borders is inside.
     */
    public boolean contains(float x, float y) {
        if (!bounds.contains(x, y)) {
            return false;
        }
        boolean inside = false;
        int n = coords.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = coords[2 * i], yi = coords[2 * i + 1];
            float xj = coords[2 * j], yj = coords[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public boolean containsPoint(PointF point) {
        return contains(point.x, point.y);
    }

    /**
     * Where the segment from a to b crosses the border, as parameters 0..1 along it, in increasing
     * order, written to result (as many as fit).
     *
     * @return the number of crossings written
     */
    public int findIntersections(PointF a, PointF b, double[] result) {
        int count = 0;
        int n = coords.length / 2;
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        for (int i = 0; i < n && count < result.length; i++) {
            int j = (i + 1) % n;
            double ex = coords[2 * j] - coords[2 * i];
            double ey = coords[2 * j + 1] - coords[2 * i + 1];
            double denominator = dx * ey - dy * ex;
            if (denominator == 0) {
                continue;
            }
            double qx = coords[2 * i] - a.x;
            double qy = coords[2 * i + 1] - a.y;
            double t = (qx * ey - qy * ex) / denominator;
            double u = (qx * dy - qy * dx) / denominator;
            if (t > 0 && t < 1 && u >= 0 && u < 1) {
                result[count++] = t;
            }
        }
        Arrays.sort(result, 0, count);
        return count;
    }
}
