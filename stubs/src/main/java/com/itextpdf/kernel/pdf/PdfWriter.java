// Stands for iText 7's com.itextpdf.kernel.pdf.PdfWriter (iText may not be used here: its licence): the
// stream the PDF goes to; layout.Document writes it with OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {
    final OutputStream outputStream;

    public PdfWriter(OutputStream os) {
        outputStream = os;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
