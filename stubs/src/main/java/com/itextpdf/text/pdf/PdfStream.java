// Stands for iText 5's com.itextpdf.text.pdf.PdfStream (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfStream extends PdfDictionary {
    public PdfStream(byte[] bytes) {
        super(new com.lowagie.text.pdf.PdfStream(bytes));
    }

    PdfStream(com.lowagie.text.pdf.PdfStream stream) {
        super(stream);
    }
}
