// Stands for the PDF viewer SDK's com.radaee.pdf.Matrix (cannot be had): maps PDF page space to bitmap
// space as x' = scalex * x + x0, y' = scaley * y + y0.
package com.radaee.pdf;

public class Matrix {
    final float scaleX;
    final float scaleY;
    final float x0;
    final float y0;

    public Matrix(float scalex, float scaley, float x0, float y0) {
        this.scaleX = scalex;
        this.scaleY = scaley;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void Destroy() {
    }
}
