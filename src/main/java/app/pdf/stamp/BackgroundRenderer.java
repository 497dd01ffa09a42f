/*
 * Contract for painting the backdrop of one placed item rectangle.
 */
package app.pdf.stamp;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public interface BackgroundRenderer {
	public void render(PdfContentByte pcb, Rectangle rect);
}
