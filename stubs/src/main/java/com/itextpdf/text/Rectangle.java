// Stands for iText 5's com.itextpdf.text.Rectangle (iText may not be used here: its licence); the PDF
// work is done by OpenPDF (com.lowagie.text), to which toOpenPdf() hands the rectangle on.
package com.itextpdf.text;

public class Rectangle implements Element {
    protected float llx;
    protected float lly;
    protected float urx;
    protected float ury;
    protected int rotation;
    protected BaseColor backgroundColor;

    public Rectangle(float llx, float lly, float urx, float ury) {
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }

    public Rectangle(float llx, float lly, float urx, float ury, int rotation) {
        this(llx, lly, urx, ury);
        this.rotation = rotation;
    }

    public Rectangle(float urx, float ury) {
        this(0, 0, urx, ury);
    }

    public Rectangle(Rectangle rect) {
        this(rect.llx, rect.lly, rect.urx, rect.ury);
        rotation = rect.rotation;
    }

    /** Bridge from OpenPDF's rectangle. */
    public Rectangle(com.lowagie.text.Rectangle rect) {
        this(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
        rotation = rect.getRotation();
    }

    public static Rectangle of(com.lowagie.text.Rectangle rect) {
        return rect == null ? null : new Rectangle(rect);
    }

    public com.lowagie.text.Rectangle toOpenPdf() {
        com.lowagie.text.Rectangle rect = new com.lowagie.text.Rectangle(llx, lly, urx, ury);
        if (backgroundColor != null) {
            rect.setBackgroundColor(backgroundColor.toAwt());
        }
        for (int i = 0; i < rotation / 90; i++) {
            rect = rect.rotate();
        }
        return rect;
    }

    public float getLeft() {
        return llx;
    }

    public float getRight() {
        return urx;
    }

    public float getTop() {
        return ury;
    }

    public float getBottom() {
        return lly;
    }

    public float getWidth() {
        return urx - llx;
    }

    public float getHeight() {
        return ury - lly;
    }

    public void setLeft(float llx) {
        this.llx = llx;
    }

    public void setRight(float urx) {
        this.urx = urx;
    }

    public void setTop(float ury) {
        this.ury = ury;
    }

    public void setBottom(float lly) {
        this.lly = lly;
    }

    public BaseColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(BaseColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getRotation() {
        return rotation;
    }

    /** The same rectangle turned a quarter: width and height swap, rotation grows by 90. */
    public Rectangle rotate() {
        Rectangle rect = new Rectangle(lly, llx, ury, urx);
        rect.rotation = (rotation + 90) % 360;
        return rect;
    }

    @Override
    public String toString() {
        return "Rectangle: " + getWidth() + 'x' + getHeight() + " (rot: " + rotation + " degrees)";
    }
}
