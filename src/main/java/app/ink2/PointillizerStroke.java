/*
 * Turns pen points into variable-width path segments and passes them to the StrokeStore through
 * removeStrokes. Each width comes from the point's velocity and the style's step. The first point
 * only records its position. The second yields a move and a line to the midpoint, the third a
 * curve, and later points reflected curves through successive midpoints. finish() ends the path
 * with a line to the last point and calls addListener, which balances the removeListener call made
 * on a fresh stroke's first point.
 */
package app.ink2;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.model.Segment;
import com.evernote.eninkcontrol.pageview.PageViewController;
import java.util.ArrayList;
import java.util.List;
import logging2.TagLogger;

public class PointillizerStroke implements StrokeSource {
    private float cachedSize;
    PUPointF lastPU = new PUPointF();
    float lastSize;
    StrokeStore listener;
    PageViewController pageView;
    int pointCount;
    float prevSize;
    boolean started;
    PageRange strokeStyle;
    float width;
    boolean useCachedSize = false;

    public PointillizerStroke(PageViewController pageViewController, StrokeStore strokeStore, PageRange pageRange, float width) {
        this.pageView = pageViewController;
        this.listener = strokeStore;
        this.width = width;
        this.useCachedSize = false;
        setStyle(pageRange);
    }

    public void cancel() {
        reset();
        this.listener.notifyChanged(this);
    }

    public void finish() {
        List<Segment> segments = new ArrayList<Segment>();
        // A single point still gets a move and a line at the same spot, so a dot is drawn.
        if (this.pointCount == 1) {
            segments.add(Segment.createMove(this.lastPU, this.prevSize, 0L));
            segments.add(Segment.createLine(this.lastPU, this.prevSize, 0L));
        } else if (this.pointCount > 1) {
            segments.add(Segment.createLine(this.lastPU, this.prevSize, 0L));
        }
        if (!segments.isEmpty()) {
            this.listener.removeStrokes(segments);
        }
        reset();
        this.listener.addListener(this);
    }

    public void addPoint(float x, float y, double velocity) {
        float size;
        List<Segment> segments = new ArrayList<Segment>();
        if (this.useCachedSize) {
            size = this.cachedSize;
        } else {
            size = pointSizeForVelocity2(scaleVelocity(velocity, 1.0f));
        }
        if (this.pointCount == 0) {
            this.listener.removeListener(this);
        } else {
            // Segments end at the midpoint between the previous and the new point, so each curve
            // uses the raw previous point as its control.
            PUPointF midPoint = this.lastPU.interpolate(x, y, 0.5d);
            // Sizes are averaged with the previous one: 4 then 6 gives 5. On the second point, the
            // new size is scaled by 4/5, so 6 becomes 4.8.
            float segmentSize = this.pointCount == 1 ? size : (this.prevSize + size) / 2.0f;
            if (this.pointCount == 1) {
                segmentSize = (segmentSize * 4.0f) / 5.0f;
                segments.add(Segment.createMove(this.lastPU, segmentSize, 0L));
                segments.add(Segment.createLine(midPoint, segmentSize, 0L));
            } else if (this.pointCount == 2) {
                segments.add(Segment.createCurve(midPoint, this.lastPU, segmentSize, 0L));
            } else {
                segments.add(Segment.createReflectedCurve(midPoint, segmentSize, 0L));
            }
            this.lastSize = segmentSize;
        }
        this.lastPU.set(x, y);
        this.prevSize = size;
        this.pointCount++;
        this.listener.removeStrokes(segments);
    }

    double scaleVelocity(double intenseness, float f) {
        // Scales the velocity by the square root, divides by 38 for step 0 or 80 otherwise, and
        // caps the result at 1. Example: step 0 with a velocity of 361 gives 19/38 = 0.5.
        return Math.min(Math.sqrt(f * intenseness) / ((double) (this.strokeStyle.step == 0 ? 38 : 80)), 1.0d);
    }

    float pointSizeForVelocity2(double intensity) {
        double minSize;
        double maxSize;
        float[] sizes = PageViewController.arrowPoints;
        if (this.strokeStyle.step == 0) {
            minSize = sizes[0] * this.width;
            maxSize = sizes[1] * this.width;
        } else if (this.strokeStyle.step == 1) {
            minSize = sizes[2] * this.width;
            maxSize = sizes[3] * this.width;
        } else if (this.strokeStyle.step == 2) {
            minSize = sizes[4] * this.width;
            maxSize = sizes[5] * this.width;
        } else {
            TagLogger.verbose("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
            minSize = sizes[6] * this.width;
            maxSize = sizes[7] * this.width;
        }
        // Linear from maxSize at intensity 0 to minSize at intensity 1. With min 2 and max 6, an
        // intensity of 0.5 gives 4.
        double size = intensity * -(maxSize - minSize) + maxSize;
        // NaN falls back to the minimum size
        if (!(size == size)) {
            size = minSize;
        }
        return (float) size;
    }

    /**
     * Keeps lastPU and prevSize, but the next addPoint starts a new stroke because the count is
     * zero.
     */
    void reset() {
        this.pointCount = 0;
        this.started = false;
    }

    public void setStyle(PageRange pageRange) {
        this.strokeStyle = pageRange;
    }
}
