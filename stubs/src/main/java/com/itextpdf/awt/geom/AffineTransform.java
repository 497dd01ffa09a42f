// Stands for iText 5's com.itextpdf.awt.geom.AffineTransform (iText may not be used here: its licence),
// iText's copy of java.awt.geom.AffineTransform; here it is the JDK's, which OpenPDF takes.
package com.itextpdf.awt.geom;

public class AffineTransform extends java.awt.geom.AffineTransform {
    public AffineTransform() {
        super();
    }

    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        super(m00, m10, m01, m11, m02, m12);
    }

    public AffineTransform(java.awt.geom.AffineTransform t) {
        super(t);
    }

    public static AffineTransform getTranslateInstance(double tx, double ty) {
        AffineTransform t = new AffineTransform();
        t.setToTranslation(tx, ty);
        return t;
    }

    public static AffineTransform getScaleInstance(double sx, double sy) {
        AffineTransform t = new AffineTransform();
        t.setToScale(sx, sy);
        return t;
    }

    public static AffineTransform getRotateInstance(double theta) {
        AffineTransform t = new AffineTransform();
        t.setToRotation(theta);
        return t;
    }
}
