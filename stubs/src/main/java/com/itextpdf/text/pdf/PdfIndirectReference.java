// Stands for iText 5's com.itextpdf.text.pdf.PdfIndirectReference (iText may not be used here: its
// licence).
package com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject {
    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference reference) {
        super(reference);
    }

    com.lowagie.text.pdf.PdfIndirectReference reference() {
        return (com.lowagie.text.pdf.PdfIndirectReference) object;
    }

    public int getNumber() {
        return reference().getNumber();
    }

    public int getGeneration() {
        return reference().getGeneration();
    }
}
