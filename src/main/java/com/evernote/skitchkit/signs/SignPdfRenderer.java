/*
 * Renders one sign onto a pdf page's iText content stream.
 */
package com.evernote.skitchkit.signs;

import com.itextpdf.text.pdf.PdfContentByte;

public interface SignPdfRenderer {
    public void renderPdf(final PdfContentByte cb, final DaltetroDomSign sign, final float scaleFactor, final float pageHeight);
}
