package com.evernote.eninkcontrol.model;

/**
 * A size in page units.
 */
public class PUSizeF {
    public float width;
    public float height;

    public PUSizeF() {
    }

    public PUSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public PUSizeF(PUSizeF size) {
        this(size.width, size.height);
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PUSizeF)) {
            return false;
        }
        PUSizeF s = (PUSizeF) o;
        return width == s.width && height == s.height;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
    }
}
