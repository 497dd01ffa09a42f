/*
 * Holds one ink stroke as an ordered list of segments (moves, lines, quadratic curves with an
 * explicit control point, and curves whose control is mirrored from the previous one) and derives
 * drawing paths, bounds, positions, rectangle tests and handle hit tests from it. The geometric
 * walks replay the list front to back, carrying the previous end point and control point, because
 * a mirrored curve cannot be resolved on its own; bounds and rectangle tests keep that walk state
 * in shared fields that are reset before each pass. Shape requests rebuild the list as polylines,
 * ten-arc circles, ellipses or arrows and record handle points in shapePoints for hitTestSegment.
 * Traces are read from XML either as a Base64 binary pathData attribute or as element text parsed
 * by the nested PathParser under a packed cmdsPattern header, and writeXml emits that header with
 * point text in hundredths.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

import app.graphics.FloatArrayCodec;
import app.xml.NestedContentHandler;
import app.xml.SaxHelper;
import logging2.TagLogger;

public class InkTrace extends Stroke {

    /**
     * Static, so one setting governs every trace: addArrow builds the fancy arrow for 2, the
     * outline arrow for 1 and the plain arrow for any other value.
     */
    public static int shapeStyle;
    /**
     * Ordered segments; a mirrored curve depends on the segment before it, so order is meaningful
     * and every walk runs front to back.
     */
    protected List<Segment> commands;
    /**
     * Outline computed by setStyle; clearSegments discards it.
     */
    protected float[] sampledPoints;
    /**
     * Handle coordinates as x,y pairs written by transform and read by hitTestSegment; their
     * layout depends on strokeType, for example a center followed by a rim point for circles.
     */
    protected float[] shapePoints;
    protected Path cachedPath;
    /**
     * Mean segment width from the last getPath build; scale and transformedCopy adjust it along
     * with the other widths.
     */
    protected float avgWidth;
    protected float width;
    protected int color;
    protected int fillColor;
    /**
     * Set by transform and by the XML reader; hitTestSegment branches on it, and value 11 changes
     * how the color's alpha is read and written.
     */
    protected int strokeType;
    protected boolean selected;
    protected boolean closed;
    /**
     * Union of every end point and control point; addSegment extends it incrementally and
     * getBounds rebuilds it when it reports itself unset.
     */
    PURectF boundingRect;
    /**
     * Scratch rectangle reused by intersectsRect so rectangle tests allocate nothing per segment.
     */
    private PURectF tmpRect;
    /**
     * Walk state shared by updateBounds and segmentIntersects: the most recent control point and
     * end point. Each walk resets both before starting, and the two walks must not be interleaved
     * because they would read each other's state.
     */
    private PUPointF prevControl;
    private PUPointF lastPoint;
    /**
     * One reused point that receives every mirrored control; after a mirrored curve prevControl
     * refers to this object, and the next mirror overwrites it in place.
     */
    private PUPointF reflectPoint;

    /**
     * Starts an empty trace with the given nominal width and color; segments arrive later through
     * addSegment.
     */
    protected InkTrace(final float width, final int color) {
        this.commands = new ArrayList<Segment>();
        this.sampledPoints = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.avgWidth = 0.0f;
        this.width = 0.0f;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.selected = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tmpRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.reflectPoint = new PUPointF();
        this.width = width;
        this.color = color;
    }

    /**
     * Full copy including segments, delegating to the two-argument form.
     */
    protected InkTrace(final Stroke stroke) {
        this(stroke, false);
    }

    /**
     * Copies style fields and shapePoints from stroke, which must be an InkTrace because it is
     * cast without a check. Segments are copied one by one through the Segment copy constructor
     * unless emptySegments is true, the form transformedCopy uses before adding transformed
     * segments itself. The outline, cached path and mean width are not carried over.
     */
    protected InkTrace(final Stroke stroke, final boolean emptySegments) {
        this.commands = new ArrayList<Segment>();
        this.sampledPoints = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.avgWidth = 0.0f;
        this.width = 0.0f;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.selected = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tmpRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.reflectPoint = new PUPointF();
        final InkTrace ink = (InkTrace) stroke;
        this.selected = ink.selected;
        this.width = ink.width;
        this.color = ink.color;
        this.fillColor = ink.fillColor;
        this.closed = ink.closed;
        this.strokeType = ink.strokeType;
        if (ink.shapePoints != null) {
            this.shapePoints = Arrays.copyOf(ink.shapePoints, ink.shapePoints.length);
        }
        if (!emptySegments) {
            final List<Segment> segments = (List<Segment>) ink.commands;
            final Iterator<Segment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                this.commands.add(new Segment(iterator.next()));
            }
            // Fills boundingRect from the copied segments right away.
            this.getBounds();
        }
    }

    /**
     * Builds the trace from a SAX trace element; all attribute and segment reading happens in
     * parseAttributes.
     */
    public InkTrace(final XMLReader reader, final ContentHandler parentHandler, final String namespace, final String localName, final Attributes atts) throws SAXException {
        this.commands = new ArrayList<Segment>();
        this.sampledPoints = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.avgWidth = 0.0f;
        this.width = 0.0f;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.selected = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tmpRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.reflectPoint = new PUPointF();
        this.parseAttributes(reader, parentHandler, namespace, localName, atts);
    }

    /**
     * Extends boundingRect by one segment, carrying prevControl and lastPoint over from the
     * previous call, so segments must arrive in list order after a resetBounds. Control points are
     * included, so the box encloses each curve's control polygon rather than only the curve
     * itself.
     */
    private void updateBounds(final Segment segment) {
        final int op = segment.op;
        if (op == 3) {
            this.prevControl = segment.point2;
            this.boundingRect.union(this.prevControl.x, this.prevControl.y);
        }
        else if (op == 4) {
            // A mirrored curve needs an earlier control point; without one the bounds are emptied,
            // the walk state cleared and this segment is not added.
            if (this.prevControl == null) {
                this.resetBounds();
                return;
            }
            // The control is mirrored through the last end point: last (4,4) and previous control
            // (2,6) give (6,2).
            this.reflectPoint.set(this.lastPoint.x * 2.0f - this.prevControl.x, this.lastPoint.y * 2.0f - this.prevControl.y);
            this.prevControl = this.reflectPoint;
            this.boundingRect.union(this.reflectPoint.x, this.reflectPoint.y);
        }
        this.lastPoint = segment.point1;
        this.boundingRect.union(this.lastPoint.x, this.lastPoint.y);
        // A single point or a purely horizontal or vertical run has zero width or height; widening
        // right and bottom by 0.0001 gives the box a nonzero size so isEmpty no longer reports it
        // empty.
        if (this.boundingRect.isEmpty()) {
            this.boundingRect.right += 0.0001f;
            this.boundingRect.bottom += 0.0001f;
        }
    }

    /**
     * Arithmetic mean of all segment widths, or 0 with no segments; transform uses it so a rebuilt
     * shape stays as thick as the ink it replaces. Widths 2 and 4 give 3.
     */
    private float averageWidth() {
        int count = 0;
        float sum = 0.0f;
        for (final Segment segment : this.commands) {
            sum += segment.width;
            count++;
        }
        if (count < 1) {
            return 0.0f;
        }
        return sum / count;
    }

    /**
     * Scans x,y pairs from index n4 up to n5 and reports the first one, not the nearest, within n3
     * + 0.01 of (n, n2), writing its x, y and distance into array2[0..2]. Starting at an even
     * index keeps the pairs aligned; a bound of 7 still visits indices 6 and 7.
     */
    private static boolean findNearPoint(final float n, final float n2, final float n3, final float[] array, final int n4, final int n5, final float[] array2) {
        final int n6 = n4;
        final float v = n3 + 0.01f;
        for (int i = n6; i < n5; i += 2) {
            final float n7 = array[i];
            final float n8 = array[i + 1];
            final float v2 = (float)Math.hypot(n7 - n, n8 - n2);
            if (v2 < v) {
                array2[0] = n7;
                array2[1] = n8;
                array2[2] = v2;
                return true;
            }
        }
        return false;
    }

    /**
     * Same search over the midpoints of consecutive pairs; when b is true the edge from the last
     * pair back to the first is also tried, treating the points as a closed polygon. Points (0,0)
     * and (10,0) with a touch at (5,1) and tolerance 2 return (5,0) at distance 1.
     */
    private static boolean findNearMidpoint(final float n, final float n2, final float n3, final float[] array, final int n4, final int n5, final float[] array2, final boolean b) {
        final int n6 = n4;
        float n7 = array[n6];
        final int n8 = n4 + 1;
        float n9 = array[n8];
        final float v = n3 + 0.01f;
        float a = n7;
        for (int i = n4 + 2; i < n5; i += 2) {
            final float n11 = array[i];
            final float n12 = array[i + 1];
            final float hypot = (float)Math.hypot((a + n11) / 2.0f - n, (n9 + n12) / 2.0f - n2);
            if (hypot < v) {
                array2[0] = (a + n11) / 2.0f;
                array2[1] = (n9 + n12) / 2.0f;
                array2[2] = hypot;
                return true;
            }
            a = n11;
            n9 = n12;
        }
        if (b) {
            final float v2 = (float)Math.hypot((array[n6] + a) / 2.0f - n, (array[n8] + n9) / 2.0f - n2);
            if (v2 < v) {
                array2[0] = (array[n6] + a) / 2.0f;
                array2[1] = (array[n8] + n9) / 2.0f;
                array2[2] = v2;
                return true;
            }
        }
        return false;
    }

    /**
     * Tests one segment against a rectangle, continuing the walk state left by the previous
     * segment. A curve is replaced by two chords meeting at its halfway point (start + 2·control +
     * end)/4, and each chord is tested with the segment width as margin; a move tests nothing and
     * only advances lastPoint.
     */
    private boolean segmentIntersects(final Segment segment, final PURectF purectF) {
        final PUPointF point1 = segment.point1;
        switch (segment.op) {
            case 2: {
                if (this.intersectsRect(this.lastPoint.x, this.lastPoint.y, point1.x, point1.y, segment.width, purectF)) {
                    return true;
                }
                break;
            }
            case 3: {
                this.prevControl = segment.point2;
                // Example: start (0,0), control (2,4) and end (4,0) put the halfway point at
                // (2,2).
                final float n = 2.0f * this.prevControl.x + this.lastPoint.x + point1.x;
                final float n2 = (2.0f * this.prevControl.y + this.lastPoint.y + point1.y) / 4.0f;
                final float n3 = n / 4.0f;
                if (this.intersectsRect(this.lastPoint.x, this.lastPoint.y, n3, n2, segment.width, purectF) || this.intersectsRect(point1.x, point1.y, n3, n2, segment.width, purectF)) {
                    return true;
                }
                break;
            }
            case 4: {
                // As in updateBounds, the control is mirrored through the last end point before
                // the same two-chord test.
                this.reflectPoint.set(2.0f * this.lastPoint.x - this.prevControl.x, 2.0f * this.lastPoint.y - this.prevControl.y);
                this.prevControl = this.reflectPoint;
                final float n4 = 2.0f * this.prevControl.x + this.lastPoint.x + point1.x;
                final float n5 = (2.0f * this.prevControl.y + this.lastPoint.y + point1.y) / 4.0f;
                final float n6 = n4 / 4.0f;
                if (this.intersectsRect(this.lastPoint.x, this.lastPoint.y, n6, n5, segment.width, purectF) || this.intersectsRect(point1.x, point1.y, n6, n5, segment.width, purectF)) {
                    return true;
                }
                break;
            }
        }
        // Reached only when nothing matched, so the walk continues from this end point.
        this.lastPoint = segment.point1;
        return false;
    }

    /**
     * Replaces the segments with a closed outline arrow laid out along +x from the origin: a shaft
     * of half-thickness n8 widening into a head whose base sits at n10 and tip at the full length,
     * then rotated and moved into place. For length 100 and width 1, n8 is about 2.67, the head is
     * 13 long with half-width 6.5, and its base is at x = 87.
     */
    private void addArrowTip(final float n, final float n2, final float n3, final float n4, final float n5) {
        final float n6 = n3 - n;
        final float n7 = n4 - n2;
        final float v = (float) Math.sqrt(n6 * n6 + n7 * n7) / 10.0f;
        final float n8 = n5 + v / 6.0f;
        final float n9 = n5 * 2.0f + v * 1.1f;
        final float n10 = (float) Math.sqrt(n6 * n6 + n7 * n7) - n9;
        final float n11 = n10 + n9 * 0.0f / 2.0f;
        // Head width is the larger of the head length and twice the shaft half-thickness, capped
        // at a third of the arrow length.
        final float min = Math.min(Math.max(n9, n8 * 2.0f), (float) Math.sqrt(n6 * n6 + n7 * n7) / 3.0f);
        this.clearSegments();
        // Eight x,y points trace the outline and return to the start, giving one move and seven
        // lines.
        final float[] array = new float[16];
        array[0] = 0.0f;
        array[1] = -n8;
        array[2] = n11;
        array[3] = -n8;
        array[4] = n10;
        array[5] = -min / 2.0f;
        array[6] = (float) Math.sqrt(n6 * n6 + n7 * n7);
        array[7] = 0.0f;
        array[8] = n10;
        array[9] = min / 2.0f;
        array[10] = n11;
        array[11] = n8;
        array[12] = 0.0f;
        array[13] = n8;
        array[14] = 0.0f;
        array[15] = -n8;
        float n12;
        // Rotation in degrees of the start-to-end direction; near-vertical directions skip the
        // division. atan covers only −90 to 90, so leftward directions add 180: a direction of
        // (−1, 1) gives −45 + 180 = 135.
        if (Math.abs(n6) < 0.01) {
            if (n7 >= 0.0f) {
                n12 = 90.0f;
            }
            else {
                n12 = 270.0f;
            }
        }
        else {
            n12 = (float)(Math.atan(n7 / n6) * 180.0 / 3.141592653589793);
            if (n6 < 0.0f) {
                n12 += 180.0f;
            }
        }
        // Rotating first turns the local +x axis onto the arrow direction, then translating moves
        // the local origin onto the start point.
        final Matrix matrix = new Matrix();
        matrix.postRotate(n12);
        matrix.postTranslate(n, n2);
        matrix.mapPoints(array);
        this.addSegment(Segment.createMoveXY(array[0], array[1], n5, 0L));
        for (int i = 2; i < 16; i += 2) {
            this.addSegment(Segment.createLineXY(array[i], array[i + 1], n5, 0L));
        }
    }

    /**
     * Replaces the segments with an arrow drawn from curves: an upper edge curving from the tail
     * to the head base, a triangular head ending at the full length on +x, a lower edge curving
     * back, and a tail cap closing at the start. Sizes scale with unit = length / 15, so a
     * 150-long arrow has unit 10 and a head 20 wide. Each curved stretch is given as four points
     * and split by smoothCurve into two quadratic pieces.
     */
    private void addFancyArrow(final float n, final float n2, final float n3, final float n4, final float n5) {
        final float n6 = n3 - n;
        final float n7 = n4 - n2;
        final float unit = (float) Math.sqrt(n6 * n6 + n7 * n7) / 15.0f;
        final float length = (float) Math.sqrt(n6 * n6 + n7 * n7);
        final float n8 = unit * 2.0f;
        final float n9 = length - 0.866f * n8;
        final float n11 = 0.268f * n8 / 2.0f + n9;
        final float n12 = unit / 2.0f;
        this.clearSegments();
        final float n13 = unit / 12.0f;
        final float n14 = -unit / 6.0f;
        final float n15 = (n12 - n13) * n14 / n11;
        final float n17 = -unit / 12.0f;
        final float[] array2 = new float[10];
        final float[] array = new float[34];
        array[0] = 0.0f;
        array[1] = n17;
        array2[0] = array[0];
        array2[1] = array[1];
        array2[2] = n9 / 2.0f;
        array2[3] = -unit / 4.0f;
        array2[4] = n9 * 3.0f / 4.0f;
        array2[5] = -unit / 3.0f;
        array2[6] = n11;
        array2[7] = -n12;
        // smoothCurve overwrites array2[2..9]; those eight values become the controls and ends of
        // the first two curves.
        smoothCurve(array2);
        for (int i = 2; i < 10; ++i) {
            array[i] = array2[i];
        }
        // Head base corners and tip; they are emitted as curves whose control equals their end,
        // which draw as straight lines.
        array[10] = n9;
        array[11] = -n8 / 2.0f;
        array[12] = length;
        array[13] = 0.0f;
        array[14] = n9;
        array[15] = n8 / 2.0f;
        array[16] = n11;
        array[17] = n12;
        // The lower edge starts where the head ends and runs back toward the tail.
        array2[0] = array[16];
        array2[1] = array[17];
        array2[2] = n9 * 3.0f / 4.0f;
        array2[3] = unit / 3.0f;
        array2[4] = n9 / 2.0f;
        array2[5] = unit / 4.0f;
        array2[6] = 0.0f;
        array2[7] = unit / 10.0f;
        smoothCurve(array2);
        for (int k = 2; k < 10; ++k) {
            array[k + 16] = array2[k];
        }
        // The tail cap starts at the lower edge's end and returns to the starting point
        // array[0..1].
        array2[0] = array[24];
        array2[1] = array[25];
        array2[2] = n14;
        array2[3] = n13 - n15;
        array2[4] = n14;
        array2[5] = n17 + n15;
        array2[6] = 0.0f;
        array2[7] = n17;
        smoothCurve(array2);
        for (int l = 2; l < 10; ++l) {
            array[l + 24] = array2[l];
        }
        float n16;
        if (Math.abs(n6) < 0.01) {
            if (n7 >= 0.0f) {
                n16 = 90.0f;
            }
            else {
                n16 = 270.0f;
            }
        }
        else {
            n16 = (float)(Math.atan(n7 / n6) * 180.0 / 3.141592653589793);
            if (n6 < 0.0f) {
                n16 += 180.0f;
            }
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(n16);
        matrix.postTranslate(n, n2);
        matrix.mapPoints(array);
        // Curve arguments are end point first, then control point, matching where smoothCurve left
        // them: array[4..5] ends the first piece and array[2..3] is its control.
        this.addSegment(Segment.createMoveXY(array[0], array[1], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[4], array[5], array[2], array[3], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[8], array[9], array[6], array[7], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[10], array[11], array[10], array[11], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[12], array[13], array[12], array[13], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[14], array[15], array[14], array[15], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[16], array[17], array[16], array[17], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[20], array[21], array[18], array[19], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[24], array[25], array[22], array[23], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[28], array[29], array[26], array[27], n5, 0L));
        this.addSegment(Segment.createCurveXY(array[32], array[33], array[30], array[31], n5, 0L));
    }

    /**
     * Replaces the segments with an open line arrow: a shaft from the start to the tip and two
     * barbs drawn out and back from the tip. For length 100 and width 1, n9 is 13 and the barbs
     * end at x ≈ 87.2 with y = ±3.25 before rotation.
     */
    private void addPlainArrow(final float n, final float n2, final float n3, final float n4, final float n5) {
        final float n6 = n3 - n;
        final float n7 = n4 - n2;
        final float v = (float) Math.sqrt(n6 * n6 + n7 * n7) / 10.0f;
        final float n8 = n5 + v / 6.0f;
        final float n9 = n5 * 2.0f + v * 1.1f;
        final float n10 = (float) Math.sqrt(n6 * n6 + n7 * n7) - n9 * 0.985f;
        final float v2 = n9 / 4.0f;
        Math.min(Math.max(n9, n8 * 2.0f), (float) Math.sqrt(n6 * n6 + n7 * n7) / 3.0f);
        this.clearSegments();
        // Local points: start, tip, and the two barb ends.
        final float[] array = { 0.0f, 0.0f, (float) Math.sqrt(n6 * n6 + n7 * n7), 0.0f, n10, -v2, n10, v2 };
        float n11;
        if (Math.abs(n6) < 0.01) {
            if (n7 >= 0.0f) {
                n11 = 90.0f;
            }
            else {
                n11 = 270.0f;
            }
        }
        else {
            n11 = (float)(Math.atan(n7 / n6) * 180.0 / 3.141592653589793);
            if (n6 < 0.0f) {
                n11 += 180.0f;
            }
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(n11);
        matrix.postTranslate(n, n2);
        matrix.mapPoints(array);
        // The path returns to the tip after each barb so all strokes stay connected to it.
        this.addSegment(Segment.createMoveXY(array[0], array[1], n5, 0L));
        this.addSegment(Segment.createLineXY(array[2], array[3], n5, 0L));
        this.addSegment(Segment.createLineXY(array[4], array[5], n5, 0L));
        this.addSegment(Segment.createLineXY(array[2], array[3], n5, 0L));
        this.addSegment(Segment.createLineXY(array[6], array[7], n5, 0L));
        this.addSegment(Segment.createLineXY(array[2], array[3], n5, 0L));
    }

    /**
     * Approximates a circle of radius n centered at the origin with n2 quadratic arcs. Even slots
     * hold on-curve points at angles 2i·π/n2 starting from (0, −n); odd slots hold controls at the
     * half angles pushed out to n / cos(π/n2), where the tangents at neighboring points meet. The
     * last pair repeats the first point to close the loop, so the array has 4·n2 + 2 floats: 42
     * for ten arcs.
     */
    private float[] makeCircle(final float n, final int n2) {
        final float[] array = new float[n2 * 4 + 2];
        final double n5 = 3.141592653589793 / n2;
        final double n3 = n / Math.cos(n5);
        for (int i = 0; i < n2; ++i) {
            array[i * 4] = (float)(n * Math.sin(i * 2 * n5));
            array[i * 4 + 1] = (float)(-n * Math.cos(i * 2 * n5));
            array[i * 4 + 2] = (float)(Math.sin((i * 2 + 1) * n5) * n3);
            array[i * 4 + 3] = (float)(-n3 * Math.cos((i * 2 + 1) * n5));
        }
        array[n2 * 4] = array[0];
        array[n2 * 4 + 1] = array[1];
        return array;
    }

    /**
     * Turns a makeCircle array into one move followed by one curve per group of four floats,
     * taking the control from the first pair and the end from the second. An array shorter than n
     * yields an empty list; with 42 floats the loop runs from 2 to 38 and produces ten curves.
     */
    private List<Segment> toCommands(final float[] array, final int n, final float n2) {
        final List<Segment> list = new ArrayList<Segment>();
        if (array.length >= n) {
            list.add(Segment.createMove(new PUPointF(array[0], array[1]), n2, 0L));
            for (int i = 2; i < n; i += 4) {
                list.add(Segment.createCurve(new PUPointF(array[i + 2], array[i + 3]), new PUPointF(array[i], array[i + 1]), n2, 0L));
            }
        }
        return list;
    }

    /**
     * For strokeType 11, sets the alpha byte to 0x7F and keeps the RGB bits; writeXml writes these
     * colors with full alpha, so 0xFF123456 reads back as 0x7F123456.
     */
    private void applyColorMask() {
        if (this.strokeType == 11) {
            this.color = 0x7F000000 | this.color & 0xFFFFFF;
        }
    }

    /**
     * Decodes little-endian binary path data made of blocks, each a 32-bit header packed as in
     * encodeCommands followed by the floats it calls for. A point is x, y, width; a curve is end
     * x, end y, control x, control y, width; a mirrored curve is x, y, width. Blocks repeat until
     * the buffer is consumed, and any exception, such as a buffer running out of floats, discards
     * everything decoded and returns an empty list.
     */
    private List<Segment> decodeCommandBytes(final byte[] array) {
        final List<Segment> list = new ArrayList<Segment>();
        final ByteBuffer order = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
        final int capacity = order.capacity();
        try {
            while (order.position() < capacity) {
                final int int1 = order.getInt();
                // The shifts are arithmetic, so the masks remove sign bits copied in when the top
                // bit is set. Header 0x6C000003 gives prefix 3, repeat type 3, no suffix and three
                // repeated curves.
                final int n = int1 >> 29 & 0x7;
                final int n2 = int1 >> 26 & 0x7;
                final int n3 = int1 >> 24 & 0x3;
                final int n4 = int1 & 0xFFFFFF;
                // Prefix codes: 1 is a move; 2 move, line, curve; 3 move, curve, curve; 4 move,
                // curve; 5 move, line; 0 adds nothing.
                switch (n) {
                    case 0:
                        break;
                    case 2:
                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createLineXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        break;
                    case 3:
                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        break;
                    case 4:
                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        break;
                    case 5:
                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        list.add(Segment.createLineXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        break;
                    case 1:
                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        break;
                }
                if (n4 > 0) {
                    // The count repeats one command kind: 1 moves, 2 lines, 3 curves, 4 mirrored
                    // curves, while 5 reads a one-byte op code before each command.
                    switch (n2) {
                        case 1:
                            for (int m = 0; m < n4; ++m) {
                                list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                            }
                            break;
                        case 3:
                            for (int i = 0; i < n4; ++i) {
                                list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                            }
                            break;
                        case 4:
                            for (int j = 0; j < n4; ++j) {
                                list.add(Segment.createReflectedCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                            }
                            break;
                        case 2:
                            for (int k = 0; k < n4; ++k) {
                                list.add(Segment.createLineXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                            }
                            break;
                        case 5:
                            for (int l = 0; l < n4; ++l) {
                                switch (order.get()) {
                                    case 4:
                                        list.add(Segment.createReflectedCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                                        break;
                                    case 3:
                                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                                        break;
                                    case 2:
                                        list.add(Segment.createLineXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                                        break;
                                    case 1:
                                        list.add(Segment.createMoveXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                                        break;
                                }
                            }
                            break;
                    }
                }
                // Suffix 1 appends one line and 2 one curve; any other value adds nothing and the
                // loop moves on to the next block.
                switch (n3) {
                    default: {
                        continue;
                    }
                    case 2: {
                        list.add(Segment.createCurveXY(order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        continue;
                    }
                    case 1: {
                        list.add(Segment.createLineXY(order.getFloat(), order.getFloat(), order.getFloat(), 0L));
                        continue;
                    }
                }
            }
        }
        catch (Exception e) {
            TagLogger.verbose("============= decodeCommandsFromBase64String(): exception while decoding");
            list.clear();
        }
        return list;
    }

    /**
     * Turns the pathData attribute text into bytes with the default Base64 flags and hands them to
     * decodeCommandBytes.
     */
    private List<Segment> decodeCommands(final String s) {
        return this.decodeCommandBytes(Base64.decode(s, 0));
    }

    /**
     * Tests the segment from (n, n2) to (n3, n4) against the rectangle grown by n5 on every side.
     * It rejects when both ends lie beyond the same side, accepts when either end is inside, and
     * otherwise intersects the line with the two edges across its longer axis. With rectangle
     * (0,0)-(10,10), margin 1 and segment (−5,5)-(15,5), neither end is inside, |dx| = 20 > |dy| =
     * 0, and the height at x = −1 is 5, within −1..11, so it returns true.
     */
    private boolean intersectsRect(final float n, final float n2, final float n3, final float n4, final float n5, final PURectF purectF) {
        this.tmpRect.set(purectF);
        // Negative insets enlarge the copy by n5 on each side.
        this.tmpRect.inset(-n5, -n5);
        if (n < this.tmpRect.left && n3 < this.tmpRect.left) {
            return false;
        }
        if (n > this.tmpRect.right && n3 > this.tmpRect.right) {
            return false;
        }
        if (n2 < this.tmpRect.top && n4 < this.tmpRect.top) {
            return false;
        }
        if (n2 > this.tmpRect.bottom && n4 > this.tmpRect.bottom) {
            return false;
        }
        if (this.tmpRect.contains(n, n2) || this.tmpRect.contains(n3, n4)) {
            return true;
        }
        final float v = n3 - n;
        final float v2 = n4 - n2;
        // Steep segments meet the top and bottom edges, dividing by dy, and shallow ones the left
        // and right edges, dividing by dx, so the divisor is the larger component. If both ends
        // coincide outside the rectangle, the division gives NaN, every comparison fails and the
        // result is false.
        if (Math.abs(v) < Math.abs(v2)) {
            final float n6 = (this.tmpRect.top - n2) * (v / v2) + n;
            if (n6 >= this.tmpRect.left && n6 <= this.tmpRect.right) {
                return true;
            }
            final float n7 = (this.tmpRect.bottom - n2) * (v / v2) + n;
            return n7 >= this.tmpRect.left && n7 <= this.tmpRect.right;
        }
        else {
            final float n8 = (this.tmpRect.left - n) * (v2 / v) + n2;
            if (n8 >= this.tmpRect.top && n8 <= this.tmpRect.bottom) {
                return true;
            }
            final float n9 = (this.tmpRect.right - n) * (v2 / v) + n2;
            return n9 >= this.tmpRect.top && n9 <= this.tmpRect.bottom;
        }
    }

    // Replaces the cubic curve given by array[0..7] with two quadratic curves stored in array[2..9].
    private boolean smoothCurve(final float[] array) {
        // Needs ten slots because the second half's end point moves to array[8..9].
        if (array.length < 10) {
            return false;
        }
        final double v = (array[0] - 3.0f * array[2] + 3.0f * array[4] - array[6]) / 16.0f;
        final double n2 = (array[1] - 3.0f * array[3] + 3.0f * array[5] - array[7]) / 16.0f;
        final double n4 = (array[0] * 3.0f + 9.0f * array[2] - 3.0f * array[4] - array[6]) / 16.0f;
        final float n5 = (array[1] * 3.0f + 9.0f * array[3] - 3.0f * array[5] - array[7]) / 16.0f;
        final float n7 = (-array[0] * 3.0f + 3.0f * array[2] + 3.0f * array[4] + 5.0f * array[6]) / 16.0f;
        final double n8 = (-array[1] * 3.0f + 3.0f * array[3] + 3.0f * array[5] + 5.0f * array[7]) / 16.0f;
        // The shared point array[4..5] is the cubic's value at t = 0.5, using the weights 1/8,
        // 3/8, 3/8, 1/8; along x with ends 0 and 8 and controls 0 and 8 it is 4.
        array[4] = (float)(array[0] * 0.125 + array[2] * 0.375 + array[4] * 0.375 + array[6] * 0.125);
        array[5] = (float)(array[1] * 0.125 + array[3] * 0.375 + array[5] * 0.375 + array[7] * 0.125);
        // The end point moves to the last slot before slots 6..7 are overwritten with the second
        // control.
        array[8] = array[6];
        array[9] = array[7];
        array[2] = (float)(v * 0.5 + n4 - array[4] * 0.5 / -0.5 / 2.0);
        array[3] = (float)(n2 * 0.5 + n5 - array[5] * 0.5 / -0.5 / 2.0);
        array[6] = (float)(v * 1.5 + n7 - array[4] * -0.5 / 0.5 / 2.0);
        array[7] = (float)(n2 * 1.5 + n8 - array[5] * -0.5 / 0.5 / 2.0);
        return true;
    }

    /**
     * Returns the shared op of commands n up to n2, or 0 when the range is empty, mixed, or of a
     * kind other than 1 to 4. When b is true, curves count as mirrored curves, and a uniform
     * result of 4 rewrites the op of every command in the range to 4, so from then on drawing,
     * bounds and positions derive those controls by mirroring instead of reading point2. Every
     * branch of the switch returns, so the outer loop runs once.
     */
    private int uniformCommandType(final int n, final int n2, final boolean b) {
        if (n >= n2) {
            return 0;
        }
        final int op = this.commands.get(n).op;
        int n3;
        if (op == 3 && b) {
            n3 = 4;
        }
        else {
            n3 = op;
        }
        int n4 = n + 1;
        while (true) {
            while (n4 < n2) {
                int op2 = this.commands.get(n4).op;
                if (op2 == 3 && b) {
                    op2 = 4;
                }
                if (op2 != n3) {
                    return 0;
                }
                ++n4;
            }
            switch (n3) {
                default: {
                    return 0;
                }
                case 1:
                case 2: {
                    return n3;
                }
                case 4: {
                    for (int i = n; i < n2; ++i) {
                        this.commands.get(i).op = 4;
                    }
                    return 4;
                }
                case 3: {
                    return 3;
                }
            }
        }
    }

    /**
     * Scales only widths: the nominal width, the mean width and each segment's width; coordinates
     * stay where they are.
     */
    @Override
    public void scale(final float n) {
        this.avgWidth *= n;
        this.width *= n;
        final Iterator<Segment> iterator = this.commands.iterator();
        while (iterator.hasNext()) {
            iterator.next().width *= n;
        }
    }

    /**
     * Rebuilds path from the segments, skipping drawing for the first n segments while still
     * tracking the end and control points they set, so later mirrored curves resolve correctly.
     * Right after the n-th segment it moves the pen to that segment's end so drawing resumes
     * there; n = 2 skips segments 0 and 1 and starts at the end of segment 1. Returns the running
     * mean of all segment widths.
     */
    public float buildPath(int n, final Path path) {
        path.reset();
        final PUPointF reflected = new PUPointF();
        float n2 = 0.0f;
        int n3 = 0;
        PUPointF prevControl = null;
        PUPointF lastPoint = null;
        for (final Segment segment : this.commands) {
            final PUPointF point1 = segment.point1;
            switch (segment.op) {
                case 4: {
                    // The mirrored control is the previous control reflected through the previous
                    // end point.
                    reflected.set(2.0f * lastPoint.x - prevControl.x, 2.0f * lastPoint.y - prevControl.y);
                    if (n <= 0) {
                        path.quadTo(reflected.x, reflected.y, point1.x, point1.y);
                    }
                    prevControl = reflected;
                    break;
                }
                case 3: {
                    prevControl = segment.point2;
                    if (n <= 0) {
                        path.quadTo(prevControl.x, prevControl.y, point1.x, point1.y);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (n <= 0) {
                        path.lineTo(point1.x, point1.y);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (n <= 0) {
                        // The path starts 0.01 left of the stored point, so a move followed by a
                        // line back to the same point still draws a segment of nonzero length.
                        path.moveTo(point1.x - 0.01f, point1.y);
                        break;
                    }
                    break;
                }
            }
            // Incremental mean: widths 2 then 4 give a mean of 2, then (2·1 + 4) / 2 = 3.
            final float n4 = n2 * n3 + segment.width;
            ++n3;
            n2 = n4 / n3;
            // n counts down once per segment and reaches exactly 0 only when it started positive,
            // so n ≤ 0 draws everything and never adds the extra move.
            --n;
            lastPoint = segment.point1;
            if (n == 0) {
                path.moveTo(lastPoint.x, lastPoint.y);
            }
        }
        return n2;
    }

    @Override
    public float[] computeOutline(final BezierStroker bezierStroker, final float strokeWidth, final int startIndex, final boolean connectLastToFirst, final boolean b) {
        bezierStroker.setWidth(strokeWidth);
        return bezierStroker.strokeToPoints(this.commands, startIndex, connectLastToFirst, b);
    }

    // Packs the command layout: prefix type in bits 29-31, repeated type in bits 26-28,
    // suffix type in bits 24-25 and the repeat count in bits 0-23.
    int encodeCommands(final boolean b) {
        // The last command becomes the suffix: 1 when it is a line, otherwise 2. Lists shorter
        // than two or not starting with a move cannot be described and yield 0.
        int size = this.commands.size();
        int prefixLength = 2;
        int prefix = 0;
        if (size < 2 || !this.commands.get(0).isMove()) {
            return 0;
        }
        int suffix = this.commands.get(size - 1).isLine() ? 1 : 2;
        int prefixType = 3;
        // Prefix choice from the first commands: a move alone (type 1, length 1) for two commands;
        // move, line, curve (2) or move, line (5); move, curve, curve (3) or move, curve (4).
        // Three-command prefixes need more than three commands so one is left for the suffix.
        if (size == 2) {
            prefixLength = 1;
            prefixType = 1;
        }
        else if (this.commands.get(1).isLine()) {
            if (size > 3 && this.commands.get(2).isCurve()) {
                prefixLength = 3;
                prefixType = 2;
            }
            else {
                prefixType = 5;
            }
        }
        else {
            if (!this.commands.get(1).isCurve()) {
                TagLogger.verbose("============= encodeCommandsBase64String(): nonstandard prefix");
                return 0;
            }
            if (size > 3 && this.commands.get(2).isCurve()) {
                prefixLength = 3;
            }
            else {
                prefixType = 4;
            }
        }
        // Commands between prefix and suffix; a move, four curves and a line give prefix 3 of
        // length 3 and a repeat count of 6 − 3 − 1 = 2.
        final int repeatCount = size - prefixLength - 1;
        if (repeatCount < 0) {
            TagLogger.verbose("============= encodeCommandsBase64String(): repeatCounter<0 !!!");
            return 0;
        }
        // The count must fit in the 24 low bits, at most 16777215.
        if (repeatCount > 16777215) {
            TagLogger.verbose("============= encodeCommandsBase64String(): repeatCounter is too big: " + repeatCount);
            return 0;
        }
        int repeatType;
        if (repeatCount > 0) {
            repeatType = this.uniformCommandType(prefixLength, size - 1, b);
            if (repeatType == 0) {
                // mixed commands: the whole list is repeated without prefix and suffix
                repeatType = 5;
                suffix = 0;
            }
            else {
                // Uniform middle: the count field holds the repeat count. The example above with b
                // true becomes repeat type 4, prefix 3, suffix 1, count 2, that is 0x71000002.
                prefix = prefixType;
                size = repeatCount;
            }
        }
        else {
            // No middle commands: prefix and suffix alone, with repeat type 0 and count 0.
            prefix = prefixType;
            size = repeatCount;
            repeatType = 0;
        }
        return repeatType << 26 | (size & 0xFFFFFF | prefix << 29) | suffix << 24;
    }

    @Override
    public float[] getPositions() {
        int n = 0;
        final Iterator<Segment> iterator = this.commands.iterator();
        while (iterator.hasNext()) {
            final int op = iterator.next().op;
            if (op == 1 || op == 2) {
                n += 2;
            }
            else {
                if (op != 3 && op != 4) {
                    continue;
                }
                n += 4;
            }
        }
        final float[] array = new float[n];
        int index = 0;
        PUPointF prevControl = null;
        PUPointF lastPoint = null;
        for (final Segment segment : this.commands) {
            final PUPointF point1 = segment.point1;
            Label_0276: {
                switch (segment.op) {
                    default: {
                        break Label_0276;
                    }
                    case 3: {
                        prevControl = segment.point2;
                        final int index2 = index + 1;
                        array[index] = (2.0f * prevControl.x + lastPoint.x + point1.x) / 4.0f;
                        final int index3 = index2 + 1;
                        array[index2] = (2.0f * prevControl.y + lastPoint.y + point1.y) / 4.0f;
                        final int index4 = index3 + 1;
                        array[index3] = point1.x;
                        array[index4] = point1.y;
                        index = index4 + 1;
                        break Label_0276;
                    }
                    case 4: {
                        this.reflectPoint.set(2.0f * lastPoint.x - prevControl.x, 2.0f * lastPoint.y - prevControl.y);
                        prevControl = this.reflectPoint;
                        final int index5 = index + 1;
                        array[index] = (2.0f * prevControl.x + lastPoint.x + point1.x) / 4.0f;
                        final int index6 = index5 + 1;
                        array[index5] = (2.0f * prevControl.y + lastPoint.y + point1.y) / 4.0f;
                        final int index7 = index6 + 1;
                        array[index6] = point1.x;
                        array[index7] = point1.y;
                        index = index7 + 1;
                        break Label_0276;
                    }
                    case 1:
                    case 2: {
                        final int index8 = index + 1;
                        array[index] = point1.x;
                        array[index8] = point1.y;
                        index = index8 + 1;
                        break;
                    }
                }
            }
            lastPoint = segment.point1;
        }
        return array;
    }

    @Override
    public int getSegmentCount() {
        return this.color;
    }

    @Override
    public float[] getPointArray() {
        return this.sampledPoints;
    }

    @Override
    public int getFlags() {
        return this.fillColor;
    }

    @Override
    public Path getPath() {
        // Builds and caches the full path on first use and records its mean width in avgWidth. An
        // empty result is not cached, so the method then returns null and rebuilds on every later
        // call until segments exist.
        if (this.cachedPath == null) {
            final Path path = new Path();
            this.avgWidth = this.buildPath(0, path);
            if (!path.isEmpty()) {
                this.cachedPath = path;
            }
        }
        return this.cachedPath;
    }

    @Override
    public List<Segment> getSegments() {
        return this.commands;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    public int getStrokeType() {
        return this.strokeType;
    }

    @Override
    public boolean isClosed() {
        return this.sampledPoints != null;
    }

    @Override
    public boolean isEraser() {
        return this.commands.isEmpty();
    }

    @Override
    public boolean isFilled() {
        return this.selected;
    }

    @Override
    public void setColor(final int color) {
        this.color = color;
    }

    public void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setStyle(final BezierStroker bezierStroker, final float strokeWidth) {
        bezierStroker.setWidth(strokeWidth);
        // Stores the stroker's outline of the whole trace, starting at segment 0 without joining
        // the end back to the start.
        this.sampledPoints = this.computeOutline(bezierStroker, strokeWidth, 0, false, true);
    }

    @Override
    public void setWidth(final float width) {
        this.width = width;
    }

    @Override
    public InkElement transformedCopy(final Matrix matrix, final float[] array) {
        final InkTrace copy = new InkTrace(this, true);
        for (final Segment segment : this.commands) {
            copy.addSegment(segment.transform(matrix, array));
        }
        copy.width = matrix.mapRadius(copy.width);
        copy.avgWidth = matrix.mapRadius(copy.avgWidth);
        if (copy.shapePoints != null) {
            matrix.mapPoints(copy.shapePoints);
        }
        return copy;
    }

    @Override
    public boolean transform(final int[] array, final Matrix matrix) {
        if (array == null || array.length < 2) {
            return false;
        }
        // Taken before clearSegments, so the new segments keep the mean width of the ink being
        // replaced.
        final float averageWidth = this.averageWidth();
        final int n = array[0];
        float radius = 0.0f;
        Label_1359: {
            switch (n) {
                case 1:
                case 2:
                case 6: {
                    this.clearSegments();
                    // array[1] must be even and no larger than array.length − 2, or indexing
                    // fails.
                    final float[] array2 = new float[array[1]];
                    for (int i = 0; i < array2.length; ++i) {
                        array2[i] = array[i + 2];
                    }
                    matrix.mapPoints(array2);
                    this.addSegment(Segment.createMoveXY(array2[0], array2[1], averageWidth, 0L));
                    // Kinds 1 and 2 leave the last point out of shapePoints and get a fill of the
                    // color's RGB with alpha 0; kind 6 keeps every point and no fill. For kind 1
                    // with points (0,0), (10,0), (10,10), (0,0), the trace draws all four while
                    // shapePoints holds the first three.
                    final int n2 = (array[0] != 6) ? 1 : 0;
                    final int n3 = (n2 != 0) ? (array2.length - 2) : array2.length;
                    this.shapePoints = new float[n3];
                    this.shapePoints[0] = array2[0];
                    this.shapePoints[1] = array2[1];
                    int n4 = 2;
                    for (int j = 2; j < array2.length; j += 2) {
                        this.addSegment(Segment.createLineXY(array2[j], array2[j + 1], averageWidth, 0L));
                        if (n4 < this.shapePoints.length) {
                            this.shapePoints[n4++] = array2[j];
                            this.shapePoints[n4++] = array2[j + 1];
                        }
                    }
                    if (n2 != 0) {
                        this.setFillColor(this.color & 0xFFFFFF);
                    }
                    // strokeType becomes 3 for kind 2, 2 for kind 1 and 5 for kind 6;
                    // hitTestSegment branches on these values.
                    if (array[0] == 2) {
                        this.strokeType = 3;
                    }
                    else if (array[0] == 1) {
                        this.strokeType = 2;
                    }
                    else {
                        this.strokeType = 5;
                    }
                    break;
                }
                case 3: {
                    // Circle: center array[2..3] and radius array[4] mapped by mapRadius.
                    // shapePoints holds the center and the point one radius below it (larger y),
                    // which hitTestSegment reads back to recover the radius.
                    if (array[1] == 3) {
                        final float[] array3 = { array[2], array[3] };
                        matrix.mapPoints(array3);
                        final float x = array3[0];
                        final float y = array3[1];
                        radius = matrix.mapRadius((float)array[4]);
                        this.clearSegments();
                        this.shapePoints = new float[] { 0.0f, 0.0f, 0.0f, radius };
                        final float[] circle = this.makeCircle(radius, 10);
                        final Matrix matrix2 = new Matrix();
                        matrix2.postTranslate(x, y);
                        matrix2.mapPoints(circle);
                        matrix2.mapPoints(this.shapePoints);
                        final List<Segment> commands = this.toCommands(circle, circle.length, averageWidth);
                        for (int k = 0; k < commands.size(); ++k) {
                            this.addSegment(commands.get(k));
                        }
                        this.setFillColor(this.color & 0xFFFFFF);
                        this.strokeType = 6;
                        break Label_1359;
                    }
                    // Ellipse: radius array[4] along x and array[5] along y before rotation. The
                    // circle of radius array[5] is stretched in x by their ratio, rotated, and
                    // moved to the center; the same matrix carries shapePoints, the center plus
                    // four axis ends, to where hitTestSegment expects them.
                    if (array[1] == 6) {
                        final float[] array4 = { array[2], array[3] };
                        matrix.mapPoints(array4);
                        final float x2 = array4[0];
                        final float y2 = array4[1];
                        final float radius2 = matrix.mapRadius((float)array[4]);
                        final float radius3 = matrix.mapRadius((float)array[5]);
                        this.clearSegments();
                        final float[] circle2 = this.makeCircle(radius3, 10);
                        this.shapePoints = new float[] { 0.0f, 0.0f, -radius3, 0.0f, 0.0f, -radius3, radius3, 0.0f, 0.0f, radius3 };
                        final Matrix matrix3 = new Matrix();
                        final float n6 = radius2 / radius3;
                        final float n7 = 1.0f;
                        final float n8 = n6;
                        matrix3.postScale(n8, n7);
                        // The turn is 90° minus the angle atan2(array[6], array[7]); array[6] = 0
                        // with array[7] = 1 gives an angle of 0 and a 90° turn.
                        matrix3.postRotate(90.0f - (float)(Math.atan2(array[6], array[7]) * 180.0 / 3.141592653589793));
                        matrix3.postTranslate(x2, y2);
                        matrix3.mapPoints(circle2);
                        matrix3.mapPoints(this.shapePoints);
                        final List<Segment> commands2 = this.toCommands(circle2, circle2.length, averageWidth);
                        for (int l = 0; l < commands2.size(); ++l) {
                            this.addSegment(commands2.get(l));
                        }
                        this.setFillColor(this.color & 0xFFFFFF);
                        this.strokeType = 7;
                        break Label_1359;
                    }
                    return false;
                }
                case 4: {
                    this.clearSegments();
                    // Arrow from (array[2], array[3]) to (array[4], array[5]) after mapping, in
                    // the style chosen by shapeStyle; the two mapped end points stay in
                    // shapePoints.
                    if (array[1] > 4) {
                        matrix.mapPoints(this.shapePoints = new float[] { array[2], array[3], array[4], array[5] });
                        this.addArrow(this.shapePoints[0], this.shapePoints[1], this.shapePoints[2], this.shapePoints[3], averageWidth);
                        this.setFillColor(this.color & 0xFFFFFF);
                        this.strokeType = 4;
                        break;
                    }
                    return false;
                }
                default: {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addSegment(final Segment segment) {
        this.commands.add(segment);
        this.updateBounds(segment);
    }

    @Override
    public void clearSegments() {
        this.commands.clear();
        this.resetBounds();
        this.sampledPoints = null;
        this.cachedPath = null;
    }

    @Override
    public boolean intersects(final PURectF purectF) {
        if (!RectF.intersects(purectF, this.getBounds())) {
            return false;
        }
        this.prevControl = null;
        this.lastPoint = null;
        final Iterator<Segment> iterator = this.commands.iterator();
        while (iterator.hasNext()) {
            if (this.segmentIntersects(iterator.next(), purectF)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hitTestSegment(final float n, final float n2, final float n3, final int n4, final float[] array) {
        if (this.shapePoints == null) {
            return 0;
        }
        final float v = n3 + 0.01f;
        switch (this.strokeType) {
            default: {
                return 0;
            }
            // Circle, with shapePoints holding the center and a rim point. With center (0,0),
            // radius 10 and tolerance 3, a touch at (0,12) is 2 from the compass point (0,10) and
            // returns 4; a touch at (7,7.5) misses the compass points but lies 10.26 from the
            // center, within 3 of the rim, so it returns the projection near (6.82, 7.31) at
            // distance 0.26.
            case 6: {
                if ((n4 & 0x1) != 0x0) {
                    final float n5 = this.shapePoints[0];
                    final float n6 = this.shapePoints[1];
                    final float v2 = (float)Math.hypot(n5 - n, n6 - n2);
                    if (v2 < v) {
                        array[0] = n5;
                        array[1] = n6;
                        array[2] = v2;
                        return 1;
                    }
                }
                if ((n4 & 0x4) != 0x0) {
                    final float n7 = this.shapePoints[0];
                    final float n8 = this.shapePoints[1];
                    final float n9 = (float)Math.hypot(this.shapePoints[2] - n7, this.shapePoints[3] - n8);
                    if (findNearPoint(n, n2, n3, new float[] { n7 - n9, n8, n7, n8 - n9, n7 + n9, n8, n7, n8 + n9 }, 0, 7, array)) {
                        return 4;
                    }
                    final float n10 = n - n7;
                    final float n11 = n2 - n8;
                    final float v3 = (float)Math.hypot(n10, n11);
                    if (Math.abs(v3 - n9) < n3) {
                        array[0] = n7 + n10 * n9 / v3;
                        array[1] = n8 + n11 * n9 / v3;
                        array[2] = Math.abs(v3 - n9);
                        return 4;
                    }
                    break;
                }
                break;
            }
            case 4:
            // strokeType 4 and 5: only the first two stored points are checked, as end points and
            // through the one midpoint between them.
            case 5: {
                if ((n4 & 0x2) != 0x0 && findNearPoint(n, n2, n3, this.shapePoints, 0, 4, array)) {
                    return 2;
                }
                if ((n4 & 0x4) != 0x0 && findNearMidpoint(n, n2, n3, this.shapePoints, 0, 4, array, false)) {
                    return 4;
                }
                break;
            }
            case 7: {
                // Ellipse: the center is tried first, and the four axis ends at indices 2 to 9
                // only when bit 0x4 is also set; both tests require bit 0x1.
                if ((n4 & 0x1) != 0x0) {
                    final float n12 = this.shapePoints[0];
                    final float n13 = this.shapePoints[1];
                    final float v4 = (float)Math.hypot(n12 - n, n13 - n2);
                    if (v4 < v) {
                        array[0] = n12;
                        array[1] = n13;
                        array[2] = v4;
                        return 1;
                    }
                    if ((n4 & 0x4) != 0x0 && findNearPoint(n, n2, n3, this.shapePoints, 2, 10, array)) {
                        return 4;
                    }
                }
                break;
            }
            // strokeType 3: vertices, then edge midpoints including the closing edge, then a
            // center taken halfway between the first and third stored points.
            case 3: {
                if ((n4 & 0x2) != 0x0 && findNearPoint(n, n2, n3, this.shapePoints, 0, this.shapePoints.length, array)) {
                    return 2;
                }
                if ((n4 & 0x4) != 0x0 && findNearMidpoint(n, n2, n3, this.shapePoints, 0, this.shapePoints.length, array, true)) {
                    return 4;
                }
                if ((n4 & 0x1) != 0x0) {
                    final float n14 = 0.5f * (this.shapePoints[0] + this.shapePoints[4]);
                    final float n15 = 0.5f * (this.shapePoints[1] + this.shapePoints[5]);
                    final float v5 = (float)Math.hypot(n14 - n, n15 - n2);
                    if (v5 < v) {
                        array[0] = n14;
                        array[1] = n15;
                        array[2] = v5;
                        return 1;
                    }
                    return 0;
                }
                return 0;
            }
            // strokeType 2: vertices, then edge midpoints with the closing edge included.
            case 2: {
                if ((n4 & 0x2) != 0x0 && findNearPoint(n, n2, n3, this.shapePoints, 0, this.shapePoints.length, array)) {
                    return 2;
                }
                if ((n4 & 0x4) != 0x0 && findNearMidpoint(n, n2, n3, this.shapePoints, 0, this.shapePoints.length, array, true)) {
                    return 4;
                }
                return 0;
            }
        }
        return 0;
    }

    @Override
    public synchronized PURectF getBounds() {
        if (this.boundingRect.isUnset()) {
            this.prevControl = null;
            this.lastPoint = null;
            final Iterator<Segment> iterator = this.commands.iterator();
            while (iterator.hasNext()) {
                this.updateBounds(iterator.next());
            }
        }
        return this.boundingRect;
    }

    /**
     * Empties the rectangle and clears the walk state so the next updateBounds starts a new union.
     */
    void resetBounds() {
        this.boundingRect.setEmpty();
        this.prevControl = null;
        this.lastPoint = null;
    }

    /**
     * Picks the arrow builder from the static shapeStyle; each builder clears the segments first
     * and takes start (n, n2), tip (n3, n4) and segment width n5.
     */
    protected void addArrow(final float n, final float n2, final float n3, final float n4, final float n5) {
        if (InkTrace.shapeStyle == 2) {
            this.addFancyArrow(n, n2, n3, n4, n5);
        }
        else if (InkTrace.shapeStyle == 1) {
            this.addArrowTip(n, n2, n3, n4, n5);
        }
        else {
            this.addPlainArrow(n, n2, n3, n4, n5);
        }
    }

    /**
     * Reads the style attributes from the ink namespace, then the segments from one of two
     * sources: a Base64 pathData attribute decoded at once or, when that is absent, the element's
     * text, gathered by a PathDataHandler built with the cmdsPattern attribute and appended to
     * commands when the element closes. shapePoints are decoded separately, and applyColorMask
     * runs last, once strokeType is known.
     */
    public void parseAttributes(final XMLReader xmlReader, final ContentHandler contentHandler, final String s, final String s2, final Attributes attributes) throws SAXException {
        this.color = SaxHelper.getIntAttribute(attributes, "http://inknote.example/2013/InkNote", "color");
        this.strokeType = SaxHelper.getIntAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "strokeType", 0);
        this.fillColor = SaxHelper.getIntAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "fillColor", 0);
        this.closed = SaxHelper.getBooleanAttribute(attributes, "http://inknote.example/2013/InkNote", "closed", false);
        this.width = SaxHelper.getFloatAttribute(attributes, "http://inknote.example/2013/InkNote", "fixWidth");
        // Cleared here because the text route appends to this same list.
        this.commands.clear();
        final String stringAttributeOrDefault = SaxHelper.getStringAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "pathData", null);
        if (stringAttributeOrDefault != null) {
            // The decoded list replaces commands outright; getBounds then fills boundingRect from
            // it.
            this.commands = this.decodeCommands(stringAttributeOrDefault);
            this.getBounds();
        }
        else {
            // The handler is not kept; its constructor receives the reader and parent handler, and
            // it writes into this trace's commands through the outer instance.
            new PathDataHandler(xmlReader, contentHandler, s, SaxHelper.getIntAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "cmdsPattern", 0));
        }
        final String stringAttributeOrDefault2 = SaxHelper.getStringAttributeOrDefault(attributes, "http://inknote.example/2013/InkNote", "shapePoints", null);
        if (stringAttributeOrDefault2 != null) {
            this.shapePoints = FloatArrayCodec.decode(stringAttributeOrDefault2);
        }
        this.applyColorMask();
    }

    @Override
    public void writeXml(final XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("", "trace");
        xmlSerializer.attribute("", "enink:strokeType", Integer.toString(this.strokeType));
        // Full alpha is written for strokeType 11; applyColorMask sets it back to 0x7F on reading.
        if (this.strokeType == 11) {
            xmlSerializer.attribute("", "enink:color", Integer.toString(this.color | 0xFF000000));
        }
        else {
            xmlSerializer.attribute("", "enink:color", Integer.toString(this.color));
        }
        xmlSerializer.attribute("", "enink:fixWidth", Float.toString(this.width));
        if (this.fillColor != 0) {
            xmlSerializer.attribute("", "enink:fillColor", Integer.toString(this.fillColor));
        }
        if (this.closed) {
            xmlSerializer.attribute("", "enink:closed", Boolean.toString(this.closed));
        }
        boolean b = true;
        // Arrows (strokeType 4) pass false, so their repeated curves keep their op; for other
        // types uniform curves become mirrored curves inside encodeCommands.
        final int encodeCommands = this.encodeCommands(this.strokeType != 4);
        if (encodeCommands != 0) {
            // Only repeat types 0, 2, 3 and 4 have a text form that PathParser accepts.
            switch (encodeCommands >> 26 & 0x7) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    xmlSerializer.attribute("", "enink:cmdsPattern", Integer.toString(encodeCommands));
                    break;
                }
                default: {
                    b = false;
                    break;
                }
            }
        }
        else {
            b = false;
        }
        if (this.shapePoints != null && this.shapePoints.length > 0) {
            final String encode = FloatArrayCodec.encode(this.shapePoints, 0, this.shapePoints.length);
            if (encode != null) {
                xmlSerializer.attribute("", "enink:shapePoints", encode);
            }
        }
        // Text holds integers in hundredths: x, y and width per segment, and before each curve its
        // halfway point (start + 2·control + end)/4 with the mean of the previous and current
        // widths. PathParser.readCubic recovers the control as 2·mid − (start + end)/2: start
        // (0,0), control (2,2) and end (4,0) write 200 100 before 400 0, and reading gives back
        // control (2,2).
        if (b) {
            final StringBuilder sb = new StringBuilder(this.commands.size() * 3 * 8 + 72);
            float n = 0.0f;
            PUPointF point1 = null;
            for (final Segment segment : this.commands) {
                if (segment.isCurve()) {
                    // The int cast truncates toward zero, so 1.239 becomes 123 and precision stops
                    // at hundredths.
                    sb.append((int)((point1.x + segment.point1.x + segment.point2.x * 2.0f) * 100.0f / 4.0f));
                    sb.append(' ');
                    sb.append((int)((point1.y + segment.point1.y + segment.point2.y * 2.0f) * 100.0f / 4.0f));
                    sb.append(' ');
                    sb.append((int)((segment.width + n) / 2.0f * 100.0f));
                    sb.append(' ');
                }
                point1 = segment.point1;
                sb.append((int)(point1.x * 100.0f));
                sb.append(' ');
                sb.append((int)(segment.point1.y * 100.0f));
                sb.append(' ');
                sb.append((int)(segment.width * 100.0f));
                sb.append(' ');
                n = segment.width;
            }
            xmlSerializer.text(sb.toString());
        }
        xmlSerializer.endTag("", "trace");
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        if (this.boundingRect != null) {
            sb.append(String.format(Locale.US, "<%s: ; boundingRect = {%f,%f,%f,%f}", this.getClass().getName(), this.boundingRect.left, this.boundingRect.top, this.boundingRect.right, this.boundingRect.bottom));
        }
        else {
            sb.append(String.format("<%s: ; boundingRect = null", this.getClass().getName()));
        }
        final Iterator<Segment> iterator = this.commands.iterator();
        while (iterator.hasNext()) {
            sb.append("\n");
            sb.append(iterator.next().toString());
        }
        return sb.toString();
    }

    /**
     * Collects the text of a trace element as SAX delivers it, then parses it into the outer
     * trace's commands when the trace element ends. Only a nested path element is accepted; any
     * other child throws.
     */
    class PathDataHandler extends NestedContentHandler
    {
        /**
         * Header packed as in encodeCommands; 0 means a move followed by lines.
         */
        int cmdsPattern;
        String text;

        public PathDataHandler(final XMLReader xmlReader, final ContentHandler contentHandler, final String s, final int cmdsPattern) {
            super(xmlReader, contentHandler, s);
            this.text = null;
            this.cmdsPattern = cmdsPattern;
        }

        @Override
        public void characters(final char[] array, final int n, final int n2) throws SAXException {
            // SAX may split one text node over several calls, so the pieces are concatenated.
            final String copyValueOf = String.copyValueOf(array, n, n2);
            if (this.text == null) {
                this.text = copyValueOf;
                return;
            }
            this.text += copyValueOf;
        }

        @Override
        public void endElement(final String s, final String anotherString, final String s2) throws SAXException {
            // Parsing waits for the trace end so every piece is present; super.endElement runs
            // either way.
            if ("trace".equals(anotherString) && this.text != null) {
                this.parseTrace(this.text);
            }
            super.endElement(s, anotherString, s2);
        }

        void parseTrace(final String s) {
            // Appends straight into the outer trace's commands. Whatever the parser appended stays
            // even if it stopped early, unless fewer than two segments exist afterwards, in which
            // case the list is emptied.
            new PathParser().parseInkMl(s, commands, this.cmdsPattern);
            if (commands.size() < 2) {
                commands.clear();
            }
        }

        @Override
        public void startElement(final String s, final String anotherString, final String s2, final Attributes attributes) throws SAXException {
            if (!"path".equals(anotherString)) {
                throw new SAXException("startElement() called in PageDataHandler for unknow name: " + anotherString);
            }
        }
    }

    /**
     * Reads integers in hundredths separated by any non-digit characters and appends segments to a
     * given list, following either a plain move-then-lines layout or a cmdsPattern header. lastX
     * and lastY carry the previous end point, which curves need to recover their control.
     */
    class PathParser
    {
        /**
         * Scratch triples of x, y and width; curves read a midpoint into cur and an end into next.
         */
        int[] cur;
        int[] next;
        List<Segment> out;
        PUPointF[] points;
        int pos;
        /**
         * Divisor turning stored hundredths back into coordinates: 1234 becomes 12.34.
         */
        float scale;
        float lastX, lastY;
        char[] chars;
        int length;

        public PathParser() {
            points = new PUPointF[] { new PUPointF(), new PUPointF() };
            cur = new int[] { 0, 0, 0 };
            next = new int[] { 0, 0, 0 };
            scale = 100.0f;
        }

        /**
         * Skips to the next digit or minus sign, then reads an optional sign and digits.
         * Integer.MAX_VALUE signals that the input ran out; a lone minus sign yields 0, and digit
         * runs beyond the int range wrap around.
         */
        private int readInt()
        {
            final char[] chars = this.chars;
            final int length = this.length;
            int pos;
            // skip to the next digit or minus sign
            for (pos = this.pos; pos < length && (chars[pos] < '0' || chars[pos] > '9') && chars[pos] != '-'; ++pos) {
            }
            if (pos >= length) {
                return Integer.MAX_VALUE;
            }
            boolean negative = false;
            if (chars[pos] == '-') {
                ++pos;
                negative = true;
            }
            int n = 0;
            for (; pos < length && chars[pos] <= '9' && chars[pos] >= '0'; ++pos) {
                n = n * 10 + (chars[pos] - '0');
            }
            this.pos = pos;
            return negative ? -n : n;
        }

        /**
         * All three values must be present; reaching the end on any of them returns false and
         * leaves the triple partly filled.
         */
        private boolean readTriple(final int[] array)
        {
            array[0] = this.readInt();
            if (array[0] != Integer.MAX_VALUE) {
                array[1] = this.readInt();
                if (array[1] != Integer.MAX_VALUE) {
                    array[2] = this.readInt();
                    return array[2] != Integer.MAX_VALUE;
                }
            }
            return false;
        }

        /**
         * Parses the string into list under pattern n. Pattern 0 reads a move and then lines until
         * the text ends; otherwise the header fields are read as in decodeCommandBytes, with the
         * same prefix codes, repeat types 2, 3 and 4 and suffixes 1 and 2. Returns false as soon
         * as a command cannot be read, and segments appended before that remain in the list.
         */
        boolean parseInkMl(final String chars, final List<Segment> list, final int n) {
            this.reset(chars, list);
            if (n == 0) {
                if (!this.readMove()) {
                    return false;
                }
                // Skipping separators here lets the loop condition see the true end instead of
                // trailing spaces, which would make readLine fail.
                while (this.pos < this.length && (chars.charAt(this.pos) < '0' || chars.charAt(this.pos) > '9') && chars.charAt(this.pos) != '-') {
                    ++this.pos;
                }
                while (this.pos < this.length) {
                    if (!this.readLine()) {
                        return false;
                    }
                    while (this.pos < this.length && (chars.charAt(this.pos) < '0' || chars.charAt(this.pos) > '9') && chars.charAt(this.pos) != '-') {
                        ++this.pos;
                    }
                }
                return true;
            }
            final int n2 = n >> 29 & 0x7;
            final int n3 = n >> 26 & 0x7;
            final int n4 = n >> 24 & 0x3;
            final int n5 = n & 0xFFFFFF;
            // A nonzero count with any repeat type other than 0, 2, 3 or 4 is rejected before
            // anything is read.
            if (n5 > 0 && n3 != 2 && n3 != 4 && n3 != 3 && n3 != 0) {
                return false;
            }
            switch (n2) {
                default: {
                    TagLogger.verbose("============= parseInkMLIntPath(): nonstandard prefix");
                    return false;
                }
                case 0: {
                    return false;
                }
                case 4: {
                    if (!this.readMove()) {
                        return false;
                    }
                    if (!this.readCubic()) {
                        return false;
                    }
                    break;
                }
                case 5: {
                    if (!this.readMove()) {
                        return false;
                    }
                    if (!this.readLine()) {
                        return false;
                    }
                    break;
                }
                case 3: {
                    if (!this.readMove()) {
                        return false;
                    }
                    if (!this.readCubic()) {
                        return false;
                    }
                    if (!this.readCubic()) {
                        return false;
                    }
                    break;
                }
                case 2: {
                    if (!this.readMove()) {
                        return false;
                    }
                    if (!this.readLine()) {
                        return false;
                    }
                    if (!this.readCubic()) {
                        return false;
                    }
                    break;
                }
                case 1: {
                    if (!this.readMove()) {
                        return false;
                    }
                    break;
                }
            }
            if (n3 == 2) {
                int i = 0;
                while (i < n5) {
                    if (!this.readLine()) {
                        return false;
                    }
                    ++i;
                }
            }
            else if (n3 == 4) {
                // Repeat type 4 stores one triple per mirrored curve, since its control comes from
                // mirroring.
                for (int j = 0; j < n5; ++j) {
                    if (!this.readPoint()) {
                        return false;
                    }
                }
            }
            else if (n3 == 3) {
                for (int k = 0; k < n5; ++k) {
                    if (!this.readCubic()) {
                        return false;
                    }
                }
            }
            switch (n4) {
                default: {
                    TagLogger.verbose("============= parseInkMLIntPath(): nonstandard suffix");
                    return false;
                }
                case 2: {
                    if (!this.readCubic()) {
                        return false;
                    }
                    break;
                }
                case 1: {
                    if (!this.readLine()) {
                        return false;
                    }
                    break;
                }
                case 0: {
                    break;
                }
            }
            return true;
        }

        // Reads a curve given by its midpoint and end point and derives the control point.
        boolean readCubic() {
            if (!this.readTriple(this.cur)) {
                return false;
            }
            if (!this.readTriple(this.next)) {
                return false;
            }
            final float x = this.next[0] / this.scale;
            final float y = this.next[1] / this.scale;
            // Inverse of writeXml's midpoint: control = 2·mid − (start + end)/2. The midpoint
            // triple's width is not used; the segment width comes from the end triple.
            final float controlX = this.cur[0] * 2 / this.scale - (this.lastX + x) / 2.0f;
            final float controlY = this.cur[1] * 2 / this.scale - (this.lastY + y) / 2.0f;
            // Updated only after the control is computed, because that formula needs the previous
            // end.
            this.lastX = x;
            this.lastY = y;
            this.out.add(Segment.createCurveXY(x, y, controlX, controlY, this.next[2] / this.scale, 0L));
            return true;
        }

        /**
         * Lines, moves and mirrored points each consume one triple and make it the new last point.
         */
        boolean readLine() {
            if (!this.readTriple(this.cur)) {
                return false;
            }
            this.lastX = this.cur[0] / this.scale;
            this.lastY = this.cur[1] / this.scale;
            this.out.add(Segment.createLineXY(this.lastX, this.lastY, this.cur[2] / this.scale, 0L));
            return true;
        }

        boolean readMove() {
            if (!this.readTriple(this.cur)) {
                return false;
            }
            this.lastX = this.cur[0] / this.scale;
            this.lastY = this.cur[1] / this.scale;
            this.out.add(Segment.createMoveXY(this.lastX, this.lastY, this.cur[2] / this.scale, 0L));
            return true;
        }

        /**
         * Appends a curve whose control is mirrored from the previous control when drawn.
         */
        boolean readPoint() {
            if (!this.readTriple(this.cur)) {
                return false;
            }
            this.lastX = this.cur[0] / this.scale;
            this.lastY = this.cur[1] / this.scale;
            this.out.add(Segment.createReflectedCurveXY(this.lastX, this.lastY, this.cur[2] / this.scale, 0L));
            return true;
        }

        /**
         * Points the parser at new input and output; lastX and lastY keep their old values, and
         * every layout begins with readMove, which sets them.
         */
        void reset(final String s, final List<Segment> out) {
            this.length = s.length();
            this.pos = 0;
            this.out = out;
            this.chars = s.toCharArray();
        }
    }
}
