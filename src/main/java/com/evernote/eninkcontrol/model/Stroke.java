/*
 * Declares the abstract stroke that groups and pages handle: segments, width, color, outline and
 * path generation, hit testing and in-place transforms. It reports isStroke as true, which is how
 * ElementGroup decides what to scale, hit-test and erase. Its create and copy factories both
 * return InkTrace, the type that ElementGroup's erase casts strokes to.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

public abstract class Stroke extends InkElement {
    public abstract void addSegment(Segment segment);

    @Override
    public abstract PURectF getBounds();

    public abstract float[] computeOutline(BezierStroker stroker, float factor, int flags, boolean start, boolean end);

    public abstract void clearSegments();

    public abstract int getFlags();

    public abstract List<Segment> getSegments();

    public abstract float getWidth();

    public abstract Path getPath();

    public abstract float[] getPointArray();

    public abstract float[] getPositions();

    public abstract int getSegmentCount();

    public abstract int hitTestSegment(float x, float y, float tolerance, int startIndex, float[] result);

    public abstract boolean isClosed();

    public abstract boolean isEraser();

    public abstract boolean isFilled();

    public abstract void setColor(int color);

    public abstract void setStyle(BezierStroker stroker, float width);

    public abstract void setWidth(float width);

    public abstract boolean transform(int[] indices, Matrix matrix);

    public static Stroke create(float width, int color) {
        return new InkTrace(width, color);
    }

    /**
     * Copies by constructing a new InkTrace from src, whatever concrete Stroke subclass src is.
     */
    public static Stroke copy(Stroke src) {
        return new InkTrace(src);
    }

    protected Stroke() {
        super(typeTag);
    }

    @Override
    public boolean isStroke() {
        return true;
    }
}
