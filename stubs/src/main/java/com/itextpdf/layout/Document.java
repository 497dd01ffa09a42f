// Stands for iText 7's com.itextpdf.layout.Document (iText may not be used here: its licence): lays
// paragraphs out on pages of the given size and writes the PDF with OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;

public class Document {
    private final com.lowagie.text.Document document;

    public Document(PdfDocument pdfDoc) {
        this(pdfDoc, PageSize.A4);
    }

    public Document(PdfDocument pdfDoc, PageSize pageSize) {
        document = new com.lowagie.text.Document(
                new com.lowagie.text.Rectangle(pageSize.getWidth(), pageSize.getHeight()));
        com.lowagie.text.pdf.PdfWriter.getInstance(document, pdfDoc.getWriter().getOutputStream());
        document.open();
    }

    public Document add(Paragraph paragraph) {
        document.add(paragraph.toOpenPdf());
        return this;
    }

    /** Finishes the PDF and closes its stream. */
    public void close() {
        document.close();
    }
}
