// Stands for iText 5's com.itextpdf.text.pdf.PdfBorderArray (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfBorderArray {
    final com.lowagie.text.pdf.PdfBorderArray border;

    public PdfBorderArray(float hRadius, float vRadius, float width) {
        border = new com.lowagie.text.pdf.PdfBorderArray(hRadius, vRadius, width);
    }
}
