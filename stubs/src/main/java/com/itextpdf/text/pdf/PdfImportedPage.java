// Stands for iText 5's com.itextpdf.text.pdf.PdfImportedPage (iText may not be used here: its licence):
// a page of another PDF, to draw as a template.
package com.itextpdf.text.pdf;

public class PdfImportedPage extends PdfTemplate {
    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage page) {
        super(page);
    }
}
