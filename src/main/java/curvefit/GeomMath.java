/*
 * Static geometry helpers over points held either as Vertex objects or as flat int arrays of
 * interleaved x,y pairs, with no shared state between calls. Several work in 1/1024 fixed point:
 * the integer rotations take cosine and sine scaled by 1024 and shift by 10, while toFixed and
 * fixedDivide scale by 1024. Lengths from fixedIndexDistance match the units dotProduct expects.
 * The rotations, flipRows and estimateCircle write into the arrays or Vertex objects passed in.
 * indexDistance and fixedIndexDistance take point indices, while the other array helpers take raw
 * array offsets.
 */
package curvefit;

public class GeomMath {
    /**
     * Linear interpolation with 7-bit fixed weights, clamped outside the range; low 0, high 10,
     * values 100 and 200, value 5 gives weight 640/10 = 64 and (6400 + 12800) >> 7 = 150.
     */
    static long blend(long low, long high, long lowValue, long highValue, long value) {
        if (value <= low) return lowValue;
        if (value >= high) return highValue;
        long weight = ((high - value) << 7) / (high - low);
        return (lowValue * weight + highValue * (128L - weight)) >> 7;
    }

    /**
     * Rotates the pair at idx and idx+1 about (ox, oy) in place; cosA 0 and sinA 1024 turn (1,0)
     * about the origin into (0,1).
     */
    static void rotatePoint(int ox, int oy, int[] pts, int idx, long cosA, long sinA) {
        long dx = pts[idx] - ox;
        long dy = pts[idx + 1] - oy;
        pts[idx] = (int) (ox + ((cosA * dx - sinA * dy) >> 10));
        pts[idx + 1] = (int) (oy + ((dx * sinA + dy * cosA) >> 10));
    }

    static void rotateVertex(Vertex origin, Vertex point, long cosA, long sinA) {
        long dx;
        long dy;
        // A null origin rotates the point about (0,0).
        if (origin != null) {
            dx = point.x - origin.x;
            dy = point.y - origin.y;
        } else {
            dx = point.x;
            dy = point.y;
        }
        long rx = (cosA * dx - sinA * dy) >> 10;
        long ry = (dx * sinA + dy * cosA) >> 10;
        if (origin != null) {
            point.x = (int) (origin.x + rx);
            point.y = (int) (origin.y + ry);
        } else {
            point.x = (int) rx;
            point.y = (int) ry;
        }
    }

    /**
     * Writes |AB| to out[2], |AC| to out[3], and the cosine and sine of the angle from AB to AC to
     * out[1] and out[0]; A(0,0), B(2,0), C(0,3) gives 2, 3, cosine 0, sine 1. Integer distances
     * are 0 or at least 1, so false means A coincides with B or C, and out[0] and out[1] are then
     * left unchanged.
     */
    static boolean solveBasis(double[] out, int ax, int ay, int bx, int by, int cx, int cy) {
        long abx = bx - ax;
        long aby = by - ay;
        long acx = cx - ax;
        long acy = cy - ay;
        out[2] = distance(bx, by, ax, ay);
        out[3] = distance(cx, cy, ax, ay);
        double len = out[2] * out[3];
        if (Math.abs(len) < 1.0) return false;
        out[1] = (abx * acx + aby * acy) / len;
        out[0] = (abx * acy - acx * aby) / len;
        return true;
    }

    static boolean solveBasisFromPoints(double[] out, Vertex a, Vertex b, Vertex c) {
        return solveBasis(out, a.x, a.y, b.x, b.y, c.x, c.y);
    }

    /**
     * The cosine of the angle between the two directions is their dot product over lenA and lenB;
     * the check passes when (1 - cosine) * 1024 stays below threshold, so 20 needs a cosine above
     * about 0.98.
     */
    static boolean checkSlope(int ax1, int ay1, int ax2, int ay2, long lenA, int bx1, int by1, int bx2, int by2, long lenB, int threshold) {
        // Threshold specified in 1/1024ths
        int product = (ax2 - ax1) * (bx2 - bx1) + (ay2 - ay1) * (by2 - by1);
        double dot = (double) product / lenA / lenB;
        // Directions more than a right angle apart are rejected outright.
        if (dot < 0) return false;
        double complement = 1.0 - dot;
        // Rounding, or lengths shorter than the true ones, can push the cosine past 1; clamping
        // keeps the complement from going negative.
        if (complement < 0) complement = 0;
        return (complement * 1024.0) < threshold;
    }

    static boolean verifyPair(int[] pts, int offA, int offB) {
        int dx = Math.abs(pts[offA] - pts[offB]);
        int dy = Math.abs(pts[offA + 1] - pts[offB + 1]);
        return true;
    }

    /**
     * Returns the dot product of BA and BC over lenA * lenB, which is the cosine at B when those
     * are the two lengths, and 0 when either length is 0.
     */
    static double normalizedArea(int[] pts, int offA, int offB, int offC, long lenA, long lenB) {
        int num = (pts[offA + 0] - pts[offB + 0]) * (pts[offC + 0] - pts[offB + 0])
                + (pts[offA + 1] - pts[offB + 1]) * (pts[offC + 1] - pts[offB + 1]);
        long denom = lenA * lenB;
        return denom == 0 ? 0 : (double) num / denom;
    }

    /**
     * Sign of the cross product of BA and BC: -1 when negative and 1 otherwise, so collinear
     * points also give 1.
     */
    static int orientation(int[] pts, int offA, int offB, int offC) {
        return (pts[offA + 0] - pts[offB + 0]) * (pts[offC + 1] - pts[offB + 1])
                - (pts[offA + 1] - pts[offB + 1]) * (pts[offC + 0] - pts[offB + 0]) < 0
                ? -1 : 1;
    }

    static double distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static double pointDistance(Vertex a, Vertex b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /**
     * Indices are doubled into array offsets; the added 0.5 makes later truncation round to
     * nearest, so (0,0) to (3,4) gives 5.5, which fixedIndexDistance turns into 5632.
     */
    static double indexDistance(int[] pts, int idxA, int idxB) {
        int ia = idxA * 2;
        int ib = idxB * 2;
        int dx = pts[ia] - pts[ib];
        int dy = pts[ia + 1] - pts[ib + 1];
        return Math.sqrt(dx * dx + dy * dy) + 0.5;
    }

    /**
     * The squares are taken in long, so the sum can exceed the int range.
     */
    static long squaredDistance(Vertex a, Vertex b) {
        long dx = a.x - b.x;
        long dy = a.y - b.y;
        return dx * dx + dy * dy;
    }

    static double fixedDistance(int x1, int y1, int x2, int y2) {
        return toFixed(distance(x1, y1, x2, y2));
    }

    static long fixedIndexDistance(int[] pts, int idxA, int idxB) {
        return toFixed(indexDistance(pts, idxA, idxB));
    }

    /**
     * Reverses the order of nRows rows of rowLen ints in place by swapping from both ends; top is
     * an array offset while bot is a row index, so with 3 rows of 2 the first pass swaps offsets 0
     * and 4, then the loop stops with the middle row untouched.
     */
    static void flipRows(int[] pts, int nRows, int rowLen) {
        int top = 0;
        int bot = nRows - 1;
        while (top < bot * rowLen) {
            int colIdx = top;
            int colIdx2 = bot * rowLen;
            for (int i = 0; i < rowLen; i++) {
                int tmp = pts[colIdx];
                pts[colIdx++] = pts[colIdx2];
                pts[colIdx2++] = tmp;
            }
            bot--;
            top += rowLen;
        }
    }

    /**
     * Averages the first count-1 points into a center, then uses the spread of their distances to
     * choose a circle (true, both radii the mean distance) or a result with separate max and min
     * radii (false, with extra set to the unit direction of the point at index count-1).
     */
    static boolean estimateCircle(int[] pts, int count, int[] center, int[] radii, double[] extra) {
        int nPts = count - 1;
        nPts *= 2;
        long sumX = 0;
        long sumY = 0;
        for (int i = 0; i < nPts; i += 2) {
            sumX += pts[i];
            sumY += pts[i + 1];
        }
        // Integer mean plus one in each axis; with count 1 the divisor is zero and this throws
        // ArithmeticException.
        center[0] = (int) ((sumX + 1) / (nPts / 2) + 1);
        center[1] = (int) ((sumY + 1) / (nPts / 2) + 1);

        long minDistSq = 999999999;
        long maxDistSq = 0;
        for (int i = 0; i < nPts; i += 2) {
            long dSq = ((pts[i] - center[0]) * (pts[i] - center[0])) + ((pts[i + 1] - center[1]) * (pts[i + 1] - center[1]));
            if (maxDistSq < dSq) maxDistSq = dSq;
            if (minDistSq > dSq) minDistSq = dSq;
        }
        double maxDist = Math.sqrt(maxDistSq);
        double minDist = Math.sqrt(minDistSq);
        // All samples sitting on the center leave no radius to report.
        if (minDistSq + maxDistSq == 0) return false;
        double ratio = (maxDist - minDist) / (maxDist + minDist);
        // Distances 90 and 110 give 20/200 = 0.1, accepted as a circle of radius 100; distances 60
        // and 100 give 0.25, so the radii stay separate.
        if (Math.abs(ratio) < 0.15) {
            radii[0] = radii[1] = (int) ((maxDist + minDist) / 2);
            return true;
        }

        radii[0] = (int) maxDist;
        radii[1] = (int) minDist;
        if (maxDistSq == 0) return false;

        // Direction from the center to the point after the samples, divided by the largest
        // distance and clamped to [-1, 1].
        double dx = (pts[nPts] - center[0]) / maxDist;
        if (dx < -1) dx = -1;
        if (dx > 1) dx = 1;
        double dy = (pts[nPts + 1] - center[1]) / maxDist;
        if (dy < -1) dy = -1;
        if (dy > 1) dy = 1;

        // The larger component is kept and the other is recomputed from it with its sign kept, so
        // dx and dy form a unit vector.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dy > 0.0) {
                dy = Math.sqrt(1.0 - dx * dx);
            } else {
                dy = -Math.sqrt(1.0 - dx * dx);
            }
        } else {
            if (dx > 0.0) {
                dx = Math.sqrt(1.0 - dy * dy);
            } else {
                dx = -Math.sqrt(1.0 - dy * dy);
            }
        }

        extra[0] = dx;
        extra[1] = dy;
        // False is returned here too, with both radii and extra filled.
        return false;
    }

    /**
     * Rotates about the origin with unscaled cosine and sine; the int casts truncate toward zero.
     */
    static void rotatePair(int[] pts, int idx, double cosA, double sinA) {
        double newX = pts[idx] * cosA - pts[idx + 1] * sinA;
        double newY = pts[idx] * sinA + pts[idx + 1] * cosA;
        pts[idx] = (int) newX;
        pts[idx + 1] = (int) newY;
    }

    /**
     * With lenA and lenB in 1/1024 units, returns the cosine between the segments in 1/1024 units:
     * (0,0) to (4,0) twice gives 16 << 10 = 16384 over 128 * 128 = 16384, times 1024 = 1024.
     * Returns 0 when either length is under 32.
     */
    static long dotProduct(Vertex a1, Vertex a2, long lenA, Vertex b1, Vertex b2, long lenB) {
        long dot = (long) ((a2.x - a1.x) * (b2.x - b1.x) + (a2.y - a1.y) * (b2.y - b1.y)) << 10;
        long denom = (lenA >> 5) * (lenB >> 5);
        return denom == 0 ? 0 : fixedDivide(dot, denom);
    }

    /**
     * Arguments are array offsets of x values, not point indices; the products are computed in
     * long.
     */
    static long crossProduct(int[] pts, int a1, int a2, int b1, int b2) {
        long dxA = pts[a2] - pts[a1];
        long dyA = pts[a2 + 1] - pts[a1 + 1];
        long dxB = pts[b2] - pts[b1];
        long dyB = pts[b2 + 1] - pts[b1 + 1];
        return dxA * dyB - dxB * dyA;
    }

    /**
     * Scales the quotient by 1024 through double arithmetic and truncates toward zero.
     */
    static long fixedDivide(long num, long denom) {
        return (long) (((double) num * 1024.0) / (double) denom);
    }

    static long toFixed(double f) {
        return (long) ((double) f * 1024.0);
    }

    /**
     * Halves v until it is 1 to 3, counting the halvings, then adds 0, 1 or 2 for that remainder:
     * 5 gives 2, while 6 and 8 both give 3; values of 0 or less give -1.
     */
    static long approxLog2(long v) {
        if (v <= 0) return -1;
        long r = 0;
        while (v > 3) {
            r++;
            v >>= 1;
        }
        if (v == 1) return r;
        if (v == 2) return r + 1;
        return r + 2;
    }

    /**
     * Cross product of PQ and RS, with each product in long; its sign tells which way RS turns
     * relative to PQ.
     */
    static long crossDifference(int px, int py, int qx, int qy, int rx, int ry, int sx, int sy) {
        return (long) (qx - px) * (sy - ry) - (long) (sx - rx) * (qy - py);
    }

}
