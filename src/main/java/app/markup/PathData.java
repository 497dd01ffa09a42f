/*
 * Records a vector path three ways at once: an Android Path for drawing, a bounding rectangle, and
 * parallel arrays of one-letter verbs and interleaved x,y floats that toString turns back into
 * text. Each drawing call first reserves room through reserve and ensureCapacity. It then appends
 * its verb and coordinates, sends the same command to the Path and widens the bounds.
 * parsePathData replays a text of command letters and numbers through those calls, reading numbers
 * with parseNumber, which shares the parseIndex cursor. Quadratic segments are stored as cubic
 * ones, so the verb array only ever holds 'M', 'L', 'C' and 'Z'.
 */
package app.markup;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

public class PathData {
  protected Path path = new Path();
  /**
   * Cursor into the text being parsed; parseNumber moves it past each number and parsePathData
   * past each command letter.
   */
  protected int parseIndex = 0;
  /**
   * Widened by stored points; the first moveTo into an empty buffer sets it to that single point
   * instead of widening the empty rectangle.
   */
  private RectF bounds = new RectF();
  /**
   * Set by cubicTo, and so by quadTo and the oval and chamfer helpers, and cleared by reset;
   * lineTo and moveTo leave it unchanged.
   */
  boolean dirty = false;
  /**
   * Interleaved x,y values; only the first pointsUsed entries are meaningful and the rest is spare
   * capacity.
   */
  private float[] points;
  /**
   * One letter per command, in order; each letter's coordinate count (M and L two, C six, Z none)
   * is how the points array is walked.
   */
  private char[] verbs;
  /**
   * Growth steps: a full verb array grows by verbCapacity slots, a full point array by twice
   * pointCapacity floats.
   */
  private int verbCapacity;
  private int pointCapacity;
  private int pointsUsed;
  private int verbsUsed;

  /**
   * Default buffers hold 2 verbs and 200 points, that is 400 floats.
   */
  public PathData() {
    this(2, 200);
  }

  /**
   * Sizes are counted in points, so the float array is twice initialPointCount long; both sizes
   * also become the growth steps used by ensureCapacity.
   */
  public PathData(int initialVerbCount, int initialPointCount) {
    points = new float[initialPointCount * 2];
    verbs = new char[initialVerbCount];
    verbCapacity = initialVerbCount;
    pointCapacity = initialPointCount;
    pointsUsed = 0;
    verbsUsed = 0;
  }

  /**
   * Copies the arrays into new ones and the path and bounds into this instance's own objects, so
   * later edits to either instance stay separate; the parse cursor and dirty flag come along.
   */
  public PathData(PathData pathData) {
    points = Arrays.copyOf(pathData.points, pathData.points.length);
    verbs = Arrays.copyOf(pathData.verbs, pathData.verbs.length);
    verbCapacity = pathData.verbCapacity;
    pointCapacity = pathData.pointCapacity;
    pointsUsed = pathData.pointsUsed;
    verbsUsed = pathData.verbsUsed;
    path.set(pathData.path);
    bounds.set(pathData.bounds);
    parseIndex = pathData.parseIndex;
    dirty = pathData.dirty;
  }

  /*
   * Approximates the ellipse inside the given box with four cubic curves.
   * 0.7761423749153966 and 0.22385762508460333 place the control points
   * at the usual distance from the ends of each quarter.
   */
  public void addOval(float x, float y, float width, float height) {
    // Traced for a 100x100 box at (0,0): starts at (100,50), then curves through (50,100), (0,50)
    // and (50,0) back to (100,50), one quarter per cubicTo, before closing.
    float right = x + width;
    moveTo(right, (float) (0.5 * height + y));
    float lowerControlY = (float) (height * 0.7761423749153966 + y);
    float bottom = y + height;
    float centerX = x + width / 2.0f;
    float rightControlX = (float) (0.7761423749153966 * width + x);
    cubicTo(right, lowerControlY, rightControlX, bottom, centerX, bottom);

    float leftControlX = (float) (x + width * 0.22385762508460333);
    float centerY = y + height / 2.0f;
    cubicTo(leftControlX, bottom, x, lowerControlY, x, centerY);

    float upperControlY = (float) (y + height * 0.22385762508460333);
    cubicTo(x, upperControlY, leftControlX, y, centerX, y);

    cubicTo(rightControlX, y, right, upperControlY, right, centerY);
    closePath();
  }

  /**
   * Corners in order top-left, top-right, bottom-right, bottom-left, then a closing verb: five
   * verbs and eight floats.
   */
  public void addRect(RectF rect) {
    moveTo(rect.left, rect.top);
    lineTo(rect.right, rect.top);
    lineTo(rect.right, rect.bottom);
    lineTo(rect.left, rect.bottom);
    closePath();
  }

  /**
   * Each corner is cut by a quadratic curve whose control point is the corner itself, running
   * chamfer units along each edge; the last curve ends at the start point and no closing verb is
   * added.
   */
  public void addChamferRect(Rect rect, float chamfer) {
    int right = rect.right;
    moveTo(((float) rect.left) + chamfer, rect.top);
    lineTo(((float) rect.right) - chamfer, rect.top);
    quadTo(rect.right, rect.top, rect.right, ((float) rect.top) + chamfer);
    lineTo(rect.right, ((float) rect.bottom) - chamfer);
    quadTo(rect.right, rect.bottom, ((float) right) - chamfer, rect.bottom);
    lineTo(((float) rect.left) + chamfer, rect.bottom);
    quadTo(rect.left, rect.bottom, rect.left, ((float) rect.bottom) - chamfer);
    lineTo(rect.left, ((float) rect.top) + chamfer);
    quadTo(rect.left, rect.top, ((float) rect.left) + chamfer, rect.top);
  }

  /**
   * reserve(0) still makes room for the one extra verb; 'Z' carries no coordinates.
   */
  public void closePath() {
    reserve(0);
    char[] verbArray = this.verbs;
    int verbIndex = this.verbsUsed;
    this.verbsUsed = verbIndex + 1;
    verbArray[verbIndex] = 'Z';
    this.path.close();
  }

  /**
   * Room for six floats is reserved before any write because they go straight into the array; this
   * is the only drawing call that sets dirty.
   */
  public void cubicTo(float px1, float py1, float px2, float py2, float px3, float py3) {
    reserve(6);
    char[] verbArray = this.verbs;
    int verbIndex = this.verbsUsed;
    this.verbsUsed = verbIndex + 1;
    verbArray[verbIndex] = 'C';
    float[] pointArray = this.points;
    int pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = px1;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = py1;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = px2;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = py2;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = px3;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = py3;
    this.path.cubicTo(px1, py1, px2, py2, px3, py3);
    // Control points are included, so the bounds can be larger than the drawn curve.
    this.bounds.union(px1, py1);
    this.bounds.union(px2, py2);
    this.bounds.union(px3, py3);
    this.dirty = true;
  }

  public Path getPath() {
    return this.path;
  }

  public RectF getBounds() {
    return this.bounds;
  }

  /**
   * Coordinates are truncated to int: bounds from 0 to 5 give a center x of 2.
   */
  public Point getCenter() {
    Point point = new Point();
    if (this.bounds != null) {
      point.x = (int) this.bounds.centerX();
      point.y = (int) this.bounds.centerY();
      return point;
    }
    return null;
  }

  public int getPointsUsed(){
    return this.pointsUsed;
  }

  /**
   * Returns the live internal array with its spare capacity; pair it with getPointsUsed. transform
   * and growth replace the array, so an older reference stops tracking changes.
   */
  public float[] getPoints() {
    return this.points;
  }

  public float[] getRawPoints() {
    return this.points;
  }

  /**
   * Live verb array; its length is capacity, not the number of verbs stored.
   */
  public char[] getVerbs() {
    return this.verbs;
  }

  public boolean isEmpty() {
    return this.path.isEmpty();
  }

  public void lineTo(float px, float py) {
    reserve(2);
    char[] verbArray = this.verbs;
    int verbIndex = this.verbsUsed;
    this.verbsUsed = verbIndex + 1;
    verbArray[verbIndex] = 'L';
    float[] pointArray = this.points;
    int pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = px;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = py;
    this.path.lineTo(px, py);
    this.bounds.union(px, py);
  }

  public void moveTo(float px, float py) {
    reserve(2);
    char[] verbArray = this.verbs;
    int verbIndex = this.verbsUsed;
    this.verbsUsed = verbIndex + 1;
    verbArray[verbIndex] = 'M';
    float[] pointArray = this.points;
    int pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = px;
    pointArray = this.points;
    pointIndex = this.pointsUsed;
    this.pointsUsed = pointIndex + 1;
    pointArray[pointIndex] = py;
    this.path.moveTo(px, py);
    // pointsUsed is 2 only right after the first point in the buffer was stored, so the bounds
    // start from that point.
    if (this.pointsUsed == 2) {
      this.bounds.set(px, py, px, py);
    } else {
      this.bounds.union(px, py);
    }
  }

  /*
   * Reads the next number of pathData from parseIndex on and moves
   * parseIndex past it.
   */
  public float parseNumber(String pathData) {
    int index;
    int pathDataLength = pathData.length();
    int start = this.parseIndex;
    // Skips every character that cannot start a number, including spaces, commas, letters and '+',
    // so '+5' reads as 5.
    while (start < pathDataLength && ((pathData.charAt(start) < '0' || pathData.charAt(start) > '9') && pathData.charAt(start) != '-' && pathData.charAt(start) != '.')) {
      start++;
    }
    boolean negative = false;
    int value = 0;
    // A leading '-' only sets the sign; the digits after it are gathered as a positive int.
    if (start >= pathDataLength || pathData.charAt(start) != '-') {
      index = start;
    } else {
      negative = true;
      index = start + 1;
    }
    while (index < pathDataLength && pathData.charAt(index) <= '9' && pathData.charAt(index) >= '0') {
      value = (value * 10) + (pathData.charAt(index) - 48);
      index++;
    }
    // The fraction takes the same sign as the whole part: '-3.25' gives -3, then 25/100 is
    // subtracted for -3.25.
    float result = negative ? value * -1 : value;
    if (index < pathDataLength && pathData.charAt(index) == '.') {
      index++;
      int fraction = 0;
      // divisor is ten to the number of fraction digits, so '.05' gives 5/100.
      long divisor = 1L;
      while (index < pathDataLength && pathData.charAt(index) <= '9' && pathData.charAt(index) >= '0') {
        fraction = (fraction * 10) + (pathData.charAt(index) - 48);
        divisor *= 10L;
        index++;
      }
      if (negative) {
        result -= (float) fraction / divisor;
      } else {
        result += (float) fraction / divisor;
      }
    }
    // An exponent scales by a power of ten: '1.5e2' gives 150 and '1.5e-2' gives 0.015.
    if (index < pathDataLength && (pathData.charAt(index) == 'e' || pathData.charAt(index) == 'E')) {
      index++;
      int exponent = 0;
      boolean negativeExponent = index < pathDataLength && pathData.charAt(index) == '-';
      // skip the exponent's sign, if there is one
      if (index < pathDataLength && (pathData.charAt(index) == '-' || pathData.charAt(index) == '+')) {
        index++;
      }
      while (index < pathDataLength && pathData.charAt(index) <= '9' && pathData.charAt(index) >= '0') {
        exponent = (exponent * 10) + (pathData.charAt(index) - 48);
        index++;
      }
      if (negativeExponent) {
        result /= (float) Math.pow(10.0d, (double) exponent);
      } else {
        result *= (float) Math.pow(10.0d, (double) exponent);
      }
    }
    // The cursor is left on the first character after the number, where the next number or command
    // scan resumes.
    this.parseIndex = index;
    return result;
  }

  public void parsePathData(String pathData) {
    int pathDataLength;
    // Each parse starts from an empty buffer; a null text leaves it empty.
    reset();
    this.parseIndex = 0;
    if (pathData != null) {
      pathDataLength = pathData.length();
      while (true) {
        int i = this.parseIndex;
        if (i >= pathDataLength) {
          break;
        }
        // Spaces and commas between commands are skipped here; parseNumber does its own skipping
        // before each number.
        while (this.parseIndex < pathDataLength && (pathData.charAt(this.parseIndex) == ' ' || pathData.charAt(this.parseIndex) == ',')) {
          this.parseIndex++;
        }
        i = this.parseIndex;
        if (i >= pathDataLength) {
          return;
        }
        // The command character is consumed before dispatch, so characters other than M, L, Q, C,
        // Z and z are passed over one at a time and ignored.
        this.parseIndex++;
        char charAt = pathData.charAt(i);
        if (charAt != 'C') {
          if (charAt != 'Q') {
            if (charAt == 'Z' || charAt == 'z') {
              closePath();
            } else if (charAt == 'L') {
              // Java evaluates arguments left to right, so the first parseNumber call gives x and
              // the second y.
              lineTo(parseNumber(pathData), parseNumber(pathData));
            } else if (charAt == 'M') {
              moveTo(parseNumber(pathData), parseNumber(pathData));
            }
          } else {
            // Q goes through quadTo and is stored as a cubic, so toString writes it back as C with
            // six numbers.
            quadTo(parseNumber(pathData), parseNumber(pathData), parseNumber(pathData), parseNumber(pathData));
          }
        } else {
          cubicTo(parseNumber(pathData), parseNumber(pathData), parseNumber(pathData), parseNumber(pathData), parseNumber(pathData), parseNumber(pathData));
        }
      }
    }
  }

  /**
   * Uses the one control point for both cubic control points and records a 'C' with six floats.
   */
  public void quadTo(float px1, float py1, float px2, float py2) {
    cubicTo(px1, py1, px1, py1, px2, py2);
  }

  /**
   * Asks for room for one verb plus n floats.
   */
  void reserve(int n) {
    ensureCapacity(1, n);
  }

  /*
   * Grows the verb and point arrays so that the given counts fit.
   */
  void ensureCapacity(int verbCount, int pointCount) {
    float[] tempPoints1;
    char[] tempVerbs;
    // The >= test grows one step early: with 2 verb slots and 1 used, adding 1 gives 2 >= 2, so a
    // new array of 1 + 1 + 2 = 4 slots is made.
    if (this.verbsUsed + verbCount >= this.verbs.length) {
      tempVerbs = new char[(this.verbsUsed + verbCount + this.verbCapacity)];
      for (int i = 0; i < this.verbsUsed; i++) {
        tempVerbs[i] = this.verbs[i];
      }
      this.verbs = tempVerbs;
    }
    if (this.pointsUsed + pointCount >= this.points.length) {
      // With 398 floats used, 6 requested and pointCapacity 200, 404 >= 400 triggers a new array
      // of 398 + 6 + 400 = 804 floats.
      tempPoints1 = new float[(this.pointsUsed + pointCount + (this.pointCapacity * 2))];
      for (int i2 = 0; i2 < this.pointsUsed; i2++) {
        tempPoints1[i2] = this.points[i2];
      }
      this.points = tempPoints1;
    }
  }

  @Override
  public String toString() {
    int verbPointCount;
    StringBuilder stringBuilder = new StringBuilder(this.verbsUsed + (this.pointsUsed * 9));
    int number = 0;
    for (int i = 0; i < this.verbsUsed; i++) {
      switch (this.verbs[i]) {
        case 'C':
          verbPointCount = 6;
          break;
        case 'L':
          verbPointCount = 2;
          break;
        case 'M':
          verbPointCount = 2;
          break;
        case 'Q':
          verbPointCount = 4;
          break;
        case 'Z':
          verbPointCount = 0;
          break;
        default:
          return null;
      }
      stringBuilder.append(this.verbs[i]);
      for (int j = 0; j < verbPointCount; j++) {
        stringBuilder.append(' ').append(this.points[number]);
        number++;
      }
      stringBuilder.append(' ');
    }
    return stringBuilder.toString();
  }

  /**
   * Keeps the arrays and their capacity; only the counters, path, bounds, cursor and flag are
   * cleared.
   */
  public void reset() {
    this.pointsUsed = 0;
    this.verbsUsed = 0;
    this.path.reset();
    this.parseIndex = 0;
    this.bounds.setEmpty();
    this.dirty = false;
  }

  /**
   * Path, bounds and stored points are mapped by the same matrix; mapRect makes the bounds the
   * axis-aligned box around the mapped rectangle, so a rotation can make them larger than the
   * points need.
   */
  public void transform(Matrix matrix) {
    this.path.transform(matrix);
    matrix.mapRect(this.bounds);
    float[] tempPoints = new float[this.points.length];
    // pointsUsed/2 pairs are mapped into a new array of the same length, whose unused tail stays
    // zero.
    matrix.mapPoints(tempPoints, 0, this.points, 0, this.pointsUsed / 2);
    this.points = tempPoints;
  }
}
