// Stands for iText 5's com.itextpdf.text.pdf.PdfNumber (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject {
    public PdfNumber(int value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    public PdfNumber(long value) {
        super(new com.lowagie.text.pdf.PdfNumber((double) value));
    }

    public PdfNumber(float value) {
        super(new com.lowagie.text.pdf.PdfNumber(value));
    }

    PdfNumber(com.lowagie.text.pdf.PdfNumber number) {
        super(number);
    }

    public int intValue() {
        return ((com.lowagie.text.pdf.PdfNumber) object).intValue();
    }

    public float floatValue() {
        return ((com.lowagie.text.pdf.PdfNumber) object).floatValue();
    }
}
