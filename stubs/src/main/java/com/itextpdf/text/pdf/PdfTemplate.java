// Stands for iText 5's com.itextpdf.text.pdf.PdfTemplate (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public class PdfTemplate extends PdfContentByte {
    PdfTemplate(com.lowagie.text.pdf.PdfTemplate template) {
        super(template);
    }

    com.lowagie.text.pdf.PdfTemplate template() {
        return (com.lowagie.text.pdf.PdfTemplate) cb;
    }

    public float getWidth() {
        return template().getWidth();
    }

    public float getHeight() {
        return template().getHeight();
    }

    public Rectangle getBoundingBox() {
        return Rectangle.of(template().getBoundingBox());
    }

    public void setBoundingBox(Rectangle bBox) {
        template().setBoundingBox(bBox.toOpenPdf());
    }
}
