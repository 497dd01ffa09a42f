/*
 * Contract for drawing into a rectangle on a PDF canvas, with a size.
 */
package app.pdf.stamp;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public interface RectDrawer {
    void draw(PdfContentByte pdfContentByte, Rectangle rectangle, float size);
}
