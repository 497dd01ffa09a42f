package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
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
}
