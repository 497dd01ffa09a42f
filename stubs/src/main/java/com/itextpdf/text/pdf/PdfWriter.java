// Stands for iText 5's com.itextpdf.text.pdf.PdfWriter (iText may not be used here: its licence):
// hands on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter writer;

    PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document.toOpenPdf(), os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public com.lowagie.text.pdf.PdfWriter toOpenPdf() {
        return writer;
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(writer.getImportedPage(reader.reader, pageNumber));
    }

    public PdfIndirectReference getPdfIndirectReference() {
        return new PdfIndirectReference(writer.getPdfIndirectReference());
    }

    public void addToBody(PdfObject object, PdfIndirectReference ref) throws IOException {
        writer.addToBody(object.object, ref.reference());
    }
}
