package com.evernote.skitchkit.models;

import java.io.Serializable;

/**
 * DOM object that holds an affine transform of a node: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 * A new transform is the identity.
 */
public class DaltetroAffineTransform implements Serializable {
    private float a = 1f;
    private float b;
    private float c;
    private float d = 1f;
    private float tx;
    private float ty;

    public DaltetroAffineTransform() {}

    public float getA() {
        return a;
    }

    public float getB() {
        return b;
    }

    public float getC() {
        return c;
    }

    public float getD() {
        return d;
    }

    public float getTx() {
        return tx;
    }

    public float getTy() {
        return ty;
    }
}
