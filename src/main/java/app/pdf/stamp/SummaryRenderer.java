/*
 * Contract for drawing the summary block: header text at headerPos and per-type counts at
 * summaryPos, taken from the given annotation counts and an optional username.
 */
package app.pdf.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.itextpdf.text.pdf.PdfContentByte;

public interface SummaryRenderer {
	public void render(PdfContentByte pcb,
			PointF headerPos,
			PointF summaryPos,
			Resources resources,
			AnnotationsCount ac,
			String username);
}
