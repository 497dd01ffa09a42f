// Stands for iText 5's com.itextpdf.text.Document (iText may not be used here: its licence): hands on
// to OpenPDF's com.lowagie.text.Document, which a PdfWriter writes out.
package com.itextpdf.text;

public class Document {
    final com.lowagie.text.Document document;

    public Document() {
        document = new com.lowagie.text.Document();
    }

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize.toOpenPdf());
    }

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        document = new com.lowagie.text.Document(pageSize.toOpenPdf(), marginLeft, marginRight, marginTop,
                marginBottom);
    }

    public com.lowagie.text.Document toOpenPdf() {
        return document;
    }

    public void open() {
        document.open();
    }

    public boolean isOpen() {
        return document.isOpen();
    }

    public boolean newPage() {
        return document.newPage();
    }

    public boolean add(Image image) throws DocumentException {
        try {
            return document.add(image.image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public boolean setPageSize(Rectangle pageSize) {
        return document.setPageSize(pageSize.toOpenPdf());
    }

    public void close() {
        document.close();
    }
}
