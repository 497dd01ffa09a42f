// Stands for iText 7's com.itextpdf.kernel.font.PdfFont (iText may not be used here: its licence):
// hands on to an OpenPDF BaseFont.
package com.itextpdf.kernel.font;

public class PdfFont {
    final com.lowagie.text.pdf.BaseFont baseFont;

    PdfFont(com.lowagie.text.pdf.BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public com.lowagie.text.pdf.BaseFont toOpenPdf() {
        return baseFont;
    }

    public boolean containsGlyph(int unicode) {
        return baseFont.charExists(unicode);
    }
}
