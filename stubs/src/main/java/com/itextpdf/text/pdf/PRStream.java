// Stands for iText 5's com.itextpdf.text.pdf.PRStream (iText may not be used here: its licence): a
// stream read from a PDF.
package com.itextpdf.text.pdf;

public class PRStream extends PdfStream {
    PRStream(com.lowagie.text.pdf.PRStream stream) {
        super(stream);
    }
}
