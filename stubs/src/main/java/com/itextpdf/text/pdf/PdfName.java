// Stands for iText 5's com.itextpdf.text.pdf.PdfName (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfName extends PdfObject {
    public static final PdfName ANNOT = new PdfName(com.lowagie.text.pdf.PdfName.ANNOT);

    public PdfName(String name) {
        super(new com.lowagie.text.pdf.PdfName(name));
    }

    PdfName(com.lowagie.text.pdf.PdfName name) {
        super(name);
    }

    com.lowagie.text.pdf.PdfName name() {
        return (com.lowagie.text.pdf.PdfName) object;
    }
}
