/*
 * Labels an item's top corners on the overview page: the left corner shows the list position as
 * "#n", and the right shows "p." followed by item.getPageIndex() unchanged. Both labels sit
 * lineHeight below the rectangle's top; with the margin of 22.5 passed by AnnotatedPdfWriter, that
 * is 29.925 points.
 */
package app.pdf.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfContentByte;

public class DefaultPageNumberRenderer implements PageNumberRenderer {
	
	private TextRenderer textRenderer;
	
	public DefaultPageNumberRenderer(TextRenderer renderer) {
		textRenderer = renderer;
	}

	@Override
	public void render(PdfContentByte pcb,
			com.itextpdf.text.Rectangle rect,
			float margin, PageItem item,
			int pageNumber,
			Resources resources
			) {
		float lineHeight = margin*1.33f;
		textRenderer.drawText(pcb, 
				new PointF(rect.getLeft(), rect.getTop() - lineHeight),
				18, 0x797979, "#" + String.valueOf(pageNumber),
				Element.ALIGN_LEFT, true,
				resources);
		textRenderer.drawText(pcb, 
				new PointF(rect.getRight(), rect.getTop() - lineHeight),
				18, 0x797979, "p." + String.valueOf(item.getPageIndex()),
				Element.ALIGN_RIGHT, true,
				resources);
	}

}
