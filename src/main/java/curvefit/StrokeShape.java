/*
 * Holds one stroke's outline as interleaved x,y ints in points (pointCount pairs) and turns it
 * into a labelled, tidied shape. Either setPoints fills the arrays from vertices, or classify
 * takes a route's array and picks a region code and name from the point count and GeomMath pair
 * and cross-product tests. applyFit then dispatches on the entry's count to a fitter. The
 * triangle, parallelogram and curve fitters rewrite points in place and record the step taken in
 * fitState. alignAxes snaps near-level segments, normalize rescales coordinates or params, and
 * fitPolyline forces mirror symmetry about the best axis found by measureEdges.
 */
package curvefit;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

import java.util.ArrayList;

/**
 * Mutable per-stroke record: reset clears it for reuse and copy makes a copy with fresh arrays.
 */
public class StrokeShape
{
  /**
   * Region code chosen by classify (1 to 8); normalize and updateEllipse treat code 3 specially.
   */
  int shapeType;

  /**
   * Records the last regularisation step: 1 or 2 or 3 from fitCurve, 4 or 5 from fitParallelogram.
   * reset and copy leave it untouched.
   */
  int fitState;

  int index;

  String shapeName;

  /**
   * Larger of the bounding-box width and height from setPoints, rescaled by normalize; fitPolyline
   * divides its symmetry score by it.
   */
  long scale;

  /**
   * Number of auxBuffer entries that copy carries over; it must not exceed the buffer's 32 slots.
   */
  int auxCount;

  int pointCount;

  /**
   * Interleaved x,y pairs, 2 * pointCount ints; closed outlines repeat the first point as the
   * last.
   */
  int[] points;

  /**
   * Always the vertex x,y, even when setPoints fills points from depth and flags.
   */
  int[] rawPoints;

  /**
   * One vertex index per point from setPoints; flipAxis remaps these against an axis length.
   */
  int[] pointWeights;

  /**
   * Ellipse-style parameters: centre x and y, then one radius (paramCount 3) or two radii plus two
   * direction components scaled to 1024 (paramCount 6).
   */
  int[] params;

  int paramCount;

  /**
   * mirrored and resampled are only cleared by reset and carried over by copy here.
   */
  boolean mirrored;

  boolean resampled;

  boolean closed;

  /**
   * Chooses which side subdivide builds on and the sign of fitTriangle's rotation.
   */
  boolean flipped;

  int[] auxBuffer = new int[32];

  void fitCurve(final ContourEntry argEntry, final boolean refine)
  {
    // Reads params[0..5] as centre, two radii and two direction components, so params must hold at
    // least six entries here.
    final int startX = this.params[0];
    final int startY = this.params[1];
    long len1 = this.params[2];
    long len2 = this.params[3];
    long len3 = this.params[4];
    long len4 = this.params[5];
    long len12 = len1 + len2;
    // Relative difference of the two radii; when they sum to zero, the raw difference is used so
    // nothing divides by zero.
    final long pairBalance = (len12 == 0L) ? abs(len1 - len2) : GeomMath.fixedDivide(abs(len1 - len2), len12);
    if ((pairBalance < 150L) && (refine))
    {
      // Average of the two radii, used as the single circle radius.
      len12 >>= 1;
      final int[] srcContour = argEntry.contour.points;
      // end is the x slot of the last point; the loop fills every earlier point and the last point
      // is then copied from the first to close the outline.
      int end = (this.pointCount - 1) * 2;
      int startIdx = 0;
      while (startIdx < end)
      {
        // Contour coordinates are multiplied by the radius and shifted right 9 bits (divided by
        // 512), then moved to the centre: contour x 256 with radius 1024 gives 512 + startX.
        this.points[startIdx] = ((int)((srcContour[startIdx] * len12 >> 9) + startX));
        this.points[(startIdx + 1)] = ((int)((srcContour[(startIdx + 1)] * len12 >> 9) + startY));
        startIdx += 2;
      }
      this.points[end] = this.points[0];
      this.points[(end + 1)] = this.points[1];
      this.fitState = 1;
      if (this.params != null)
      {
        this.params[2] = (int)len12;
        // With paramCount 3, copy and normalize treat params as centre plus one radius.
        this.paramCount = 3;
      }
    }
    else if (refine)
    {
      boolean modified = false;
      // A direction component under 200 (of 1024) counts as zero, so the axis becomes exactly
      // aligned and the other component becomes the full 1024.
      if (abs(len3) < 200L)
      {
        len3 = 0L;
        len4 = 1024L;
        modified = true;
        this.fitState = 2;
      }
      // If both components are small this second test wins, and the radii are swapped so the
      // scaling below exchanges axes.
      if (abs(len4) < 200L)
      {
        len4 = 0L;
        len3 = 1024L;
        modified = true;
        this.fitState = 3;
        final long tmp = len1;
        len1 = len2;
        len2 = tmp;
      }
      // Neither component was snapped, so points stay as they were.
      if (!modified) {
        return;
      }
      final int[] srcContour = argEntry.contour.points;
      int end = (this.pointCount - 1) * 2;
      int startIdx = 0;
      while (startIdx < end)
      {
        // x is scaled by len2 and y by len1, so after the swap in state 3 the long radius moves to
        // the other axis.
        this.points[startIdx] = ((int)((srcContour[startIdx] * len2 >> 9) + startX));
        this.points[(startIdx + 1)] = ((int)((srcContour[(startIdx + 1)] * len1 >> 9) + startY));
        startIdx += 2;
      }
      this.points[end] = this.points[0];
      this.points[(end + 1)] = this.points[1];
      this.params[4] = (int)len3;
      this.params[5] = (int)len4;
    }
  }

  /**
   * Dispatches on the entry's count: 1 triangle, 2 parallelogram, 3 curve; any other count leaves
   * the shape unchanged.
   */
  void applyFit(final ContourEntry argEntry, final boolean refine)
  {
    if (argEntry.count == 1) {
      fitTriangle(refine);
    } else if (argEntry.count == 2) {
      fitParallelogram(refine);
    } else if (argEntry.count == 3) {
      fitCurve(argEntry, refine);
    }
  }

  void alignAxes()
  {
    int firstHorizontal = 0;
    int prevHorizontal = 0;
    int firstVertical = 0;
    // Walks each segment between consecutive points; an endpoint snapped here is read again as the
    // start of the next segment.
    for (int pointIdx = 0; pointIdx < (this.pointCount - 1) * 2; pointIdx += 2)
    {
      final int x1 = this.points[pointIdx];
      final int y1 = this.points[(pointIdx + 1)];
      final int x2 = this.points[(pointIdx + 2)];
      final int y2 = this.points[(pointIdx + 3)];
      final int xc = (x1 + x2) / 2;
      final int yc = (y1 + y2) / 2;
      final int dx = x1 - x2;
      final int dy = y1 - y2;
      // Adding 0.5 rounds the length up; for dx 10, dy 1, d is about 10.55 and ry about 0.095,
      // under 0.18 (roughly 10 degrees), so the segment is levelled.
      final double d = sqrt(dx * dx + dy * dy) + 0.5D;
      if (d == 0.0D) {
        return;
      }
      final double rx = dx / d;
      final double ry = dy / d;
      // two horizontal segments in a row are not both snapped
      if ((abs(ry) < 0.18D) && (prevHorizontal == 0))
      {
        this.points[(pointIdx + 3)] = ((int)yc);
        this.points[(pointIdx + 1)] = ((int)yc);
        if (pointIdx == 0) {
          firstHorizontal = 1;
        }
        prevHorizontal = 1;
      }
      else
      {
        prevHorizontal = 0;
      }
      // Near-vertical segments get both x values set to the mid x, with no check on the segment
      // before.
      if (abs(rx) < 0.18D)
      {
        this.points[(pointIdx + 2)] = ((int)xc);
        this.points[pointIdx] = ((int)xc);
        if (pointIdx == 0) {
          firstVertical = 1;
        }
      }
    }
    // Closed outlines must end where they start. If the first segment was snapped, both its
    // endpoints take the last point's y (or x), so it stays level while closing; otherwise the
    // first point just copies the last.
    if ((this.closed) && (this.pointCount > 2))
    {
      final int lastIdx = (this.pointCount - 1) * 2;
      if (firstHorizontal != 0) {
        this.points[3] = (this.points[1] = this.points[(lastIdx + 1)]);
      } else if (firstVertical != 0) {
        this.points[2] = (this.points[0] = this.points[lastIdx]);
      } else {
        this.points[0] = this.points[lastIdx];
        this.points[1] = this.points[(lastIdx + 1)];
      }
    }
  }

  void fitParallelogram(final boolean refine)
  {
    if (!refine) {
      return;
    }
    GeomMath.fixedIndexDistance(this.points, 0, 1);
    GeomMath.fixedIndexDistance(this.points, 1, 2);
    // Midpoint between point 0 and point 2, the shared centre both diagonals are rebuilt around.
    final int startX = this.points[0] + this.points[4] >> 1;
    final int startY = this.points[1] + this.points[5] >> 1;
    // Distances for the point pairs 0–2 and 1–3, compared below as the two diagonals.
    long len1 = GeomMath.fixedIndexDistance(this.points, 0, 2);
    long len2 = GeomMath.fixedIndexDistance(this.points, 1, 3);
    long len14 = len1 + len2 >> 1;
    if ((len14 == 0L) || (len1 == 0L) || (len2 == 0L)) {
      return;
    }
    final long pairBalance = len1 - len2;
    // When the diagonals differ by under 200 in fixedDivide units, both are rebuilt around one
    // centre. A quarter of the difference shrinks the longer one and grows the shorter, and scale
    // 512 with a shift of 10 gives half a diagonal: equal diagonals keep their length.
    if (abs(GeomMath.fixedDivide(pairBalance, len14)) < 200L)
    {
      final long uniB = pairBalance >> 2;
      long scalA = 512L - GeomMath.fixedDivide(uniB, len1);
      long dx = (this.points[4] - this.points[0]) * scalA >> 10;
      long dy = (this.points[5] - this.points[1]) * scalA >> 10;
      this.points[0] = ((int)(startX - dx));
      this.points[1] = ((int)(startY - dy));
      this.points[4] = ((int)(dx + startX));
      this.points[5] = ((int)(dy + startY));
      long scalB = 512L + GeomMath.fixedDivide(uniB, len2);
      dx = (this.points[6] - this.points[2]) * scalB >> 10;
      dy = (this.points[7] - this.points[3]) * scalB >> 10;
      this.points[2] = ((int)(startX - dx));
      this.points[3] = ((int)(startY - dy));
      this.points[6] = ((int)(startX + dx));
      this.points[7] = ((int)(startY + dy));
      // Fifth point repeats the first, so points must hold at least ten ints.
      this.points[8] = this.points[0];
      this.points[9] = this.points[1];
      // Now the lengths of sides 0–1 and 1–2, compared for equalising adjacent sides.
      len1 = GeomMath.fixedIndexDistance(this.points, 0, 1);
      len2 = GeomMath.fixedIndexDistance(this.points, 1, 2);
      this.fitState = 4;
      final int x1 = this.points[0];
      final int x2 = this.points[4];
      final int y1 = this.points[1];
      final int y2 = this.points[5];
      // Edge vectors are taken before side equalisation and later set the rotation that
      // straightens the shape.
      final long vx1 = this.points[2] - this.points[0];
      final long vy1 = this.points[3] - this.points[1];
      final long vx2 = this.points[4] - this.points[2];
      final long vy2 = this.points[5] - this.points[3];
      len14 = len1 + len2 >> 1;
      if ((len14 == 0L) || (len1 == 0L) || (len2 == 0L)) {
        return;
      }
      final long altDiff = len1 - len2;
      // Adjacent sides within 320 relative difference are brought to one length. Sides 0–1 and 2–3
      // are scaled about their own midpoints by altScalA, then sides 1–2 and 3–0 by altScalB; each
      // block reads corners the previous block moved.
      if (GeomMath.fixedDivide(abs(altDiff), len14) < 320L)
      {
        final long altB = altDiff >> 2;
        long altScalA = 512L - GeomMath.fixedDivide(altB, len1);
        long altStartX = this.points[2] + this.points[0] >> 1;
        long altStartY = this.points[3] + this.points[1] >> 1;
        long altDx = (this.points[2] - this.points[0]) * altScalA >> 10;
        long altDy = (this.points[3] - this.points[1]) * altScalA >> 10;
        this.points[0] = ((int)(altStartX - altDx));
        this.points[1] = ((int)(altStartY - altDy));
        this.points[2] = ((int)(altStartX + altDx));
        this.points[3] = ((int)(altStartY + altDy));
        altStartX = this.points[4] + this.points[6] >> 1;
        altStartY = this.points[5] + this.points[7] >> 1;
        altDx = (this.points[6] - this.points[4]) * altScalA >> 10;
        altDy = (this.points[7] - this.points[5]) * altScalA >> 10;
        this.points[4] = ((int)(altStartX - altDx));
        this.points[5] = ((int)(altStartY - altDy));
        this.points[6] = ((int)(altStartX + altDx));
        this.points[7] = ((int)(altStartY + altDy));
        long altScalB = 512L + GeomMath.fixedDivide(altB, len2);
        altStartX = this.points[2] + this.points[4] >> 1;
        altStartY = this.points[3] + this.points[5] >> 1;
        altDx = (this.points[4] - this.points[2]) * altScalB >> 10;
        altDy = (this.points[5] - this.points[3]) * altScalB >> 10;
        this.points[2] = ((int)(altStartX - altDx));
        this.points[3] = ((int)(altStartY - altDy));
        this.points[4] = ((int)(altStartX + altDx));
        this.points[5] = ((int)(altStartY + altDy));
        altStartX = this.points[0] + this.points[6] >> 1;
        altStartY = this.points[1] + this.points[7] >> 1;
        altDx = (this.points[0] - this.points[6]) * altScalB >> 10;
        altDy = (this.points[1] - this.points[7]) * altScalB >> 10;
        this.points[6] = ((int)(altStartX - altDx));
        this.points[7] = ((int)(altStartY - altDy));
        this.points[0] = ((int)(altStartX + altDx));
        this.points[1] = ((int)(altStartY + altDy));
        this.points[8] = this.points[0];
        this.points[9] = this.points[1];
        this.fitState = 5;
      }
      // Rotation centre is the midpoint of the first diagonal after the edits above.
      final int avgX = this.points[0] + this.points[4] >> 1;
      final int avgY = this.points[1] + this.points[5] >> 1;
      long cy;
      long cx;
      // Uses whichever of the two saved edges has the larger x component than y component, or else
      // the second edge, and divides its components by that edge's length.
      if (abs(vx1) > abs(vy1))
      {
        cy = GeomMath.fixedDivide(vy1 << 10, len1);
        cx = GeomMath.fixedDivide(vx1 << 10, len1);
      }
      else
      {
        cy = GeomMath.fixedDivide(vy2 << 10, len2);
        cx = GeomMath.fixedDivide(vx2 << 10, len2);
      }
      // Forcing cx positive keeps the turn under a quarter; tilts with |cy| of 200 or more are
      // left alone.
      if (cx < 0L)
      {
        cx = -cx;
        cy = -cy;
      }
      if (abs(cy) >= 200L) {
        return;
      }
      // Negating the sine turns the shape back by its own tilt about avgX, avgY.
      GeomMath.rotatePoint(avgX, avgY, this.points, 0, cx, -cy);
      GeomMath.rotatePoint(avgX, avgY, this.points, 2, cx, -cy);
      GeomMath.rotatePoint(avgX, avgY, this.points, 4, cx, -cy);
      GeomMath.rotatePoint(avgX, avgY, this.points, 6, cx, -cy);
      // Each edge is then made exactly level or vertical by copying one coordinate from the corner
      // before it. The smaller difference decides which, and the chain runs 0 to 1 to 2 to 3 to 0,
      // so the last step moves point 0 and the closing copy follows.
      if (abs(this.points[2] - this.points[0]) < abs(this.points[3] - this.points[1])) {
        this.points[2] = this.points[0];
      } else {
        this.points[3] = this.points[1];
      }
      if (abs(this.points[4] - this.points[2]) < abs(this.points[5] - this.points[3])) {
        this.points[4] = this.points[2];
      } else {
        this.points[5] = this.points[3];
      }
      if (abs(this.points[6] - this.points[4]) < abs(this.points[7] - this.points[5])) {
        this.points[6] = this.points[4];
      } else {
        this.points[7] = this.points[5];
      }
      if (abs(this.points[0] - this.points[6]) < abs(this.points[1] - this.points[7])) {
        this.points[0] = this.points[6];
      } else {
        this.points[1] = this.points[7];
      }
      this.points[8] = this.points[0];
      this.points[9] = this.points[1];
      this.points[8] = this.points[0];
      this.points[9] = this.points[1];
    }
  }

  void fitTriangle(final boolean refine)
  {
    if (!refine) {
      return;
    }
    // Side lengths for the point pairs 0–1, 1–2 and 2–0; any zero side stops the fit.
    final long len1 = GeomMath.fixedIndexDistance(this.points, 0, 1);
    final long len2 = GeomMath.fixedIndexDistance(this.points, 1, 2);
    final long len3 = GeomMath.fixedIndexDistance(this.points, 2, 0);
    if ((len1 == 0L) || (len2 == 0L) || (len3 == 0L)) {
      return;
    }
    // The centroid is taken before subdivide; subdivide keeps the coordinate sums, because its
    // perpendicular terms cancel over the three vertices.
    final int centerX = (this.points[0] + this.points[2] + this.points[4]) / 3;
    final int centerY = (this.points[1] + this.points[3] + this.points[5]) / 3;
    long lenAvg = (len1 + len2 + len3) / 3L;
    if (lenAvg == 0L) {
      return;
    }
    long lenDiff1 = GeomMath.fixedDivide(len1 - len2, lenAvg);
    long lenDiff2 = GeomMath.fixedDivide(len2 - len3, lenAvg);
    long lenDiff3 = GeomMath.fixedDivide(len1 - len3, lenAvg);
    // Mean of the squared relative side differences, shifted right 10 bits; under 80 means the
    // sides count as nearly equal.
    final long lenDiff = (lenDiff1 * lenDiff1 + lenDiff2 * lenDiff2 + lenDiff3 * lenDiff3) / 3L >> 10;
    // nearly equal sides: make the triangle equilateral
    if (lenDiff < 80L)
    {
      subdivide(this.points, 0, 2, 4, this.flipped);
      this.points[6] = this.points[0];
      this.points[7] = this.points[1];
    }
    // dy holds each side's absolute x difference here; a zero means a vertical side and ends the
    // fit before any division.
    long dy = abs(this.points[2] - this.points[0]);
    if (dy == 0L) {
      return;
    }
    // The shears are slope magnitudes of the three sides; the smallest marks the side closest to
    // level, and its sine and cosine are kept.
    long shearA = GeomMath.fixedDivide(abs(this.points[3] - this.points[1]), dy);
    dy = abs(this.points[4] - this.points[2]);
    if (dy == 0L) {
      return;
    }
    final long shearB = GeomMath.fixedDivide(abs(this.points[5] - this.points[3]), dy);
    dy = abs(this.points[0] - this.points[4]);
    if (dy == 0L) {
      return;
    }
    final long shearC = GeomMath.fixedDivide(abs(this.points[1] - this.points[5]), dy);
    long sinVal = GeomMath.fixedDivide((long)(this.points[3] - this.points[1]) << 10, len1);
    long cosVal = GeomMath.fixedDivide((long)abs(this.points[2] - this.points[0]) << 10, len1);
    if (shearA > shearB)
    {
      sinVal = GeomMath.fixedDivide((long)(this.points[5] - this.points[3]) << 10, len2);
      cosVal = GeomMath.fixedDivide((long)abs(this.points[4] - this.points[2]) << 10, len2);
      shearA = shearB;
    }
    if (shearA > shearC)
    {
      sinVal = GeomMath.fixedDivide((long)(this.points[1] - this.points[5]) << 10, len3);
      cosVal = GeomMath.fixedDivide((long)abs(this.points[0] - this.points[4]) << 10, len3);
    }
    // Only tilts with |sine| under 200 are straightened; flipped chooses the rotation sign to
    // match the winding.
    if (abs(sinVal) >= 200L) {
      return;
    }
    if (!this.flipped) {
      sinVal = -sinVal;
    }
    GeomMath.rotatePoint(centerX, centerY, this.points, 0, cosVal, sinVal);
    GeomMath.rotatePoint(centerX, centerY, this.points, 2, cosVal, sinVal);
    GeomMath.rotatePoint(centerX, centerY, this.points, 4, cosVal, sinVal);
    // After the turn, y values within 4 of each other are made equal so the levelled side is
    // exact; the fourth point then recloses the triangle.
    if (abs(this.points[3] - this.points[1]) < 4) {
      this.points[3] = this.points[1];
    }
    if (abs(this.points[5] - this.points[3]) < 4) {
      this.points[5] = this.points[3];
    }
    if (abs(this.points[1] - this.points[5]) < 4) {
      this.points[1] = this.points[5];
    }
    this.points[6] = this.points[0];
    this.points[7] = this.points[1];
  }

  /**
   * Clears everything except fitState and the contents of auxBuffer.
   */
  void reset()
  {
    this.shapeType = 0;
    this.index = 0;
    this.shapeName = null;
    this.auxCount = 0;
    this.pointCount = 0;
    this.points = null;
    this.rawPoints = null;
    this.pointWeights = null;
    this.scale = 0L;
    this.params = null;
    this.paramCount = 0;
    this.mirrored = false;
    this.resampled = false;
    this.closed = false;
    this.flipped = false;
  }

  /**
   * Copies with new arrays, so edits to the copy's points do not reach this shape. points must be
   * non-null, since System.arraycopy throws on a null source.
   */
  StrokeShape copy()
  {
    final StrokeShape shape = new StrokeShape();
    shape.shapeType = this.shapeType;
    shape.index = this.index;
    shape.shapeName = this.shapeName;
    shape.auxCount = this.auxCount;
    System.arraycopy(this.auxBuffer, 0, shape.auxBuffer, 0, this.auxCount);
    shape.pointCount = this.pointCount;
    shape.points = new int[this.pointCount * 2];
    System.arraycopy(this.points, 0, shape.points, 0, this.pointCount * 2);
    // rawPoints and pointWeights are copied together, so a shape with rawPoints must also have
    // pointWeights.
    if (this.rawPoints != null)
    {
      shape.rawPoints = new int[this.pointCount * 2];
      System.arraycopy(this.rawPoints, 0, shape.rawPoints, 0, this.pointCount * 2);
      shape.pointWeights = new int[this.pointCount];
      System.arraycopy(this.pointWeights, 0, shape.pointWeights, 0, this.pointCount);
    }
    shape.paramCount = this.paramCount;
    // Only the first paramCount entries are copied, so a curve fitted down to three params copies
    // as three.
    if (this.paramCount > 0)
    {
      shape.params = new int[this.paramCount];
      System.arraycopy(this.params, 0, shape.params, 0, this.paramCount);
    }
    shape.mirrored = this.mirrored;
    shape.resampled = this.resampled;
    shape.closed = this.closed;
    shape.flipped = this.flipped;
    return shape;
  }

  /**
   * Builds fresh arrays of pointCount pairs and always returns true. depthVertices takes depth and
   * flags as the coordinates instead of x and y.
   */
  boolean setPoints(final ArrayList<Vertex> src, final boolean depthVertices)
  {
    this.pointCount = src.size();
    this.points = new int[this.pointCount * 2];
    this.rawPoints = new int[this.pointCount * 2];
    this.pointWeights = new int[this.pointCount];
    int pointIdx = 0;
    int weightIdx = 0;
    // Bounds start at ±9999; with an empty list they never move and scale becomes -19998.
    int maxX = -9999;
    int maxY = -9999;
    int minX = 9999;
    int minY = 9999;
    for (final Vertex vertex : src)
    {
      this.points[pointIdx] = (depthVertices ? vertex.depth : vertex.x);
      if (maxX < this.points[pointIdx]) {
        maxX = this.points[pointIdx];
      }
      if (minX > this.points[pointIdx]) {
        minX = this.points[pointIdx];
      }
      this.rawPoints[pointIdx] = vertex.x;
      this.points[(pointIdx + 1)] = (depthVertices ? vertex.flags : vertex.y);
      if (maxY < this.points[(pointIdx + 1)]) {
        maxY = this.points[(pointIdx + 1)];
      }
      if (minY > this.points[(pointIdx + 1)]) {
        minY = this.points[(pointIdx + 1)];
      }
      this.rawPoints[(pointIdx + 1)] = vertex.y;
      this.pointWeights[(weightIdx++)] = vertex.index;
      pointIdx += 2;
    }
    // Larger extent: points (0,0) and (30,10) give width 30, height 10, scale 30.
    this.scale = ((maxX - minX > maxY - minY) ? maxX - minX : maxY - minY);
    return true;
  }

  void flipAxis(final int axisLen)
  {
    if (this.points != null) {
      GeomMath.flipRows(this.points, this.pointCount, 2);
    }
    if (this.rawPoints != null) {
      GeomMath.flipRows(this.rawPoints, this.pointCount, 2);
    }
    if (this.pointWeights != null)
    {
      for (int i = 0; i < this.pointCount; i++) {
        // Each index becomes axisLen - 1 - index: with axisLen 100, index 3 becomes 96; flipRows
        // then runs on the weights with a row width of 1.
        this.pointWeights[i] = (axisLen - 1 - this.pointWeights[i]);
      }
      GeomMath.flipRows(this.pointWeights, this.pointCount, 1);
    }
  }

  boolean normalize(final long value)
  {
    // A zero value is treated as 1024. Each coordinate is shifted left 10 and right by the log
    // estimate, so with an estimate of 11, x 300 becomes 307200 >> 11 = 150. Magnitudes must stay
    // under 2^21 for the left shift to fit in an int.
    final long scale = GeomMath.approxLog2(value == 0L ? 1024L : value);
    // Code 3 rescales only the centre and radii params, not points; the direction entries
    // params[4] and params[5] keep their 1024 scale.
    if (this.shapeType == 3) {
      if (this.paramCount == 3)
      {
        this.params[0] = (this.params[0] << 10 >> (int)scale);
        this.params[1] = (this.params[1] << 10 >> (int)scale);
        this.params[2] = (this.params[2] << 10 >> (int)scale);
      }
      else if (this.paramCount == 6)
      {
        this.params[0] = (this.params[0] << 10 >> (int)scale);
        this.params[1] = (this.params[1] << 10 >> (int)scale);
        this.params[2] = (this.params[2] << 10 >> (int)scale);
        this.params[3] = (this.params[3] << 10 >> (int)scale);
      }
    } else {
      for (int i = 0; i < this.pointCount * 2; i++) {
        this.points[i] = (this.points[i] << 10 >> (int)scale);
      }
    }
    this.scale = (this.scale << 10 >> (int)scale);
    return true;
  }

  /**
   * Takes the route's array itself, not a copy, so later fits also change route.points. A positive
   * regionType skips detection and only picks the name.
   */
  boolean classify(final Route route, int regionType)
  {
    this.pointCount = route.size;
    this.points = route.points;
    // Compares the first point with the last.
    final boolean hasSamePair = GeomMath.verifyPair(this.points, 0, (this.pointCount - 1) * 2);
    if (regionType <= 0)
    {
      final int n = this.pointCount;
      switch (n)
      {
        // Codes from point count: 1 point gives 8, 4 points give 1 when closed and 6 otherwise, 5
        // points give 2 when both cross products are under 8, and 8 points give 5 when a pair of
        // verifyPair tests holds.
        case 1:
          regionType = 8;
          break;
        case 8:
          if (((GeomMath.verifyPair(this.points, 2, 6)) && (GeomMath.verifyPair(this.points, 8, 12)))
              || ((GeomMath.verifyPair(this.points, 2, 6)) && (GeomMath.verifyPair(this.points, 8, 14)))
              || ((GeomMath.verifyPair(this.points, 0, 6)) && (GeomMath.verifyPair(this.points, 8, 12)))
              || ((GeomMath.verifyPair(this.points, 0, 6)) && (GeomMath.verifyPair(this.points, 8, 14)))) {
            regionType = 5;
          } else if (route.isStraight()) {
            regionType = 6;
          } else {
            regionType = 7;
          }
          break;
        case 4:
          regionType = hasSamePair ? 1 : 6;
          break;
        case 5:
          long cp1 = GeomMath.crossProduct(this.points, 0, 2, 4, 6);
          long cp2 = GeomMath.crossProduct(this.points, 2, 4, 6, 8);
          if ((Math.abs(cp1) < 8L) && (Math.abs(cp2) < 8L)) {
            regionType = 2;
          } else if ((GeomMath.verifyPair(this.points, 2, 6)) || (GeomMath.verifyPair(this.points, 2, 8))) {
            regionType = 4;
          } else if (route.isStraight()) {
            regionType = 6;
          } else {
            regionType = 7;
          }
          break;
        default:
          if (this.pointCount > 32)
          {
            regionType = 7;
          }
          else
          {
            if (route.isStraight()) {
              regionType = 6;
            } else {
              regionType = 7;
            }
          }
      }
      // A 33-point route overrides the default branch: closed gives 3, open gives 7.
      if (this.pointCount == 33) {
        regionType = hasSamePair ? 3 : 7;
      }
    }
    switch (regionType)
    {
      case 8:
        this.shapeName = "PONT";
        break;
      case 1:
        this.shapeName = "TRIG";
        break;
      case 2:
        this.shapeName = "PARA";
        break;
      case 3:
        final int[] center = { 0, 0 };
        final int[] radius = { 0, 0 };
        final double[] angle = { 0.0D, 0.0D };
        // A true result keeps centre and one radius; otherwise two radii and two angles scaled by
        // 1024 are kept, so angle 0.5 becomes 512.
        if (GeomMath.estimateCircle(this.points, this.pointCount, center, radius, angle))
        {
          this.paramCount = 3;
          this.params = new int[] { center[0], center[1], radius[0] };
          this.shapeName = "ELLI_c";
        }
        else
        {
          // too elongated to be an ellipse
          if (radius[0] / radius[1] > 20) {
            this.shapeName = "CURV";
            regionType = 7;
            break;
          }
          this.shapeName = "ELLI";
          this.paramCount = 6;
          this.params = new int[] { center[0], center[1], radius[0], radius[1], (int)(angle[0] * 1024.0D), (int)(angle[1] * 1024.0D) };
        }
        break;
      case 5:
        if ((GeomMath.verifyPair(this.points, 2, 6)) && (GeomMath.verifyPair(this.points, 8, 12))) {
          this.shapeName = "ARR2_11";
        } else if ((GeomMath.verifyPair(this.points, 2, 6)) && (GeomMath.verifyPair(this.points, 8, 14))) {
          this.shapeName = "ARR2_12";
        } else if ((GeomMath.verifyPair(this.points, 0, 6)) && (GeomMath.verifyPair(this.points, 8, 12))) {
          this.shapeName = "ARR2_21";
        } else if ((GeomMath.verifyPair(this.points, 0, 6)) && (GeomMath.verifyPair(this.points, 8, 14))) {
          this.shapeName = "ARR2_22";
        }
        break;
      case 6:
        this.shapeName = ("POLY_" + (this.pointCount - 1));
        break;
      case 7:
        this.shapeName = "CURV";
        break;
      case 4:
        if (GeomMath.verifyPair(this.points, 2, 6)) {
          this.shapeName = "ARR1_1";
        } else {
          this.shapeName = "ARR1_2";
        }
        break;
      default:
        // Codes outside 1 to 8 clear the shape and return false.
        this.reset();
        return false;
    }
    // Stores the final code, which the ellipse fallback may have changed to 7.
    this.shapeType = regionType;
    this.index = 0;
    return true;
  }

  void buildEllipse(final int argX, final int argY)
  {
    int maxIndex = -1;
    long maxDistSq = 0L;
    long minDistSq = 999999999L;
    // Scans only the first (pointCount - 1) / 2 points, 16 of 33, for the farthest and nearest
    // squared distances from argX, argY; at least one point must be farther than zero.
    for (int i = 0; i < (this.pointCount - 1) / 2; i++)
    {
      final long s = this.points[(i * 2)] - argX;
      final long t = this.points[(i * 2 + 1)] - argY;
      final long distSq = s * s + t * t;
      if (maxDistSq < distSq)
      {
        maxDistSq = distSq;
        maxIndex = i;
      }
      if (minDistSq > distSq) {
        minDistSq = distSq;
      }
    }
    // Radii are square roots of those distances, with 1 as the floor so the division below never
    // hits zero.
    long majorLen = (long)sqrt(maxDistSq);
    if (majorLen == 0L) {
      majorLen = 1L;
    }
    long minorLen = (long)sqrt(minDistSq);
    if (minorLen == 0L) {
      minorLen = 1L;
    }
    int useIndex = maxIndex * 2;
    // Farthest point's offset over the major radius, clamped to ±1024.
    long useDist = GeomMath.fixedDivide(this.points[useIndex] - argX, majorLen);
    if (useDist < -1024L) {
      useDist = -1024L;
    }
    if (useDist > 1024L) {
      useDist = 1024L;
    }
    useIndex++;
    long distB = GeomMath.fixedDivide(this.points[useIndex] - argY, majorLen);
    if (distB < -1024L) {
      distB = -1024L;
    }
    if (distB > 1024L) {
      distB = 1024L;
    }
    this.params = new int[6];
    this.paramCount = 6;
    this.params[0] = ((int)argX);
    this.params[1] = ((int)argY);
    this.params[2] = ((int)majorLen);
    this.params[3] = ((int)minorLen);
    // complete the smaller component so the direction has unit length (1024 * 1024)
    if (abs(useDist) > abs(distB))
    {
      if (distB > 0L) {
        distB = (long)sqrt(1048576L - useDist * useDist);
      } else {
        distB = -(long)sqrt(1048576L - useDist * useDist);
      }
    }
    else if (useDist > 0L) {
      useDist = (long)sqrt(1048576L - distB * distB);
    } else {
      useDist = -(long)sqrt(1048576L - distB * distB);
    }
    this.params[4] = ((int)useDist);
    this.params[5] = ((int)distB);
  }

  /**
   * Rebuilds the ellipse params around a new centre, only for code 3.
   */
  void updateEllipse(final int argX, final int argY)
  {
    if (this.shapeType == 3) {
      buildEllipse(argX, argY);
    }
  }

  void subdivide(final int[] pts, final int indexA, final int indexB, final int indexC, final boolean flag)
  {
    // (int)sqrt(3072) is 55, and 55 >> 6 is about 0.859, close to sqrt(3)/2, the height factor of
    // an equilateral triangle.
    final int div = (int)sqrt(3072.0D);
    int x;
    int y;
    int x_1;
    int y_1;
    int x_2;
    int y_2;
    if (flag)
    {
      // Each vertex becomes a 2:1 blend of itself and the point sqrt(3)/2 of a side length out
      // from the midpoint of the opposite side; flag picks which side that point lies on.
      x = (pts[(indexA + 0)] * 2 + (pts[(indexB + 0)] + pts[(indexC + 0)] >> 1) + ((pts[(indexB + 1)] - pts[(indexC + 1)]) * div >> 6)) / 3;
      y = (pts[(indexA + 1)] * 2 + (pts[(indexB + 1)] + pts[(indexC + 1)] >> 1) + ((pts[(indexC + 0)] - pts[(indexB + 0)]) * div >> 6)) / 3;
      x_1 = (pts[(indexB + 0)] * 2 + (pts[(indexA + 0)] + pts[(indexC + 0)] >> 1) + ((pts[(indexC + 1)] - pts[(indexA + 1)]) * div >> 6)) / 3;
      y_1 = (pts[(indexB + 1)] * 2 + (pts[(indexA + 1)] + pts[(indexC + 1)] >> 1) + ((pts[(indexA + 0)] - pts[(indexC + 0)]) * div >> 6)) / 3;
      x_2 = (pts[(indexC + 0)] * 2 + (pts[(indexA + 0)] + pts[(indexB + 0)] >> 1) + ((pts[(indexA + 1)] - pts[(indexB + 1)]) * div >> 6)) / 3;
      y_2 = (pts[(indexC + 1)] * 2 + (pts[(indexA + 1)] + pts[(indexB + 1)] >> 1) + ((pts[(indexB + 0)] - pts[(indexA + 0)]) * div >> 6)) / 3;
    }
    else
    {
      x = (pts[(indexA + 0)] * 2 + (pts[(indexB + 0)] + pts[(indexC + 0)] >> 1) + ((pts[(indexC + 1)] - pts[(indexB + 1)]) * div >> 6)) / 3;
      y = (pts[(indexA + 1)] * 2 + (pts[(indexB + 1)] + pts[(indexC + 1)] >> 1) + ((pts[(indexB + 0)] - pts[(indexC + 0)]) * div >> 6)) / 3;
      x_2 = (pts[(indexC + 0)] * 2 + (pts[(indexA + 0)] + pts[(indexB + 0)] >> 1) + ((pts[(indexB + 1)] - pts[(indexA + 1)]) * div >> 6)) / 3;
      y_2 = (pts[(indexC + 1)] * 2 + (pts[(indexA + 1)] + pts[(indexB + 1)] >> 1) + ((pts[(indexA + 0)] - pts[(indexB + 0)]) * div >> 6)) / 3;
      x_1 = (pts[(indexB + 0)] * 2 + (pts[(indexA + 0)] + pts[(indexC + 0)] >> 1) + ((pts[(indexA + 1)] - pts[(indexC + 1)]) * div >> 6)) / 3;
      y_1 = (pts[(indexB + 1)] * 2 + (pts[(indexA + 1)] + pts[(indexC + 1)] >> 1) + ((pts[(indexC + 0)] - pts[(indexA + 0)]) * div >> 6)) / 3;
    }
    // All six results are computed before any write, so every formula reads the original corners.
    pts[(indexA + 0)] = ((int)x);
    pts[(indexA + 1)] = ((int)y);
    pts[(indexB + 0)] = ((int)x_1);
    pts[(indexB + 1)] = ((int)y_1);
    pts[(indexC + 0)] = ((int)x_2);
    pts[(indexC + 1)] = ((int)y_2);
  }

  long measureEdges(final int nPts, final int cx, final int cy, int startIdx, final double[] out1, final int[] src, final int startA, final int startB, final boolean inner)
  {
    // The axis point is the vertex startIdx, or with inner the midpoint of the edge from it to the
    // next point.
    final int pivot = startIdx * 2;
    int segX;
    int segY;
    if (!inner)
    {
      segX = this.points[pivot];
      segY = this.points[(pivot + 1)];
    }
    else
    {
      segX = (this.points[pivot] + this.points[(pivot + 2)]) / 2;
      segY = (this.points[(pivot + 1)] + this.points[(pivot + 3)]) / 2;
    }
    final int dy = segY - cy;
    final double dx = segX - cx;
    // Direction from the mean point to the axis point; a length that truncates to 0 returns -1,
    // which callers treat as failure.
    final long segLen = (long)sqrt(dx * dx + dy * dy);
    long farVal = 0L;
    if (segLen == 0L) {
      return -1L;
    }
    final double len = segLen;
    // out1[0] holds the sine and out1[1] the cosine of that direction.
    out1[0] = (dy / len);
    out1[1] = (dx / len);
    final int edges = (nPts >> 1) + 1;
    int endIdx = inner ? startIdx + 1 : startIdx;
    // walk outwards from the axis in both directions, storing x, y and point index
    for (int i = 0; i < edges; i++)
    {
      // Indices wrap around the outline: with nPts 8, index -1 becomes 7.
      if (startIdx < 0) {
        startIdx += nPts;
      }
      if (endIdx >= nPts) {
        endIdx -= nPts;
      }
      final int fromIdx = startIdx * 2;
      final int toIdx = endIdx * 2;
      // Each pair writes x, y and point index as three ints at startA and startB. For a vertex
      // axis the first pair is the vertex with itself.
      final int offset = i * 3;
      final int oA = startA + offset;
      src[oA] = this.points[fromIdx];
      src[(oA + 1)] = this.points[(fromIdx + 1)];
      src[(oA + 2)] = startIdx;
      final int oB = startB + offset;
      src[oB] = this.points[toIdx];
      src[(oB + 1)] = this.points[(toIdx + 1)];
      src[(oB + 2)] = endIdx;
      startIdx--;
      endIdx++;
    }
    for (int i = 0; i < edges; i++)
    {
      final int offset = i * 3;
      final int aIdx = startA + offset;
      // Coordinates are moved to the mean point and turned by the axis angle in place; fitPolyline
      // later reads these rotated values.
      src[aIdx] -= cx;
      src[(aIdx + 1)] -= cy;
      final int bIdx = startB + offset;
      src[bIdx] -= cx;
      src[(bIdx + 1)] -= cy;
      GeomMath.rotatePair(src, aIdx, out1[1], -out1[0]);
      GeomMath.rotatePair(src, bIdx, out1[1], -out1[0]);
      final long lenDiff = src[aIdx] - src[bIdx];
      final long totalLen = src[(aIdx + 1)] + src[(bIdx + 1)];
      // |xA - xB| + |yA + yB| is zero for mirror images across the rotated x axis: (10,4) and
      // (10,-3) score 1. The largest pair score is returned.
      final long lenSum = abs(lenDiff) + abs(totalLen);
      if (farVal < lenSum) {
        farVal = lenSum;
      }
    }
    return farVal;
  }

  boolean fitPolyline()
  {
    final int offsetX = 0;
    final int offsetY = 0;
    if ((this.scale == 0L) || (this.pointCount < 3)) {
      return false;
    }
    final int shapeLen = this.pointCount * 3;
    // Four blocks of pointCount * 3 ints: current side A, current side B, best side B, best side
    // A.
    final int[] midPts = new int[this.pointCount * 3 * 4];
    final double[] ndir = new double[2];
    final int midBase = 0;
    final int lhsBase = midBase + shapeLen;
    final int dirBase = lhsBase + shapeLen;
    final int rhsBase = dirBase + shapeLen;
    // Closed outlines repeat the first point, so only the distinct points are averaged and tested.
    final int extB = this.closed ? this.pointCount - 1 : this.pointCount;
    int testCount = this.pointCount >> 1;
    int limit = testCount + 1;
    if (((extB & 0x1) != 0) && (this.closed)) {
      limit--;
    }
    long bestScore = 99999999L;
    int pivotIdx = 0;
    long meanX = 0L;
    long meanY = 0L;
    for (int i = 0; i < extB; i++)
    {
      meanX += this.points[(2 * i)];
      meanY += this.points[(2 * i + 1)];
    }
    meanX /= extB;
    meanY /= extB;
    double dirX = 0.0D;
    double dirY = 0.0D;
    // Open outlines test one axis through the middle: vertex 3 of 7 points, or with 6 points the
    // midpoint of the edge between points 2 and 3.
    if (!this.closed)
    {
      final boolean oddCount = (this.pointCount & 0x1) != 0;
      if (!oddCount)
      {
        testCount--;
        limit--;
      }
      bestScore = measureEdges(this.pointCount, (int)meanX, (int)meanY, testCount, ndir, midPts, midBase, lhsBase, !oddCount);
      if (bestScore == -1L) {
        return false;
      }
      // Any real score is below the 99999999 sentinel, so the current pairs are saved as best.
      if (99999999L > bestScore)
      {
        for (int j = 0; j < limit * 3; j++)
        {
          midPts[(rhsBase + j)] = midPts[(midBase + j)];
          midPts[(dirBase + j)] = midPts[(lhsBase + j)];
        }
        dirY = ndir[0];
        dirX = ndir[1];
      }
      else
      {
        bestScore = 99999999L;
        dirX = 0.0D;
        dirY = 0.0D;
      }
      pivotIdx = limit;
    }
    else
    {
      long edgeScore = 0L;
      // try every vertex and every edge midpoint as the symmetry axis
      for (int ptIdx = 0; ptIdx < extB; ptIdx++)
      {
        edgeScore = measureEdges(extB, (int)meanX, (int)meanY, ptIdx, ndir, midPts, midBase, lhsBase, false);
        if (edgeScore == -1L) {
          return false;
        }
        if (bestScore > edgeScore)
        {
          for (int j = 0; j < limit * 3; j++)
          {
            midPts[(rhsBase + j)] = midPts[(midBase + j)];
            midPts[(dirBase + j)] = midPts[(lhsBase + j)];
          }
          dirY = ndir[0];
          dirX = ndir[1];
          pivotIdx = limit;
          bestScore = edgeScore;
        }
        edgeScore = measureEdges(extB, (int)meanX, (int)meanY, ptIdx, ndir, midPts, midBase, lhsBase, true);
        if (edgeScore == -1L) {
          return false;
        }
        if (bestScore > edgeScore)
        {
          for (int j = 0; j < limit * 3; j++)
          {
            midPts[(rhsBase + j)] = midPts[(midBase + j)];
            midPts[(dirBase + j)] = midPts[(lhsBase + j)];
          }
          dirY = ndir[0];
          dirX = ndir[1];
          pivotIdx = limit;
          bestScore = edgeScore;
        }
      }
    }
    // Worst mismatch relative to size: score 200000 with scale 1024 gives 195, under 256, so the
    // fit goes ahead.
    if ((long)((double)bestScore / this.scale) >= 256L) {
      return false;
    }
    double rotX = 0.0D;
    // snap a nearly axis-aligned symmetry axis
    if (abs(dirY) < 0.256D)
    {
      dirX = (dirX > 0.0D ? 1.0D : -1.0D);
      dirY = 0.0D;
    }
    if (abs(dirX) < 0.256D) {
      dirY = dirY > 0.0D ? 1.0D : -1.0D;
    } else {
      rotX = dirX;
    }
    for (int i = 0; i < pivotIdx; i++)
    {
      final int outIdx = rhsBase + i * 3;
      final int inIdx = dirBase + i * 3;
      // Each pair is averaged in the rotated frame: shared x, and y as half the difference, so the
      // two points become exact mirrors (midX, midY) and (midX, -midY).
      final int midX = midPts[outIdx] + midPts[inIdx] >> 1;
      final int midY = midPts[(outIdx + 1)] - midPts[(inIdx + 1)] >> 1;
      int id = midPts[(outIdx + 2)] * 2;
      this.points[id] = midX;
      this.points[(id + 1)] = midY;
      // Turning by the positive sine undoes the negative turn applied in measureEdges; the
      // coordinates written back are relative to the mean point, shifted by offsetX and offsetY.
      GeomMath.rotatePair(this.points, id, rotX, dirY);
      this.points[id] += offsetX;
      this.points[(id + 1)] += offsetY;
      id = midPts[(inIdx + 2)] * 2;
      this.points[id] = midX;
      this.points[(id + 1)] = (-midY);
      GeomMath.rotatePair(this.points, id, rotX, dirY);
      this.points[id] += offsetX;
      this.points[(id + 1)] += offsetY;
    }
    // Closed outlines copy the first point into the last slot so the closing repeat survives the
    // rewrite.
    if (this.closed)
    {
      final int lastIdx = (this.pointCount - 1) * 2;
      this.points[lastIdx] = this.points[0];
      this.points[(lastIdx + 1)] = this.points[1];
    }
    return true;
  }
}
