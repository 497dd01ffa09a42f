/*
 * Fits a polyline of interleaved x,y floats with a chain of cubic Bezier curves and returns them
 * as a PathData. toPath runs the pipeline. detectCorners marks sharp turns and sets per-point
 * sample counts, then each run between two marked points is smoothed in place and passed to
 * fitRange. fitRange works out unit end tangents and hands off to fitRecursive, which alternates
 * fitCubic, farthestPointDistance and reparameterize (one newtonStep per point), and splits the
 * run at its worst point when the error stays too large. smooth reads sampleCounts, so
 * detectCorners must run before it, as toPath ensures.
 */
package bezier;

import android.graphics.PointF;

import app.markup.PathData;

import java.util.ArrayList;

/**
 * toPath smooths points in place, so each call on the same instance starts from the previous
 * call's smoothed points.
 */
public class BezierCurveFitter {
    /**
     * Point k sits at index 2k (x) and 2k+1 (y).
     */
    float[] points;
    int pointCount;
    /**
     * Filled by detectCorners, with the first and last entries always true; toPath fits one range
     * between each pair of consecutive true entries.
     */
    boolean[] isCorner;
    /**
     * Smoothing budget per point: in a pass, smooth moves point i only while this exceeds the pass
     * number. The first and last entries are never assigned and stay 0.
     */
    int[] sampleCounts;
    int maxSampleCount = 0;

    /**
     * The constructor replaces tolerance, minSegmentLength and sampleSpacing. cornerAngle is in
     * degrees, and minSamples is both the default sample count and the number of smoothing levels
     * toPath requests.
     */
    private float tolerance = 20.0F;
    private float minSegmentLength = 10.0F;
    private float cornerAngle = 90.0F;
    private float sampleSpacing = 1.5F;
    private int minSamples = 4;
    private boolean adaptive = false;

    /**
     * start is an offset into the float array, not a point index. With factor 20 this gives
     * tolerance 20, minSegmentLength 10 and sampleSpacing sqrt(4) = 2, which later becomes the
     * fitting error limit.
     */
    public BezierCurveFitter(float[] data, int start, int count, float factor) {
        points = new float[count * 2];

        for (int i = 0; i < points.length; i++) {
            points[i] = data[start + i];
        }

        pointCount = count;
        isCorner = new boolean[count];
        sampleCounts = new int[count];
        minSegmentLength = factor / 2.0F;
        tolerance = factor;
        sampleSpacing = (float) Math.sqrt(factor / 5.0);
    }

    /**
     * Returns the largest squared distance between an interior point i and the curve evaluated at
     * its parameter u[i - first], and writes that point's index into splitIndex[0].
     */
    float farthestPointDistance(float[] pts, int first, int last, BezierSegment segment, double[] u,
                                int[] splitIndex) {
        // Preset so splitIndex always holds a value; the scan overwrites it whenever some interior
        // point is farther than 0.
        splitIndex[0] = (last - first + 1) / 2;
        PointF point = new PointF();
        double maxDist = 0.0;

        // The end points are skipped because fitCubic pins the curve to them.
        for (int i = first + 1; i < last; i++) {
            segment.pointAt(u[i - first], point);
            float dx = point.x - pts[2 * i];
            float dy = point.y - pts[2 * i + 1];
            // The distance stays squared, which is why fitRange squares the error limit before
            // comparing.
            double dist = dx * dx + dy * dy;

            if (dist > maxDist) {
                splitIndex[0] = i;
                maxDist = dist;
            }
        }

        return (float) maxDist;
    }

    /**
     * Marks points where the direction turns by more than the corner angle and returns the
     * number of marked points, including both ends.
     */
    int detectCorners() {
        // Index i holds the step from point i-1 to point i, so index 0 holds no step.
        float[] dx = new float[this.pointCount];
        float[] dy = new float[this.pointCount];
        float[] len = new float[this.pointCount];
        // Starts at 2 to count the two end points, which are marked unconditionally below.
        int cornerCount = 2;
        dx[0] = dy[0] = 0.0F;

        for (int i = 1; i < this.pointCount; i++) {
            dx[i] = this.points[2 * i] - this.points[2 * (i - 1)];
            dy[i] = this.points[2 * i + 1] - this.points[2 * (i - 1) + 1];
            len[i] = (float) Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
            this.isCorner[i] = false;
        }

        this.isCorner[0] = true;
        this.isCorner[this.pointCount - 1] = true;
        double maxDist = 0.0;
        int peakIndex = -1;

        // For each interior point, compare the chord over at least minSegmentLength of path behind
        // it with the chord over at least that much ahead of it.
        for (int i = 1; i < this.pointCount - 1; i++) {
            int j;
            double segLen = 0.0;
            float sumDx = 0.0F;
            float sumDy = 0.0F;

            // The walk leaves j at 0 only if the whole path back to point 0 is shorter than
            // minSegmentLength.
            for (j = i; j >= 1; j--) {
                segLen += len[j];
                sumDx = sumDx + dx[j];
                sumDy = sumDy + dy[j];
                if (segLen >= this.minSegmentLength) {
                    break;
                }
            }

            // Points too close to either end for a full-length chord are never tested.
            if (j > 0) {
                segLen = 0.0;
                float dx2 = 0.0F;
                float dy2 = 0.0F;

                for (j = i + 1; j < this.pointCount; j++) {
                    segLen += len[j];
                    dx2 = dx2 + dx[j];
                    dy2 = dy2 + dy[j];
                    if (segLen >= this.minSegmentLength) {
                        break;
                    }
                }

                if (j < this.pointCount) {
                    float nx1 = sumDx;
                    float ny1 = sumDy;
                    float nx2 = dx2;
                    float ny2 = dy2;
                    double mag1 = Math.sqrt(nx1 * nx1 + ny1 * ny1);
                    double mag2 = Math.sqrt(nx2 * nx2 + ny2 * ny2);
                    double dot = nx1 * nx2 + ny1 * ny2;
                    // If either chord has zero length the quotient is NaN, every comparison below
                    // is false, and the point acts like a gentle turn that closes any open run.
                    double angle = Math.acos(dot / (mag1 * mag2));
                    double degrees = angle / 3.141592653589793 * 180.0;
                    // Consecutive points turning more than cornerAngle form one run; only the
                    // point with the sharpest turn is remembered. For example, a back chord (10,0)
                    // and a forward chord (-10,1) differ by about 174 degrees.
                    if (degrees > (double) this.cornerAngle) {
                        if (degrees > maxDist) {
                            peakIndex = i;
                            maxDist = degrees;
                        }
                    } else {
                        // The run is marked when a gentler point follows it. A run still open when
                        // the loop ends is not marked.
                        if (peakIndex != -1) {
                            this.isCorner[peakIndex] = true;
                            ++cornerCount;
                            peakIndex = -1;
                        }

                        maxDist = 0.0;
                    }
                }
            }
        }

        this.maxSampleCount = 0;

        for (int i = 1; i < this.pointCount - 1; ++i) {
            if (this.adaptive) {
                // The int cast applies before the doubling. Tolerance 20 with a step length of 5
                // gives 4 + 4 * 2 = 12; adaptive is false unless changed, so every interior point
                // gets minSamples.
                this.sampleCounts[i] = this.minSamples + (int) (this.tolerance / len[i]) * 2;
            } else {
                this.sampleCounts[i] = this.minSamples;
            }

            if (this.sampleCounts[i] > this.maxSampleCount) {
                this.maxSampleCount = this.sampleCounts[i];
            }
        }

        return cornerCount;
    }

    /**
     * Applies 1/4-1/2-1/4 smoothing passes to the points between start and end; a point only
     * moves while its sample count exceeds the current pass number.
     */
    void smooth(float[] pts, int start, int end, int level, boolean closed) {
        // With fewer than two interior points nothing is smoothed.
        if (end - start <= 2) {
            return;
        }

        // Passes count down from level. With level 4 and sample count 4, a point is skipped in
        // pass 4 and moved in passes 3, 2 and 1.
        for (int iteration = level; iteration > 0; iteration--) {
            int idx = start * 2;
            float startX = pts[idx];
            float firstX = startX;
            float startY = pts[idx + 1];
            float firstY = startY;

            // For a closed range the start point is averaged with the end point as its left
            // neighbour; otherwise the start and end stay fixed, so corners shared by adjacent
            // ranges don't move.
            if (closed) {
                int endIdx = end * 2;
                int pos = (start + 1) * 2;
                pts[idx] = pts[endIdx] * 0.25F + firstX * 0.5F + pts[pos] * 0.25F;
                pts[idx + 1] = pts[endIdx + 1] * 0.25F + firstY * 0.5F + pts[pos + 1] * 0.25F;
            }

            for (int i = start + 1; i < end; i++) {
                // A point whose budget is used up keeps its position, and startX/startY are not
                // advanced past it.
                if (sampleCounts[i] <= iteration) {
                    continue;
                }

                idx = i * 2;
                float curX = pts[idx];
                float curY = pts[idx + 1];
                int pos = (i + 1) * 2;

                // The left neighbour comes from startX/startY, the value the last moved point had
                // before this pass, so a point's own update doesn't feed into the next point's
                // average.
                pts[idx] = startX * 0.25F + pts[idx] * 0.5F + pts[pos] * 0.25F;
                pts[idx + 1] = startY * 0.25F + pts[idx + 1] * 0.5F + pts[pos + 1] * 0.25F;

                startX = curX;
                startY = curY;
            }

            if (closed) {
                idx = end * 2;
                pts[idx] = startX * 0.25F + pts[idx] * 0.5F + firstX * 0.25F;
                pts[idx + 1] = startY * 0.25F + pts[idx + 1] * 0.5F + firstY * 0.25F;
            }
        }
    }

    /**
     * Fits the points first..last into segments with an error limit given as a plain distance.
     */
    void fitRange(ArrayList<BezierSegment> segments, float[] pts, int first, int last,
                  float maxError) {
        PointF left = new PointF();
        PointF right = new PointF();

        if (last - first >= 1) {
            double dx;
            double dy;
            int idx;

            // Unit vector from the first point toward its successor. When first equals last, both
            // tangents remain (0,0).
            idx = (first + 1) * 2;
            dx = pts[idx] - pts[2 * first];
            dy = pts[idx + 1] - pts[2 * first + 1];
            left.set((float) dx, (float) dy);
            normalize(left);

            // Unit vector from the last point back toward its predecessor; the right tangent
            // always points into the range.
            idx = (last - 1) * 2;
            dx = pts[idx] - pts[2 * last];
            dy = pts[idx + 1] - pts[2 * last + 1];
            right.set((float) dx, (float) dy);
            normalize(right);
        }

        // Squared to match the squared distances from farthestPointDistance, so a limit of 2
        // becomes 4.
        maxError *= maxError;
        fitRecursive(segments, pts, first, last, left, right, maxError, 0);
    }

    /** Least-squares fit of one cubic with fixed end points and end tangent directions. */
    BezierSegment fitCubic(float[] pts, int start, int end, double[] u, PointF leftTangent,
                           PointF rightTangent) {
        double C00 = 0.0;
        double C01 = 0.0;
        double C11 = 0.0;
        double U2 = 0.0;
        double U1 = 0.0;

        // Builds the 2x2 normal equations: C00, C01 and C11 from the tangent terms, and U1, U2
        // from each point's offset from the end-point-only curve.
        for (int i = start; i <= end; ++i) {
            double t = u[i - start];
            double omt = 1.0 - t;
            double b0 = omt * omt * omt;
            double b1 = omt * omt * t * 3.0;
            double b2 = omt * (t * t) * 3.0;
            double b3 = t * t * t;
            double aX = b1 * (double) leftTangent.x;
            double aY = b1 * (double) leftTangent.y;
            double bX = b2 * (double) rightTangent.x;
            double bY = b2 * (double) rightTangent.y;

            C00 += aX * aX + aY * aY;
            C01 += aX * bX + aY * bY;
            C11 += bX * bX + bY * bY;

            double pointX = pts[2 * i] - (pts[2 * start] * (b0 + b1) + pts[2 * end] * (b2 + b3));
            double pointY = pts[2 * i + 1]
                    - (pts[2 * start + 1] * (b0 + b1) + pts[2 * end + 1] * (b2 + b3));
            U1 += aX * pointX + aY * pointY;
            U2 += bX * pointX + bY * pointY;
        }

        double det = C00 * C11 - C01 * C01;
        double alpha;
        double beta;

        // Cramer's rule unless the determinant is near zero. In that case alpha and beta are
        // forced equal and solved from whichever equation has a usable coefficient.
        if (!(det < 1.0E-6 && det > -1.0E-6)) {
            alpha = (U1 * C11 - U2 * C01) / det;
            beta = (C00 * U2 - C01 * U1) / det;
        } else {
            double sum00 = C00 + C01;
            if (sum00 > 1.0E-6 || sum00 < -1.0E-6) {
                beta = U1 / sum00;
            } else {
                double sum01 = C01 + C11;
                if (sum01 > 1.0E-6 || sum01 < -1.0E-6) {
                    beta = U2 / sum01;
                } else {
                    beta = 0.0;
                }
            }

            alpha = beta;
        }

        // A tiny or negative arm length would collapse or reverse a control arm, so both fall back
        // to a third of the chord; a chord from (0,0) to (30,0) gives arms of 10.
        if (alpha < 1.0E-6 || beta < 1.0E-6) {
            float dx = pts[2 * end] - pts[2 * start];
            float dy = pts[2 * end + 1] - pts[2 * start + 1];
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            alpha = beta = dist / 3.0F;
        }

        return new BezierSegment(
                pts[2 * start],
                pts[2 * start + 1],
                (float) ((double) pts[2 * start] + alpha * (double) leftTangent.x),
                (float) ((double) pts[2 * start + 1] + alpha * (double) leftTangent.y),
                (float) ((double) pts[2 * end] + beta * (double) rightTangent.x),
                (float) ((double) pts[2 * end + 1] + beta * (double) rightTangent.y),
                pts[2 * end],
                pts[2 * end + 1]);
    }

    /**
     * Builds the Bezier path from the stored points, returning an empty PathData when there are
     * none.
     */
    public PathData toPath() {
        if (pointCount == 0) {
            return new PathData();
        }

        detectCorners();
        ArrayList<BezierSegment> segments = new ArrayList<>();
        int start = 0;
        boolean first = true;

        while (true) {
            int end;
            // start is always a marked point here: it begins at 0 and is then set to an end, which
            // is either a marked point or the last point, and the last point is always marked.
            if (isCorner[start]) {
                end = start + 1;

                while (end < pointCount && !isCorner[end]) {
                    end++;
                }

                // The last point is marked, so end reaches pointCount only when start is already
                // the last point, as with a single-point input; the range then shrinks to that one
                // point.
                if (end == pointCount) {
                    end--;
                } else {
                    smooth(points, start, end, minSamples, false);
                }

                // Consecutive ranges share their corner point, so each segment starts where the
                // previous one ended.
                fitRange(segments, points, start, end, sampleSpacing);
                start = end;
            }

            if (start >= pointCount - 1) {
                if (!segments.isEmpty()) {
                    PathData path = new PathData(2, segments.size() * 3 + 2);

                    for (BezierSegment segment : segments) {
                        // Only the first segment needs a moveTo; cubicTo continues from the
                        // current end point.
                        if (first) {
                            path.moveTo(segment.startX, segment.startY);
                            first = false;
                        }

                        path.cubicTo(
                                segment.control1X,
                                segment.control1Y,
                                segment.control2X,
                                segment.control2Y,
                                segment.endX,
                                segment.endY);
                    }

                    return path;
                }

                PathData path = new PathData(2, pointCount * 4);
                boolean needMove = true;
                float midX = 0.0F;
                float midY = 0.0F;

                for (int i = 0; i < pointCount; i++) {
                    if (needMove) {
                        midX = points[2 * i];
                        midY = points[2 * i + 1];
                        path.moveTo(midX, midY);
                        path.lineTo(midX + 0.01F, midY);
                        path.lineTo(midX, midY);
                        needMove = false;
                    } else {
                        float newMidX = (points[2 * i] + midX) / 2.0F;
                        float newMidY = (points[2 * i + 1] + midY) / 2.0F;
                        path.quadTo(midX, midY, newMidX, newMidY);
                        midX = points[2 * i];
                        midY = points[2 * i + 1];
                        path.quadTo(newMidX, newMidY, midX, midY);
                    }
                }

                return path;
            }
        }
    }

    /** One Newton-Raphson step per point, then rescales the parameters to [0, 1]. */
    void reparameterize(float[] pts, int first, int last, double[] u, BezierSegment segment) {
        // v0..v2 are the control points of the first derivative, a quadratic, and w0, w1 those of
        // the second derivative, a line; they are computed once and shared by every newtonStep
        // call.
        double v0x = 3.0 * (double) (segment.control1X - segment.startX);
        double v0y = 3.0 * (double) (segment.control1Y - segment.startY);
        double v1x = 3.0 * (double) (segment.control2X - segment.control1X);
        double v1y = 3.0 * (double) (segment.control2Y - segment.control1Y);
        double v2x = 3.0 * (double) (segment.endX - segment.control2X);
        double v2y = 3.0 * (double) (segment.endY - segment.control2Y);
        double w0x = 2.0 * (v1x - v0x);
        double w0y = 2.0 * (v1y - v0y);
        double w1x = 2.0 * (v2x - v1x);
        double w1y = 2.0 * (v2y - v1y);

        for (int i = first; i <= last; i++) {
            u[i - first] = newtonStep(segment, pts[2 * i], pts[2 * i + 1],
                    u[i - first], v0x, v0y, v1x, v1y, v2x, v2y, w0x, w0y, w1x, w1y);
        }

        // Rescales so the first parameter is 0 and the last is 1 again after the Newton steps have
        // shifted them.
        double start = u[0];
        double end = u[last - first];
        double scale = end - start;

        for (int i = 0; i < last - first + 1; i++) {
            u[i] = (u[i] - start) / scale;
        }
    }

    /**
     * Returns the unit bisector of the unit vectors from index toward its predecessor and from its
     * successor toward index; index needs a neighbour on each side.
     */
    PointF tangentAt(float[] pts, int index) {
        PointF left = new PointF(
                pts[2 * (index - 1)] - pts[2 * index],
                pts[2 * (index - 1) + 1] - pts[2 * index + 1]);

        PointF right = new PointF(
                pts[2 * index] - pts[2 * (index + 1)],
                pts[2 * index + 1] - pts[2 * (index + 1) + 1]);

        normalize(left);
        normalize(right);
        // If the path doubles back exactly at index, the sum is (0,0) and normalize leaves it at
        // zero.
        left.x += right.x;
        left.y += right.y;
        normalize(left);
        return left;
    }

    /**
     * One Newton-Raphson step for the root of f(t) = (Q(t) - P) . Q'(t), the condition for Q(t)
     * being the closest curve point to P.
     */
    double newtonStep(BezierSegment segment, float px, float py, double t,
                      double v0x, double v0y, double v1x, double v1y, double v2x, double v2y, double w0x,
                      double w0y, double w1x, double w1y) {
        PointF point = new PointF();
        segment.pointAt(t, point);

        double oneMinusT = 1.0 - t;
        double b2 = 2.0 * t * oneMinusT;
        double b3 = t * t;
        double dppx = oneMinusT * oneMinusT * v0x + b2 * v1x + b3 * v2x;
        double dppy = oneMinusT * oneMinusT * v0y + b2 * v1y + b3 * v2y;

        double dx = point.x - px;
        double dy = point.y - py;
        double dppt = oneMinusT * w0x + t * w1x;
        double dpptx = oneMinusT * w0y + t * w1y;
        // This is f'(t) = |Q'(t)|^2 + (Q(t) - P) . Q''(t), where dppt and dpptx are the x and y
        // parts of Q''(t).
        double dpptt = dppx * dppx + dppy * dppy + dx * dppt + dy * dpptx;

        // When the derivative is within 1e-8 of zero, t is returned unchanged rather than dividing
        // by almost nothing.
        return dpptt > 1.0E-8 || dpptt < -1.0E-8
                ? t - (dx * dppx + dy * dppy) / dpptt
                : t;
    }

    /**
     * Scales to unit length in place; a zero vector is set to (0,0) explicitly.
     */
    void normalize(PointF vector) {
        double norm = vector.x * vector.x + vector.y * vector.y;

        if (norm > 0.0) {
            norm = 1.0 / Math.sqrt(norm);
            vector.x = (float) (vector.x * norm);
            vector.y = (float) (vector.y * norm);
        } else {
            vector.x = 0.0F;
            vector.y = 0.0F;
        }
    }

    /**
     * Assigns each point its cumulative path length divided by the total. For (0,0), (3,4), (6,8)
     * the lengths 0, 5 and 10 give 0, 0.5 and 1.
     */
    double[] chordLengths(float[] pts, int start, int end) {
        double[] u = new double[end - start + 1];
        u[0] = 0.0;

        for (int i = start + 1; i <= end; i++) {
            float stepX = pts[2 * i] - pts[2 * (i - 1)];
            float stepY = pts[2 * i + 1] - pts[2 * (i - 1) + 1];
            u[i - start] = u[i - start - 1] + Math.sqrt(stepX * stepX + stepY * stepY);
        }

        double total = u[end - start];

        for (int i = start + 1; i <= end; i++) {
            u[i - start] = u[i - start] / total;
        }

        return u;
    }

    /**
     * Fits the range with one cubic if the error allows it, otherwise splits it at the
     * farthest point and fits both halves.
     */
    void fitRecursive(ArrayList<BezierSegment> segments, float[] pts, int first, int last,
                      PointF leftTangent, PointF rightTangent, float maxError, int iteration) {
        if (last - first < 2) {
            double dx = pts[2 * last] - pts[2 * first];
            double dy = pts[2 * last + 1] - pts[2 * first + 1];
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            double len = dist / 3.0F;

            segments.add(new BezierSegment(
                    pts[2 * first],
                    pts[2 * first + 1],
                    (float) ((double) pts[2 * first] + len * (double) leftTangent.x),
                    (float) ((double) pts[2 * first + 1] + len * (double) leftTangent.y),
                    (float) ((double) pts[2 * last] + len * (double) rightTangent.x),
                    (float) ((double) pts[2 * last + 1] + len * (double) rightTangent.y),
                    pts[2 * last],
                    pts[2 * last + 1]));
            return;
        }

        double[] u = chordLengths(pts, first, last);
        BezierSegment segment = null;
        int[] splitIndex = new int[1];

        // Up to ten attempts: an error within maxError is accepted. Above ten times maxError
        // (squared, so 40 for a limit of 2), refining stops and the range is split; otherwise the
        // parameters are improved and the fit is redone.
        for (int attempt = 0; attempt < 10; attempt++) {
            segment = fitCubic(pts, first, last, u, leftTangent, rightTangent);
            float maxDist = farthestPointDistance(pts, first, last, segment, u, splitIndex);
            if (maxDist <= maxError) {
                segments.add(segment);
                return;
            }

            if (maxDist > maxError * 10.0) {
                break;
            }

            reparameterize(pts, first, last, u, segment);
        }

        // The split point belongs to both halves. Its shared tangent points backward, which suits
        // the right end of the first half.
        PointF center = tangentAt(pts, splitIndex[0]);
        fitRecursive(segments, pts, first, splitIndex[0], leftTangent, center, maxError, iteration + 1);
        // Negated so it points forward for the left end of the second half, making both halves
        // leave the split point along the same line.
        center.x = (float) ((double) center.x * -1.0);
        center.y = (float) ((double) center.y * -1.0);
        fitRecursive(segments, pts, splitIndex[0], last, center, rightTangent, maxError, iteration + 1);
    }

    /**
     * Four control points of one cubic: start, two controls and end.
     */
    class BezierSegment {
        float startX;
        float startY;
        float control1X;
        float control1Y;
        float control2X;
        float control2Y;
        float endX;
        float endY;

        public BezierSegment(
                float startX,
                float startY,
                float control1X,
                float control1Y,
                float control2X,
                float control2Y,
                float endX,
                float endY) {
            this.startX = startX;
            this.startY = startY;
            this.control1X = control1X;
            this.control1Y = control1Y;
            this.control2X = control2X;
            this.control2Y = control2Y;
            this.endX = endX;
            this.endY = endY;
        }

        /**
         * Evaluates the cubic in Bernstein form: t = 0 gives the start point and t = 1 the end
         * point.
         */
        void pointAt(double t, PointF output) {
            double oneMinusT = 1.0 - t;
            double t2 = t * t;
            double oneMinusT2 = oneMinusT * oneMinusT;
            double oneMinusT3 = oneMinusT2 * oneMinusT;

            double b1 = 3.0 * oneMinusT2 * t;
            double b2 = 3.0 * oneMinusT * t2;
            double b3 = t * t2;

            output.set(
                    (float) ((double) this.startX * oneMinusT3
                            + (double) this.control1X * b1
                            + (double) this.control2X * b2
                            + (double) this.endX * b3),
                    (float) ((double) this.startY * oneMinusT3
                            + (double) this.control1Y * b1
                            + (double) this.control2Y * b2
                            + (double) this.endY * b3));
        }

        @Override
        public String toString() {
            // Produces Bezier=(x,y),(x,y),(x,y),(x,y) for start, control 1, control 2 and end.
            return "Bezier=("
                    + this.startX
                    + ","
                    + this.startY
                    + "),("
                    + this.control1X
                    + ","
                    + this.control1Y
                    + "),("
                    + this.control2X
                    + ","
                    + this.control2Y
                    + "),("
                    + this.endX
                    + ","
                    + this.endY
                    + ")";
        }
    }
}
