/*
 * Contract for setting stroke geometry, colour and opacity on an iText canvas before drawing.
 */
package app.pdf2;

import com.itextpdf.text.pdf.PdfContentByte;

public interface PdfStyle {
    void applyStrokeStyle(PdfContentByte pcb, float strokeWidth);
    void applyColor(PdfContentByte pcb, int color);
    void applyOpacity(PdfContentByte pcb, float opacity);
}
