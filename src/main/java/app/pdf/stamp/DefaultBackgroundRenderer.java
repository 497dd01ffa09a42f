/*
 * Paints a filled rectangle at opacity 0.05 over an item area, with stroke, opacity and color set
 * through the default PDF style and restored afterwards.
 */
package app.pdf.stamp;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import app.pdf2.DefaultPdfStyle;
import app.pdf2.PdfStyle;

public class DefaultBackgroundRenderer implements BackgroundRenderer {

	private PdfStyle style = new DefaultPdfStyle();
	
	@Override
	public void render(PdfContentByte pcb, Rectangle rect) {
		pcb.saveState();
		style.applyStrokeStyle(pcb, 2f);
		style.applyOpacity(pcb, 0.05f);
		style.applyColor(pcb, 0xf5f5f5);
		pcb.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
		pcb.fill();
		pcb.restoreState();
	}

}
