// Stands for iText 7's com.itextpdf.kernel.pdf.PdfDocument (iText may not be used here: its licence): a
// PDF being written to a PdfWriter; its pages come from a layout.Document.
package com.itextpdf.kernel.pdf;

public class PdfDocument {
    private final PdfWriter writer;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PdfWriter getWriter() {
        return writer;
    }
}
