package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A point in page units.
 */
public class PUPointF extends PointF {

    public PUPointF() {
        super();
    }

    public PUPointF(float x, float y) {
        super(x, y);
    }

    public PUPointF(PointF p) {
        super(p.x, p.y);
    }

    public double distanceTo(PointF p) {
        return Math.hypot(p.x - x, p.y - y);
    }

    /**
     * The point at t along the line from this point to (toX, toY): 0 gives this point, 1 the other.
     */
    public PUPointF interpolate(float toX, float toY, double t) {
        return new PUPointF((float) (x + (toX - x) * t), (float) (y + (toY - y) * t));
    }

    public PUPointF interpolate(PointF to, double t) {
        return interpolate(to.x, to.y, t);
    }

    /**
     * Maps this point through the matrix in place; coords is a scratch array of at least 2 floats.
     */
    public void transform(Matrix matrix, float[] coords) {
        coords[0] = x;
        coords[1] = y;
        matrix.mapPoints(coords, 0, coords, 0, 1);
        x = coords[0];
        y = coords[1];
    }
}
