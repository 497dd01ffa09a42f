// Stands for iText 5's com.itextpdf.text.pdf.PRIndirectReference (iText may not be used here: its
// licence): a reference read from a PDF.
package com.itextpdf.text.pdf;

public class PRIndirectReference extends PdfIndirectReference {
    PRIndirectReference(com.lowagie.text.pdf.PRIndirectReference reference) {
        super(reference);
    }
}
