// Stands for iText 5's com.itextpdf.text.pdf.PdfStamper (iText may not be used here: its licence):
// hands on to OpenPDF's com.lowagie.text.pdf.PdfStamper, which writes the stamped PDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    final com.lowagie.text.pdf.PdfStamper stamper;
    private final PdfReader reader;

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        this(reader, os, '\0', false);
    }

    public PdfStamper(PdfReader reader, OutputStream os, char pdfVersion, boolean append)
            throws DocumentException, IOException {
        this.reader = reader;
        try {
            stamper = new com.lowagie.text.pdf.PdfStamper(reader.reader, os, pdfVersion, append);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public PdfReader getReader() {
        return reader;
    }

    public PdfWriter getWriter() {
        return new PdfWriter(stamper.getWriter());
    }

    public PdfContentByte getOverContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte cb = stamper.getOverContent(pageNum);
        return cb == null ? null : new PdfContentByte(cb);
    }

    public PdfContentByte getUnderContent(int pageNum) {
        com.lowagie.text.pdf.PdfContentByte cb = stamper.getUnderContent(pageNum);
        return cb == null ? null : new PdfContentByte(cb);
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(stamper.getImportedPage(reader.reader, pageNumber));
    }

    public void addAnnotation(PdfAnnotation annot, int page) {
        stamper.addAnnotation(annot.annotation, page);
    }

    /** Inserts a blank page of that size before page pageNumber (after the last for pages + 1). */
    public void insertPage(int pageNumber, com.itextpdf.text.Rectangle mediabox) {
        stamper.insertPage(pageNumber, mediabox.toOpenPdf());
    }

    public void setRotateContents(boolean rotateContents) {
        stamper.setRotateContents(rotateContents);
    }

    public void close() throws DocumentException, IOException {
        try {
            stamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
