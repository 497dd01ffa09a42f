// Stands for iText 5's com.itextpdf.text.pdf.PdfDestination (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfDestination {
    public static final int XYZ = com.lowagie.text.pdf.PdfDestination.XYZ;

    final com.lowagie.text.pdf.PdfDestination destination;

    public PdfDestination(int type, float left, float top, float zoom) {
        destination = new com.lowagie.text.pdf.PdfDestination(type, left, top, zoom);
    }
}
