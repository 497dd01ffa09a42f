package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/**
 * A size in page units: x is the width, y the height.
 */
public class PUSizeF extends PointF {

    public PUSizeF() {
        super();
    }

    public PUSizeF(float width, float height) {
        super(width, height);
    }

    public PUSizeF(PointF size) {
        super(size.x, size.y);
    }

    public float getWidth() {
        return x;
    }

    public float getHeight() {
        return y;
    }

    public float width() {
        return x;
    }

    public float height() {
        return y;
    }

    public boolean isEmpty() {
        return x <= 0 || y <= 0;
    }
}
