package com.evernote.eninkcontrol.pageview;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognizes a hand-drawn stroke as a straight line, a rectangle, a triangle (or other closed
 * polygon), a circle or an ellipse.
 *
 * Input: x, y pairs in integer recognizer space (the callers move the stroke near 256, 256 and
 * scale it to a size of about 100 to 600), ended by a -1, -1 pair.
 * Output: {kind, count, count values...}, as InkTrace.transform reads it:
 * <ul>
 * <li>6 line: {6, 4, x0, y0, x1, y1}</li>
 * <li>2 rectangle: {2, 10, corner pairs 1..4, corner 1 again}</li>
 * <li>1 polygon: {1, 2 * (n + 1), corner pairs 1..n, corner 1 again}</li>
 * <li>3 circle: {3, 3, cx, cy, radius}</li>
 * <li>3 ellipse: {3, 6, cx, cy, a, b, 1000 * cos(angle), 1000 * sin(angle)}: a is the
 * semi-axis along angle, b the other one.</li>
 * </ul>
 * Returns null when no shape fits. Use it from one thread at a time.
 */
public class ShapeRecognizer {

    /** Points the stroke is resampled to, evenly spaced along its length. */
    private static final int SAMPLES = 64;

    /** A line's points lie within this part of its length from the chord. */
    private static final float LINE_TOLERANCE = 0.06f;
    /** A closed stroke ends within this part of its larger side from its start. */
    private static final float CLOSE_TOLERANCE = 0.25f;
    /** Corner tolerance of the polygon simplification, as a part of the diagonal. */
    private static final float CORNER_TOLERANCE = 0.08f;
    /** A fitted shape's mean distance from the points, as a part of the diagonal, at most. */
    private static final float FIT_TOLERANCE = 0.03f;
    /** Ellipses rounder than this axis ratio are circles. */
    private static final float CIRCLE_RATIO = 0.8f;
    /** Corners of a rectangle are within this many degrees of 90. */
    private static final float RIGHT_ANGLE_TOLERANCE = 20.0f;

    private final List<float[]> input = new ArrayList<>();

    /**
     * Drops the points of the previous recognition.
     */
    public void reset() {
        input.clear();
    }

    public int[] recognize(int[] points) {
        reset();
        for (int i = 0; i + 1 < points.length; i += 2) {
            if (points[i] == -1 && points[i + 1] == -1) {
                break;
            }
            input.add(new float[]{points[i], points[i + 1]});
        }
        if (input.size() < 2) {
            return null;
        }

        float length = pathLength(input);
        if (length <= 0) {
            return null;
        }
        float[][] p = resample(input, length);

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] q : p) {
            minX = Math.min(minX, q[0]);
            minY = Math.min(minY, q[1]);
            maxX = Math.max(maxX, q[0]);
            maxY = Math.max(maxY, q[1]);
        }
        float w = maxX - minX;
        float h = maxY - minY;
        float diag = (float) Math.hypot(w, h);
        if (diag < 1) {
            return null;
        }

        float[] first = p[0];
        float[] last = p[p.length - 1];
        float chord = dist(first, last);

        // A line: every point close to the chord from the first to the last point.
        if (chord > 0.5f * length) {
            float maxDeviation = 0;
            for (float[] q : p) {
                maxDeviation = Math.max(maxDeviation, distToSegment(q, first, last));
            }
            if (maxDeviation <= LINE_TOLERANCE * chord) {
                return new int[]{6, 4, round(first[0]), round(first[1]), round(last[0]), round(last[1])};
            }
            return null;
        }

        // Anything else must be closed and go round at least once.
        if (chord > CLOSE_TOLERANCE * Math.max(w, h) || length < 2.0f * Math.max(w, h)) {
            return null;
        }

        float[][] polygon = closedCorners(p, CORNER_TOLERANCE * diag);
        float polygonError = polygon != null ? polygonError(p, polygon) : Float.MAX_VALUE;

        float[] ellipse = fitEllipse(p);
        float ellipseError = ellipse != null ? ellipseError(p, ellipse) : Float.MAX_VALUE;

        if (polygon != null && polygonError <= ellipseError && polygonError <= FIT_TOLERANCE * diag) {
            if (polygon.length == 4) {
                int[] rect = squareRectangle(p, polygon);
                if (rect != null) {
                    return rect;
                }
            }
            int[] result = new int[2 + 2 * (polygon.length + 1)];
            result[0] = 1;
            result[1] = 2 * (polygon.length + 1);
            for (int i = 0; i <= polygon.length; i++) {
                float[] c = polygon[i % polygon.length];
                result[2 + 2 * i] = round(c[0]);
                result[3 + 2 * i] = round(c[1]);
            }
            return result;
        }

        if (ellipse != null && ellipseError <= FIT_TOLERANCE * diag) {
            float cx = ellipse[0], cy = ellipse[1], a = ellipse[2], b = ellipse[3], angle = ellipse[4];
            if (b / a >= CIRCLE_RATIO) {
                return new int[]{3, 3, round(cx), round(cy), round((a + b) / 2)};
            }
            return new int[]{3, 6, round(cx), round(cy), round(a), round(b),
                    round(1000 * (float) Math.cos(angle)), round(1000 * (float) Math.sin(angle))};
        }

        return null;
    }

    private static int round(float v) {
        return Math.round(v);
    }

    private static float dist(float[] a, float[] b) {
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    private static float pathLength(List<float[]> points) {
        float length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += dist(points.get(i - 1), points.get(i));
        }
        return length;
    }

    private static float distToSegment(float[] q, float[] a, float[] b) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return dist(q, a);
        }
        float t = ((q[0] - a[0]) * dx + (q[1] - a[1]) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(q[0] - (a[0] + t * dx), q[1] - (a[1] + t * dy));
    }

    /**
     * SAMPLES points evenly spaced along the stroke, so slow and fast parts weigh the same.
     */
    private static float[][] resample(List<float[]> points, float length) {
        float[][] out = new float[SAMPLES][];
        float step = length / (SAMPLES - 1);
        out[0] = points.get(0).clone();
        int n = 1;
        float carried = 0;
        for (int i = 1; i < points.size() && n < SAMPLES; i++) {
            float[] a = points.get(i - 1);
            float[] b = points.get(i);
            float d = dist(a, b);
            if (d == 0) {
                continue;
            }
            float pos = step - carried;
            while (pos <= d && n < SAMPLES) {
                float t = pos / d;
                out[n++] = new float[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
                pos += step;
            }
            carried = d - (pos - step);
        }
        while (n < SAMPLES) {
            out[n++] = points.get(points.size() - 1).clone();
        }
        return out;
    }

    /**
     * Corners of a closed stroke by Douglas-Peucker simplification, split at the point farthest
     * from the start. Returns null unless 3 to 6 corners remain.
     */
    private static float[][] closedCorners(float[][] p, float tolerance) {
        int far = 0;
        float farDist = 0;
        for (int i = 1; i < p.length; i++) {
            float d = dist(p[0], p[i]);
            if (d > farDist) {
                farDist = d;
                far = i;
            }
        }
        if (far == 0) {
            return null;
        }
        List<Integer> keep = new ArrayList<>();
        keep.add(0);
        simplify(p, 0, far, tolerance, keep);
        keep.add(far);
        simplify(p, far, p.length - 1, tolerance, keep);

        // The end of the stroke meets its start; corners closer than the tolerance are merged.
        List<float[]> corners = new ArrayList<>();
        for (int index : keep) {
            float[] c = p[index];
            if (corners.isEmpty() || dist(corners.get(corners.size() - 1), c) > tolerance) {
                corners.add(c);
            }
        }
        if (corners.size() > 1 && dist(corners.get(corners.size() - 1), corners.get(0)) <= tolerance) {
            corners.remove(corners.size() - 1);
        }
        if (corners.size() < 3 || corners.size() > 6) {
            return null;
        }
        return corners.toArray(new float[0][]);
    }

    /**
     * Adds the kept points strictly between from and to, in order.
     */
    private static void simplify(float[][] p, int from, int to, float tolerance, List<Integer> keep) {
        if (to - from < 2) {
            return;
        }
        int index = -1;
        float max = 0;
        for (int i = from + 1; i < to; i++) {
            float d = distToSegment(p[i], p[from], p[to]);
            if (d > max) {
                max = d;
                index = i;
            }
        }
        if (index >= 0 && max > tolerance) {
            simplify(p, from, index, tolerance, keep);
            keep.add(index);
            simplify(p, index, to, tolerance, keep);
        }
    }

    /**
     * Mean distance of the points from the closed polygon's edges.
     */
    private static float polygonError(float[][] p, float[][] polygon) {
        float sum = 0;
        for (float[] q : p) {
            float best = Float.MAX_VALUE;
            for (int i = 0; i < polygon.length; i++) {
                best = Math.min(best, distToSegment(q, polygon[i], polygon[(i + 1) % polygon.length]));
            }
            sum += best;
        }
        return sum / p.length;
    }

    /**
     * Centre and axes from the points' covariance: {cx, cy, a, b, angle of a}. Points spread evenly
     * over an ellipse's outline have a variance of half the squared semi-axis along each axis.
     */
    private static float[] fitEllipse(float[][] p) {
        // The last sample repeats the start of a closed stroke; it is left out of the mean.
        int n = p.length - 1;
        double cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            cx += p[i][0];
            cy += p[i][1];
        }
        cx /= n;
        cy /= n;
        double sxx = 0, syy = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            double dx = p[i][0] - cx;
            double dy = p[i][1] - cy;
            sxx += dx * dx;
            syy += dy * dy;
            sxy += dx * dy;
        }
        sxx /= n;
        syy /= n;
        sxy /= n;
        double trace = sxx + syy;
        double det = sxx * syy - sxy * sxy;
        double root = Math.sqrt(Math.max(0, trace * trace / 4 - det));
        double l1 = trace / 2 + root;
        double l2 = trace / 2 - root;
        if (l2 <= 0) {
            return null;
        }
        double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
        return new float[]{(float) cx, (float) cy, (float) Math.sqrt(2 * l1), (float) Math.sqrt(2 * l2), (float) angle};
    }

    /**
     * Mean distance of the points from the ellipse, measured along the line to its centre.
     */
    private static float ellipseError(float[][] p, float[] e) {
        float cos = (float) Math.cos(e[4]);
        float sin = (float) Math.sin(e[4]);
        float sum = 0;
        for (float[] q : p) {
            float dx = q[0] - e[0];
            float dy = q[1] - e[1];
            float u = (dx * cos + dy * sin) / e[2];
            float v = (-dx * sin + dy * cos) / e[3];
            float r = (float) Math.hypot(u, v);
            float radius = (float) Math.hypot(dx, dy);
            if (r > 0) {
                // The outline lies at radius / r along this direction.
                sum += Math.abs(radius - radius / r);
            }
        }
        return sum / p.length;
    }

    /**
     * With four corners of about 90 degrees, the rectangle along the first edge's direction that
     * bounds the points, as {2, 10, ...}; else null.
     */
    private static int[] squareRectangle(float[][] p, float[][] c) {
        for (int i = 0; i < 4; i++) {
            float[] prev = c[(i + 3) % 4];
            float[] at = c[i];
            float[] next = c[(i + 1) % 4];
            double a1 = Math.atan2(prev[1] - at[1], prev[0] - at[0]);
            double a2 = Math.atan2(next[1] - at[1], next[0] - at[0]);
            double corner = Math.abs(Math.toDegrees(a1 - a2)) % 360;
            if (corner > 180) {
                corner = 360 - corner;
            }
            if (Math.abs(corner - 90) > RIGHT_ANGLE_TOLERANCE) {
                return null;
            }
        }

        double angle = Math.atan2(c[1][1] - c[0][1], c[1][0] - c[0][0]);
        // Shapes drawn nearly level are made level.
        double degrees = Math.toDegrees(angle);
        double level = Math.round(degrees / 90.0) * 90.0;
        if (Math.abs(degrees - level) < 10) {
            angle = Math.toRadians(level);
        }
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        float minU = Float.MAX_VALUE, minV = Float.MAX_VALUE, maxU = -Float.MAX_VALUE, maxV = -Float.MAX_VALUE;
        for (float[] q : p) {
            float u = q[0] * cos + q[1] * sin;
            float v = -q[0] * sin + q[1] * cos;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
        }
        float[][] uv = {{minU, minV}, {maxU, minV}, {maxU, maxV}, {minU, maxV}, {minU, minV}};
        int[] result = new int[12];
        result[0] = 2;
        result[1] = 10;
        for (int i = 0; i < 5; i++) {
            float u = uv[i][0];
            float v = uv[i][1];
            result[2 + 2 * i] = round(u * cos - v * sin);
            result[3 + 2 * i] = round(u * sin + v * cos);
        }
        return result;
    }
}
