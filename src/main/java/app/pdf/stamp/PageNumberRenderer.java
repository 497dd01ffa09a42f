/*
 * Contract for labelling one item's rectangle with its list position and source page.
 */
package app.pdf.stamp;

import android.content.res.Resources;

import com.itextpdf.text.pdf.PdfContentByte;

public interface PageNumberRenderer {
	void render(PdfContentByte pcb,
			com.itextpdf.text.Rectangle rect,
			float margin, PageItem item,
			int pageNumber,
			Resources resources);
}
