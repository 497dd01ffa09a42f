// Stands for iText 5's com.itextpdf.text.pdf.PdfAnnotation (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public class PdfAnnotation {
    public static final PdfName HIGHLIGHT_INVERT = new PdfName(com.lowagie.text.pdf.PdfAnnotation.HIGHLIGHT_INVERT);

    final com.lowagie.text.pdf.PdfAnnotation annotation;

    private PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation annotation) {
        this.annotation = annotation;
    }

    /** A link to a page of the same document. */
    public static PdfAnnotation createLink(PdfWriter writer, Rectangle rect, PdfName highlight, int page,
            PdfDestination dest) {
        return new PdfAnnotation(com.lowagie.text.pdf.PdfAnnotation.createLink(writer.writer, rect.toOpenPdf(),
                highlight.name(), page, dest.destination));
    }

    public void setBorder(PdfBorderArray border) {
        annotation.setBorder(border.border);
    }
}
