package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A rectangle in page units.
 */
public class PURectF extends RectF {

    public PURectF() {
        super();
    }

    public PURectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public PURectF(RectF r) {
        super(r);
    }

    /**
     * Maps this rectangle through the matrix, then grows it by the padding (left, top, right,
     * bottom). Returns false when the result is empty.
     */
    public boolean applyMatrix(Matrix matrix, float[] padding) {
        matrix.mapRect(this);
        if (padding != null) {
            left -= padding[0];
            top -= padding[1];
            right += padding[2];
            bottom += padding[3];
        }
        return !isEmpty();
    }

    /**
     * True while nothing was put in the rectangle yet (all four edges 0, as after setEmpty).
     */
    public boolean isUnset() {
        return left == 0 && top == 0 && right == 0 && bottom == 0;
    }

    /**
     * An area that names no region: an unset rectangle.
     */
    public boolean isUndefined() {
        return isUnset();
    }

    /**
     * An empty rectangle stands for the whole page.
     */
    public boolean isFull() {
        return isEmpty();
    }

    public void unionPoint(PointF p) {
        union(p.x, p.y);
    }

    /**
     * Swaps the edges where left > right or top > bottom.
     */
    public void normalize() {
        sort();
    }

    /**
     * Maps the two corners through the matrix in place; coords is a scratch array of at least
     * 4 floats.
     */
    public void transform(Matrix matrix, float[] coords) {
        coords[0] = left;
        coords[1] = top;
        coords[2] = right;
        coords[3] = bottom;
        matrix.mapPoints(coords, 0, coords, 0, 2);
        set(coords[0], coords[1], coords[2], coords[3]);
        sort();
    }
}
