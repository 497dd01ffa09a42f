// Stands for iText 5's com.itextpdf.text.BaseColor (iText may not be used here: its licence): an
// ARGB colour, handed on to OpenPDF as a java.awt.Color.
package com.itextpdf.text;

public class BaseColor {
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);

    private final int argb;

    public BaseColor(int red, int green, int blue, int alpha) {
        this(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
    }

    public BaseColor(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    /** Like iText, an int is read as ARGB; an int with no alpha bits (0xRRGGBB) is taken as opaque. */
    public BaseColor(int argb) {
        this.argb = (argb >>> 24) == 0 ? argb | 0xFF000000 : argb;
    }

    public int getRGB() {
        return argb;
    }

    public java.awt.Color toAwt() {
        return new java.awt.Color(argb, true);
    }
}
