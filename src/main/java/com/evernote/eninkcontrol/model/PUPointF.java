package com.evernote.eninkcontrol.model;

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
}
