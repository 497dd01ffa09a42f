/*
 * Holds a polyline as interleaved x,y integers with a parallel array of running arc lengths, and
 * measures its shape. The array constructor drops repeated consecutive points and stores lengths
 * at 1024 per coordinate unit. Routes then grow with addPoint or mergeWith and are duplicated with
 * copyTo or copy. The analysis methods read points and cumLengths by point index: findSplit and
 * splitCost compare arc with chord, meanDeviation and roughness measure spread from a chord, and
 * cornerScore, bendAt, splitScore and findSpan score local bends. meanDeviation leaves
 * maxDeviation and segmentLength in fields, which fitSegment reads right after calling it.
 */
package curvefit;

public class Route {
    /**
     * Point k sits at indices 2k and 2k+1; the array can be longer than 2*size when the
     * constructor skipped repeated points, so size, not the length, gives the count in use.
     */
    int[] points;
    int size;
    /**
     * Relies on bounds being current; mergeWith does not update it, while updateBounds rebuilds it
     * from points.
     */
    int maxExtent() {
        int w = bounds.width();
        int h = bounds.height();
        return w > h ? w : h;
    }
    /**
     * Set by updateArea, copied by copyTo and rescaled by normalize; the constructors leave it at
     * zero.
     */
    long area;
    Bounds bounds;
    /**
     * Side outputs of meanDeviation, reset to zero at the start of each call.
     */
    double maxDeviation;
    double segmentLength;
    /**
     * cumLengths[k] is the path length from point 0 to point k, so cumLengths[0] is 0 and a
     * difference gives the arc between two indices; the array constructor stores 1024 per
     * coordinate unit.
     */
    long[] cumLengths;

    Route() {
        this.bounds = new Bounds();
    }

    /**
     * Takes the two arms leaving point i1 towards i0 and i2, adds 2048 to their dot product and
     * divides by both arm lengths. A straight run points the arms apart and makes the product
     * negative, a fold-back makes it positive; isStraight treats an average above 0.9 as bent. A
     * non-null info also receives both arm lengths and the score.
     */
    static double cornerScore(int[] coords, int i0, int i1, int i2, Contour.SplitInfo info) {
        int x0 = coords[i0 * 2];
        int y0 = coords[i0 * 2 + 1];
        int x1 = coords[i1 * 2];
        int y1 = coords[i1 * 2 + 1];
        int x2 = coords[i2 * 2];
        int y2 = coords[i2 * 2 + 1];
        long dot = (x0 - x1) * (x2 - x1) + (y0 - y1) * (y2 - y1) + 2048L;
        double d01 = GeomMath.indexDistance(coords, i0, i1);
        double d12 = GeomMath.indexDistance(coords, i1, i2);
        double score = dot / d01 / d12;
        if (info != null) {
            info.leftBend = d01;
            info.rightBend = d12;
            info.curvature = score;
        }
        return score;
    }

    /**
     * Appends one point and extends the running length by the new last segment. Returns false when
     * the arrays were never created, as after the no-argument constructor or an empty array
     * constructor. It needs at least one existing point because it reads the last running length,
     * and unlike the constructor it keeps a point equal to the previous one. Both arrays are
     * reallocated, so each call costs time in proportion to size.
     */
    boolean addPoint(int x, int y) {
        if (points == null || cumLengths == null) {
            return false;
        }
        int newSize = size + 1;
        int[] newPoints = new int[newSize * 2];
        long[] newCum = new long[newSize];
        System.arraycopy(points, 0, newPoints, 0, size * 2);
        newPoints[size * 2] = x;
        newPoints[size * 2 + 1] = y;
        bounds.expand(x, y);
        System.arraycopy(cumLengths, 0, newCum, 0, size);
        // Read before size grows, while index size-1 still names the old last point.
        long lastCum = cumLengths[size - 1];
        size = newSize;
        points = newPoints;

        long seg = GeomMath.fixedIndexDistance(newPoints, newSize - 2, newSize - 1);
        newCum[size - 1] = lastCum + seg;
        cumLengths = newCum;
        return true;
    }

    /**
     * Joins other before or after this route; the second part's running lengths are shifted by the
     * first part's total plus the gap between the two join points. Example with other first: this
     * [0,1024], other [0,2048] and distance 3 give [0,2048,5120,6144]. Both routes need at least
     * one point, since the join points are read. Bounds and area are not updated, so call
     * updateBounds or updateArea afterwards when they are needed.
     */
    boolean mergeWith(Route other, boolean otherFirst) {
        int newSize = size + other.size;
        int[] newPoints = new int[newSize * 2];
        long[] newCum = new long[newSize];
        long cumOffset = 0;

        if (otherFirst) {
            if (other.points != null)
                System.arraycopy(other.points, 0, newPoints, 0, other.size * 2);
            if (points != null)
                System.arraycopy(points, 0, newPoints, other.size * 2, size * 2);
            int lastIdx = other.size - 1;
            double d = GeomMath.distance(other.points[lastIdx * 2], other.points[lastIdx * 2 + 1],
                    points[0], points[1]);
            if (other.cumLengths != null) {
                System.arraycopy(other.cumLengths, 0, newCum, 0, other.size);
                cumOffset = other.cumLengths[other.size - 1];
            }
            if (cumLengths != null) {
                for (int i = 0; i < size; ++i) {
                    // In this branch the gap from GeomMath.distance is multiplied by 1024, while
                    // the other branch adds the GeomMath.fixedDistance result as it is.
                    newCum[i + other.size] = (long)(cumLengths[i] + cumOffset + 1024.0 * d);
                }
            }
        } else {
            if (points != null)
                System.arraycopy(points, 0, newPoints, 0, size * 2);
            if (other.points != null)
                System.arraycopy(other.points, 0, newPoints, size * 2, other.size * 2);
            int lastIdx = size - 1;
            double d = GeomMath.fixedDistance(points[lastIdx * 2], points[lastIdx * 2 + 1],
                    other.points[0], other.points[1]);
            if (cumLengths != null) {
                System.arraycopy(cumLengths, 0, newCum, 0, size);
                cumOffset = cumLengths[size - 1];
            }
            if (other.cumLengths != null) {
                for (int i = 0; i < other.size; ++i) {
                    newCum[i + size] = (long)(other.cumLengths[i] + cumOffset + d);
                }
            }
        }
        size = newSize;
        points = newPoints;
        cumLengths = newCum;
        return true;
    }

    /**
     * Clears dst first, so an empty src leaves dst with null arrays and reset bounds. Otherwise it
     * copies the first size points, the running lengths, area and bounds into newly allocated
     * arrays; maxDeviation and segmentLength are not copied.
     */
    boolean copyTo(Route dst, Route src) {
        dst.size = 0;
        dst.points = null;
        dst.cumLengths = null;
        dst.bounds.reset();
        int count = src.size;
        if (count == 0) return true;
        dst.points = new int[count * 2];
        dst.cumLengths = new long[count];
        System.arraycopy(src.points, 0, dst.points, 0, count * 2);
        System.arraycopy(src.cumLengths, 0, dst.cumLengths, 0, src.size);
        dst.size = src.size;
        dst.area = src.area;
        dst.bounds.copyFrom(src.bounds);
        return true;
    }

    Route copy() {
        Route r = new Route();
        if (!copyTo(r, this)) return null;
        return r;
    }

    double cornerScoreAt(int i0, int i1, int i2, Contour.SplitInfo info) {
        return cornerScore(points, i0, i1, i2, info);
    }

    /**
     * Finds the index between i0 and i2 where splitting gives the two straightest halves by
     * splitCost. Every second index is tried first, then the odd neighbours of the best, which
     * halves the splitCost calls. Example: i0=0, i2=10 tries 0,2,...,10; if 4 wins, 3 and 5 are
     * tried too.
     */
    int findSplit(int i0, int i2, Contour.SplitInfo info) {
        long minCost = Long.MAX_VALUE;
        int bestIdx = -1;
        for (int i1 = i0; i1 <= i2; i1 += 2) {
            long cost = splitCost(i1, i0, i2);
            if (minCost > cost) { minCost = cost; bestIdx = i1; }
        }
        // check both neighbours of the best even-step candidate
        int result = bestIdx;
        if (bestIdx > i0 + 1) {
            long cost = splitCost(bestIdx - 1, i0, i2);
            if (minCost > cost) { minCost = cost; result = bestIdx - 1; }
        }
        if (bestIdx < i2 - 1) {
            long cost = splitCost(bestIdx + 1, i0, i2);
            if (minCost > cost) { minCost = cost; result = bestIdx + 1; }
        }

        // A perfectly straight half scores 1024, so 2048 is the cost of an ideal split;
        // subtracting it leaves the excess, floored at zero.
        if (minCost <= 2048L) minCost = 0;
        else minCost -= 2048L;
        if (info != null) {
            // Shifting left 5 then right 10 divides by 32, so an excess of 3200 stores 100.
            info.index = (int)(minCost << 5 >> 10);
        }

        // A split within one index of either end would leave a half of at most one segment, so the
        // midpoint is used; integer division rounds down, e.g. 0 and 7 give 3.
        if (result <= i0 + 1 || result >= i2 - 1) {
            result = (i0 + i2) / 2;
        }
        return result;
    }

    /**
     * Sums, per half, the squared ratio of arc to chord in units of 1024: the squared arc (1024
     * per unit) is shifted down by 10 and divided by the plain squared chord. Example: arc 5 over
     * chord 3 gives 5120*5120>>10 = 25600, divided by 9 is 2844, about (5/3)^2*1024. A zero chord
     * with zero arc counts as straight (1024); a zero chord with positive arc gets 0x7FFFFFFF, a
     * very high cost.
     */
    long splitCost(int i, int i0, int i2) {
        long dist0 = squaredDistance(i0, i);
        long dist2 = squaredDistance(i, i2);
        long d01 = (cumLengths[i] - cumLengths[i0]);
        d01 = (d01 * d01) >> 10;
        long d12 = (cumLengths[i2] - cumLengths[i]);
        d12 = (d12 * d12) >> 10;
        long c1 = dist0 != 0 ? d01 / dist0 : (d01 == 0 ? 1024 : 0x7FFFFFFF);
        long c2 = dist2 != 0 ? d12 / dist2 : (d12 == 0 ? 1024 : 0x7FFFFFFF);
        return c1 + c2;
    }

    /**
     * Measures each point from idx0 to idx2 against the segment (x0,y0)-(x2,y2): perpendicular
     * distance when its projection lands on the segment, otherwise distance to the nearer end.
     * Returns the mean and stores the largest distance and the segment length in the fields.
     * Returns 0 with both fields zero when the range is empty or the ends are under one unit
     * apart.
     */
    double meanDeviation(int x0, int y0, int x2, int y2, int idx0, int idx2) {
        maxDeviation = 0;
        segmentLength = 0;
        int n = idx2 - idx0 + 1;
        if (n < 1) return 0;
        int dx = x0 - x2;
        int dy = y0 - y2;
        double d = Math.sqrt(dx * dx + dy * dy);
        if (d < 1) return 0;
        segmentLength = d;
        double sum = 0;
        long px = x0, py = y0;
        int maxIdx = idx2 * 2;
        double nx = (x2 - x0) / d;
        double ny = (y2 - y0) / d;
        double max = 0;

        // scaledX is the offset across the segment and scaledY the position along it. Example:
        // segment (0,0)-(10,0) and point (13,4) give across 4, along 13, which is 3 past the end,
        // so the distance is 5.
        for (int i = idx0 * 2; i <= maxIdx; i += 2) {
            long dxx = points[i] - px;
            double dyy = points[i + 1] - py;
            double scaledX = -dxx * ny + dyy * nx;
            double scaledY = dxx * nx + dyy * ny;

            if (scaledX < 0) scaledX = -scaledX;
            if (scaledY < 0) {
                scaledX = Math.sqrt(scaledX * scaledX + scaledY * scaledY);
            } else {
                if (scaledY > d) {
                    scaledY = (scaledY - d);
                    scaledX = Math.sqrt(scaledX * scaledX + scaledY * scaledY);
                }
            }
            if (max < scaledX) max = scaledX;
            sum += scaledX;
        }
        maxDeviation = max;
        return sum / n;
    }

    /**
     * Out-of-range indices return 0 without calling meanDeviation, so maxDeviation and
     * segmentLength keep their previous values.
     */
    double deviationBetween(int i0, int i2) {
        if (i0 < 0 || i0 >= size || i2 < 0 || i2 >= size) return 0;
        return meanDeviation(points[i0 * 2], points[i0 * 2 + 1],
                points[i2 * 2], points[i2 * 2 + 1], i0, i2);
    }

    /**
     * Approximate chord between the ends, multiplied by 1024 when the arc between them is under
     * three quarters of the whole route. Example: total 100 units gives threshold 75; arc 50 turns
     * chord 40 into 40960, arc 80 keeps 40.
     */
    long segmentCost(int i0, int i2) {
        long dist = approxDistance(i0, i2);
        long totalLen = cumLengths[size - 1] >> 10;
        long segLen = (cumLengths[i2] - cumLengths[i0]) >> 10;
        long threshold75 = (totalLen >> 1) + (totalLen >> 2);
        if (segLen < threshold75) {
            dist <<= 10;
        }
        return dist;
    }

    long squaredDistance(int i0, int i2) {
        int x0 = points[i0 * 2], y0 = points[i0 * 2 + 1];
        int x2 = points[i2 * 2], y2 = points[i2 * 2 + 1];
        long dx0 = x0 - x2, dy0 = y0 - y2;
        return dx0 * dx0 + dy0 * dy0;
    }

    /**
     * Estimates distance as two thirds of dx+dy, but never below the larger of dx and dy. Example:
     * dx 6, dy 8 gives 28*2/3 = 9 against a true 10.
     */
    long approxDistance(int i0, int i2) {
        int x0 = points[i0 * 2 + 0];
        int y0 = points[i0 * 2 + 1];
        int x2 = points[i2 * 2 + 0];
        int y2 = points[i2 * 2 + 1];
        long dx = Math.abs(x2 - x0);
        long dy = Math.abs(y2 - y0);
        long d = (dx + dy) * 2 / 3;
        if (dx > dy) {
            if (d < dx) d = dx;
        } else {
            if (d < dy) d = dy;
        }
        return d;
    }

    long cumLength(int i) {
        return cumLengths[i];
    }

    long lengthBetween(int i0, int i2) {
        return cumLengths[i2] - cumLengths[i0];
    }

    /**
     * Reverses point order in place and mirrors running lengths as total minus the old value from
     * the other end, so the first stays 0 and the last stays the total. Example: [0,3,5] becomes
     * [0,2,5]. Needs at least one point.
     */
    void reverse() {
        int i0 = 0;
        int i2 = (size - 1) * 2;
        int j0 = 0;
        int j2 = size - 1;
        long totalLen = cumLengths[size - 1];
        for (int i = 0; i < size / 2; ++i) {
            for (int j = 0; j < 2; j++, i0++, i2++) {
                int t = points[i0];
                points[i0] = points[i2];
                points[i2] = t;
            }
            // The inner loop left i2 two past the point it swapped; subtracting four moves it to
            // the previous point.
            i2 -= 4;
            long t = cumLengths[j0];
            cumLengths[j0] = totalLen - cumLengths[j2];
            cumLengths[j2] = totalLen - t;
            j0++;
            j2--;
        }
        // With an odd count the middle entry has no partner and is mirrored on its own.
        if (size % 2 == 1) {
            cumLengths[size / 2] = totalLen - cumLengths[size / 2];
        }
    }

    /**
     * Averages cornerScore over each interior point; two or fewer points always count as straight.
     */
    boolean isStraight() {
        if (size <= 2) return true;
        double sum = 0;
        for (int i = 1; i < size - 1; ++i) {
            sum += cornerScoreAt(i - 1, i, i + 1, null);
        }
        return sum / (size - 2) > 0.9 ? false : true;
    }

    /**
     * Returns -1 below two points; for two, 0 with the distance in extra[0]; for equal end points,
     * 100 with extra untouched; otherwise the truncated maximum deviation with the chord length in
     * extra[0]. extra needs at least one element.
     */
    int fitSegment(int idx0, int idx2, double[] extra) {
        int n = idx2 - idx0 + 1;
        if (n < 2) return -1;
        int i0 = idx0 * 2;
        int i2 = idx2 * 2;
        if (n == 2) {
            extra[0] = GeomMath.fixedIndexDistance(points, idx0, idx2);
            return 0;
        }
        if (points[i0] == points[i2] && points[i0 + 1] == points[i2 + 1]) {
            return 100;
        }
        deviationBetween(idx0, idx2);
        extra[0] = segmentLength;
        return (int) maxDeviation;
    }

    /**
     * Projects each point onto the chord from idx0 to idx2, in coordinates where the chord is 1024
     * long, fits a least-squares line of across over along, and returns a scaled residual plus a
     * penalty for wiggles. Point idx0 projects to zero, so skipping it changes no sum while nn
     * still counts it. Returns 0 when the end points coincide.
     */
    int roughness(int idx0, int idx2) {
        int i0 = idx0 * 2;
        int i2 = idx2 * 2;
        int x0 = points[i0 + 0];
        int y0 = points[i0 + 1];
        int dx = points[i2 + 0] - x0;
        int dy = points[i2 + 1] - y0;
        int d = (int)Math.sqrt(dx * dx + dy * dy);
        if (d == 0) return 0;
        int px = (int)(dx * 1024.0 / d);
        int py = (int)(dy * 1024.0 / d);
        long vx = px;
        long vy = py;
        long sumXX = 0, sumX = 0, sumXY = 0, sumY = 0, sumYY = 0;
        int crossings = 0;
        int prevSign = 0;
        long prevY = 0;
        int dist = d;
        int threshold = (int)Math.max(GeomMath.fixedDivide(3, dist), 3);
        // project each point onto the chord (along) and its normal (across)
        for (int i = i0 + 2; i <= i2; i += 2) {
            long cx = points[i];
            long cy = points[i + 1];
            long along = ((cx - x0) * vx + (cy - y0) * vy) / d;
            long across = (-(cx - x0) * vy + (cy - y0) * vx) / d;
            sumXX += along * along;
            sumX += along;
            sumXY += along * across;
            sumY += across;
            sumYY += across * across;
            // sign says whether across rose or fell against prevY. While the trend continues prevY
            // follows the value; a reversal counts only if it moves at least threshold, and as
            // prevSign starts at 0 the first such move counts too.
            int sign = across >= prevY ? 1 : -1;
            if (sign == prevSign) prevY = across;
            if (sign != prevSign && Math.abs(across - prevY) >= threshold) {
                crossings++;
                prevY = across;
                prevSign = sign;
            }
        }
        int nn = idx2 - idx0 + 1;
        // a is n times the variance of along, w is n times the covariance, and e2 = var(across) -
        // cov^2/var(along), the residual variance about the line. -1 comes back when all along
        // values are equal or rounding drives e2 negative.
        long a = sumXX - sumX / nn * sumX;
        if (a == 0) return -1;
        long meanYY = sumYY / nn;
        long b = sumY / nn;
        long w = sumXY - b * sumX;
        long e2 = meanYY - b * b - w / nn * (long)((double)w / a);
        if (e2 < 0) return -1;
        int rms = (int)(Math.sqrt(e2) * 3.0 / 7.0);
        // Each crossing beyond three adds 2; e.g. 5 crossings and rms 10 give 14.
        int crossPen = Math.max(crossings - 3, 0);
        rms = rms + 2 * crossPen;
        return rms;
    }

    /**
     * Scores the bend at idx with up to three windows of growing width centred on it, each scored
     * as (12 - normalizedArea*128)/10, floored at 0. step is the smaller index distance to i1 or
     * i2, and -1 returns when idx equals either. Windows widen by one point per side, or two once
     * step reaches 10; the third is skipped if either arm exceeds a quarter of the arc on its
     * side.
     */
    int splitScore(int i1, int idx, int i2) {
        int n = size;
        int imid = idx * 2;
        int ihigh = (n - 1) * 2;
        int score0 = 2000;
        int score1 = 2000;
        int score2 = 2000;
        int[] scores = new int[]{score0, score1, score2};
        long midCum = cumLengths[idx] - cumLengths[i1];
        long afterCum = cumLengths[i2] - cumLengths[idx];
        int sign0 = GeomMath.orientation(points, i1 * 2, imid, i2 * 2);
        if (Math.abs(sign0) == 1) {
            sign0 *= 2;
        }
        int step = idx - i1;
        if (step >= i2 - idx) step = i2 - idx;
        if (step == 0) return -1;
        int lo = idx - 1;
        int hi = idx + 1;
        int ilow1 = lo * 2;
        int ihigh2 = hi * 2;
        // the window around idx widens by one or two points per round
        int stride = step < 10 ? 1 : 2;
        int signSplit = 0;
        int nsplit = 0;
        while (nsplit < 3 && ilow1 >= 0 && ihigh2 <= ihigh && lo >= 0 && hi <= n - 1) {
            long alow = cumLengths[idx] - cumLengths[lo];
            long ahigh = cumLengths[hi] - cumLengths[idx];
            if (nsplit == 2 && (alow * 4 > midCum || 4 * ahigh > afterCum)) break;
            scores[nsplit] = (12 - (int)(GeomMath.normalizedArea(points, ilow1, imid, ihigh2, alow, ahigh) * 128.0)) / 10;
            if (scores[nsplit] < 0) scores[nsplit] = 0;
            int sign1 = GeomMath.orientation(points, ilow1, imid, ihigh2);
            signSplit = sign1 == -sign0 ? 1 : 0;
            nsplit++;
            // Rounds stop once nsplit*stride+1 exceeds step/2; e.g. step 4 allows two rounds, step
            // 6 three.
            if (nsplit * stride + 1 > step / 2) break;
            lo -= stride;
            hi += stride;
            ilow1 -= stride * 2;
            ihigh2 += stride * 2;
        }
        // Scores not reached stay 2000, so with one round the result is min(2000, (2000+s0+1)/2),
        // and s0 = 10 gives 1005. signSplit, from the last round, adds 14 when that window's
        // orientation equals -sign0.
        if (nsplit == 0) return scores[0];
        scores[1] = Math.min(scores[1], scores[2]);
        return Math.min(scores[1], (scores[1] + scores[0] + 1) / 2) + signSplit * 14;
    }
    
    /**
     * Converts each coordinate to 1024ths, subtracts dx or dy (also in 1024ths) and divides by
     * div, so div 512 doubles coordinates and div 1024 with zero offsets keeps them. Bounds are
     * rebuilt; area is divided by div and multiplied by 1024 twice to match the squared scale,
     * then kept at least 1.
     */
    void normalize(long div, long dx, long dy) {
        for (int i = 0; i < size; ++i) {
            long x = points[i * 2];
            long y = points[i * 2 + 1];
            x <<= 10;
            y <<= 10;
            x -= dx;
            y -= dy;
            points[i * 2] = (int)(x / div);
            points[i * 2 + 1] = (int)(y / div);
        }
        updateBounds();
        area /= div;
        area <<= 10;
        area /= div;
        area <<= 10;
        if (area == 0) area = 1;
    }

    /**
     * Scores the bend at i from the mean of negated normalizedArea over nested windows of
     * half-width border, border-1, ... 1, where border is the smallest of 3 and the distances to
     * i_far and i_end, clamped to the route. A mean above 0.6 returns 16 times the excess, e.g.
     * 1.1 returns 8; otherwise 0, with 256 times the shortfall in info.leftDist, so a mean of 0.1
     * gives about 128. -1 returns when the smaller distance is zero.
     */
    int bendAt(int i_far, int i, int i_end, Contour.SplitInfo info) {
        int border = i - i_far;
        int border2 = i_end - i;
        if (border >= border2) border = border2;
        if (border > 3) border = 3;
        if (border == 0) return -1;
        int i0 = i - border;
        if (i0 < 0) {
            border = i;
            i0 = 0;
        }
        int i2 = i + border;
        if (i2 > size - 1) {
            i2 = size - 1;
            border = i2 - i;
            i0 = i - border;
        }
        double sum = 0;
        double diff = 0;
        int ilow = i0 * 2;
        int ihigh = i2 * 2;

        for (int j = 0; j < border; ++j) {
            long a1 = cumLengths[i] - cumLengths[i0];
            long a2 = cumLengths[i2] - cumLengths[i];
            sum -= GeomMath.normalizedArea(points, ilow, i * 2, ihigh, a1 >> 10, a2 >> 10);
            ilow += 2;
            ihigh -= 2;
            i0++;
            i2--;
        }
        double m = sum / border;
        if (m > 0.6) {
            m -= 0.6;
        } else {
            diff = 0.6 - m;
            m = 0;
        }
        if (info != null) {
            info.leftDist = (int)(256 * diff);
        }
        return (int)(16 * m);
    }

    /**
     * Measures how evenly points are spaced around i1. It walks from i1 towards i0 and towards i2,
     * stopping where the squared distance to i1 reaches five times that to the far end or passes
     * 900; the near marks are the first indices beyond squared distance 20. It returns 32 times
     * the larger average arc per index of the outer windows over that of the near window, so near
     * 2048 and outer 3072 give 48; 0 when the near window has no length.
     */
    int findSpan(int i0, int i1, int i2) {
        int mid = i1 * 2;
        int start = i0 * 2;
        int end = i2 * 2;

        // walk back from i1 while the points stay much closer to i1 than to i0
        int left = i1;
        int leftNear = left;
        int leftFar = left;
        boolean foundNear = false;
        boolean foundFar = false;
        for (; left >= i0; --left) {
            int idx1 = left * 2;
            long d1 = (points[mid] - points[idx1]) * (points[mid] - points[idx1]) + (points[mid + 1] - points[idx1 + 1]) * (points[mid + 1] - points[idx1 + 1]);
            long d2 = (points[idx1] - points[start]) * (points[idx1] - points[start]) + (points[idx1 + 1] - points[start + 1]) * (points[idx1 + 1] - points[start + 1]);
            if (d1 >= d2 * 5) {
                break;
            }
            if (!foundNear && d1 > 20) {
                leftNear = left;
                foundNear = true;
            }
            if (!foundFar && d1 > 30 * 30) {
                leftFar = left;
                foundFar = true;
            }
            if (d1 > 30 * 30) {
                break;
            }
        }
        if (!foundNear) leftNear = left;
        if (!foundFar) leftFar = left;

        // walk forward from i1 towards i2 in the same way
        int right = i1;
        int rightNear = right;
        boolean foundRight = false;
        for (; right <= i2; ++right) {
            int idx1 = right * 2;
            long d1x = (points[mid] - points[idx1]) * (points[mid] - points[idx1]) + (points[mid + 1] - points[idx1 + 1]) * (points[mid + 1] - points[idx1 + 1]);
            long d2x = (points[idx1] - points[end]) * (points[idx1] - points[end]) + (points[idx1 + 1] - points[end + 1]) * (points[idx1 + 1] - points[end + 1]);
            if (d1x >= d2x * 5) {
                break;
            }
            if (!foundRight && d1x > 20) {
                rightNear = right;
                foundRight = true;
            }
            if (d1x > 30 * 30) {
                break;
            }
        }
        if (!foundRight) rightNear = right;

        int size1 = rightNear - leftNear;
        double sp1 = size1 > 0 ? lengthBetween(leftNear, rightNear) / (double) size1 : 0;
        int size2 = right - leftFar;
        double sp2 = size2 > 0 ? lengthBetween(leftFar, right) / (double) size2 : 0;
        int size3 = i1 - left;
        double sp3 = size3 > 0 ? lengthBetween(left, i1) / (double) size3 : 0;
        if (sp1 == 0) return 0;
        return (int)(Math.max(sp2, sp3) / sp1 * 32);
    }

    /**
     * Sums absolute cross differences, taken against the bounds minimum corner, for every edge
     * including the closing one from the last point to the first, then halves the total. It reads
     * bounds, so updateBounds must run first after points change. An empty route gives 0.
     */
    void updateArea() {
        area = 0;
        int cur_x = bounds.minX();
        int cur_y = bounds.minY();
        int idx2 = (size - 1) * 2;
        for (int idx1 = 0; idx1 < size; ++idx1) {
            long d = GeomMath.crossDifference(cur_x, cur_y, points[idx2 + 0], points[idx2 + 1],
                    points[idx2 + 0], points[idx2 + 1],
                    points[idx1 * 2 + 0], points[idx1 * 2 + 1]);
            area += Math.abs(d);
            // After the first pass idx2 trails idx1 by one point, so each edge joins consecutive
            // points.
            idx2 = idx1 * 2;
        }
        area >>= 1;
    }

    void updateBounds() {
        if (size < 1) {
            bounds.reset();
            return;
        }
        bounds.set(points[0], points[1], points[0], points[1]);
        int nr = size * 2;
        for (int i = 2; i < nr; i += 2) {
            bounds.expand(points[i], points[i + 1]);
        }
    }

    /**
     * Reads count x,y pairs from array starting at offset. With dim > 0 each value is shifted left
     * by dim and right by 10, scaling it by 2^(dim-10): dim 12 multiplies by 4, dim 10 keeps it. A
     * zero count or null array leaves the arrays null, so addPoint returns false.
     */
    Route(int count, int[] array, int offset, long dim) {
        bounds = new Bounds();
        if (count == 0 || array == null) return;
        int nr = count * 2;
        cumLengths = new long[count];
        points = new int[nr];
        int limit = offset + nr;
        int x, y;
        if (dim > 0) {
            x = (int)(((long)array[offset++] << (int)dim) >> 10);
            y = (int)(((long)array[offset++] << (int)dim) >> 10);
        } else {
            x = array[offset++];
            y = array[offset++];
        }
        bounds.set(x, y, x, y);
        int writeIdx = 0;
        points[writeIdx++] = x;
        points[writeIdx++] = y;
        // running length in fixed point, accumulated as an int
        int len_cum = 0;
        size = 1;
        cumLengths[0] = 0;

        while (offset < limit) {
            if (dim > 0) {
                x = (int)(((long)array[offset++] << (int)dim) >> 10);
                y = (int)(((long)array[offset++] << (int)dim) >> 10);
            } else {
                x = array[offset++];
                y = array[offset++];
            }
            int dx = Math.abs(points[writeIdx - 2] - x);
            int dy = Math.abs(points[writeIdx - 1] - y);
            int len = dx * dx + dy * dy;
            // repeated points are skipped
            if (len == 0) continue;
            points[writeIdx++] = x;
            points[writeIdx++] = y;
            bounds.expand(x, y);
            // sqrt(len*1024) is 32 times the segment length and the shift adds another 32, giving
            // 1024 per unit: a step of (3,4) gives sqrt(25600) = 160, then 5120. The root is
            // truncated per segment.
            len = (int)Math.sqrt(len << 10) << 5;
            len_cum += len;
            cumLengths[size++] = len_cum;
        }
    }
}
