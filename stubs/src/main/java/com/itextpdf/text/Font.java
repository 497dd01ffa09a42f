// Stands for iText 5's com.itextpdf.text.Font (iText may not be used here: its licence): a BaseFont at
// a size.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {
    public static final float DEFAULTSIZE = 12;

    private final BaseFont baseFont;
    private final float size;

    public Font(BaseFont baseFont) {
        this(baseFont, DEFAULTSIZE);
    }

    public Font(BaseFont baseFont, float size) {
        this.baseFont = baseFont;
        this.size = size;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }

    public float getSize() {
        return size;
    }
}
