// Stands for iText 5's com.itextpdf.text.pdf.PdfGState (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfGState {
    final com.lowagie.text.pdf.PdfGState state = new com.lowagie.text.pdf.PdfGState();

    public void setFillOpacity(float opacity) {
        state.setFillOpacity(opacity);
    }

    public void setStrokeOpacity(float opacity) {
        state.setStrokeOpacity(opacity);
    }
}
