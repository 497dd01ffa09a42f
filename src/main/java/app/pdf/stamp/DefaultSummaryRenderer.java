/*
 * Draws the header and annotation summary beside the first overview item: a title and a count
 * blurb at headerPos and, when there is at least one annotation, a right-aligned strip at
 * summaryPos holding per-type counts, icons imported from bundled PDFs and a framing rounded box.
 * The DaltetroDomDocument entry holds the page count and is left out of the strip. All three strip
 * loops walk annotations.entrySet() with the same filters, so the n-th count, icon and box slot
 * line up as long as the iteration order does not change between calls.
 */
package app.pdf.stamp;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;

import app.annotations.ApprovedStamp;
import app.annotations.ExclaimStamp;
import app.annotations.PerfectStamp;
import app.annotations.QuestionStamp;
import app.annotations.RejectedStamp;
import app.pdf2.DefaultPdfStyle;
import app.pdf2.PdfStyle;
import logging2.TagLogger;

import java.util.Map;

public class DefaultSummaryRenderer implements SummaryRenderer {

	private PdfStyle style = new DefaultPdfStyle();
	private TextRenderer textRenderer;
	private static final int lightGrayRgb = BaseColor.LIGHT_GRAY.getRGB();
	
	public DefaultSummaryRenderer(TextRenderer textRenderer) {
		this.textRenderer = textRenderer;
	}
	
	private static final float summationBlockHeight = 42;
	private static final float iconSize = 20;
	private static final float summationDeltaY = 2.25f;
	
	/**
	 * The box runs from summaryPos.y + 14 to + 56. Its left edge lies 8 points past the last icon,
	 * matching the 8-point gap between summaryPos.x and the first icon.
	 */
	private void drawCountBox(PdfContentByte pcb, AnnotationsCount annotations,
			PointF summaryPos) {
		pcb.saveState();
	
		style.applyStrokeStyle(pcb, 0.5f);
		style.applyColor(pcb, lightGrayRgb);
		
		// Counts every non-zero entry except DaltetroDomDocument, matching the icon and count loops.
		float amountAnnotations = 0;
		for (Map.Entry<Class, Integer> entry : annotations.entrySet()) {
			if (entry.getValue() == 0) continue;
			if (entry.getKey().equals(DaltetroDomDocument.class)) continue;
			amountAnnotations ++;
		}
		// Two non-zero types give 2*32 - 4 + 8 = 68 points. The box grows leftward from
		// summaryPos.x, so its right edge stays fixed.
		float rectWidth = amountAnnotations * 32 + -4 + 8;
		float summationRectOffsetLeft = rectWidth;
		
		pcb.roundRectangle(summaryPos.x - summationRectOffsetLeft, // x
				summaryPos.y + 14, // y
				rectWidth, // width
				summationBlockHeight, // height
				1 // radius
				);
		pcb.stroke();
		pcb.restoreState();
	}
	
	/**
	 * One slot is 32 points: the 20-point icon plus 12 points of gap.
	 */
	private float advance(float x) {
		return x +32;
	}
	
	private void drawIcons(PdfContentByte pcb, PointF summaryPos, 
			AnnotationsCount annotations,
			Resources resources) {
		// The translations below accumulate, so saveState and restoreState keep them from reaching
		// drawCountBox.
		pcb.saveState();
		
		// All seven templates are read from assets on each call, whether or not their types occur.
		PdfReader arrow = loadTemplate("arrow.pdf", resources); 
		PdfReader blue = loadTemplate("blue.pdf", resources); 
		PdfReader green = loadTemplate("green.pdf", resources); 
		PdfReader pink = loadTemplate("pink.pdf", resources); 
		PdfReader red = loadTemplate("red.pdf", resources); 
		PdfReader text = loadTemplate("text.pdf", resources); 
		PdfReader yellow = loadTemplate("yellow.pdf", resources); 
		
		// The first icon spans summaryPos.x − 28 to − 8 and is centred on − 18, the same point
		// where drawCounts centres the first count.
		float x = summaryPos.x - 8 - iconSize;
		float y = summaryPos.y + 14 + iconSize/4 + 9 + 3;
		
		AffineTransform tr = AffineTransform.getTranslateInstance(
				x, 
				y);
		
		pcb.transform(tr);
		
		for (Map.Entry<Class, Integer> entry : annotations.entrySet()) {
			if (entry.getValue() == 0) continue;
			if (entry.getKey().equals(DaltetroDomDocument.class)) continue;

			if (entry.getKey() == DaltetroDomVector.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(arrow, 1), 
						new AffineTransform());
			} else if (entry.getKey() == DaltetroDomText.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(text, 1), 
						new AffineTransform());
			} else if (entry.getKey() == RejectedStamp.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(red, 1), 
						new AffineTransform());
			} else if (entry.getKey() == ApprovedStamp.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(green, 1), 
						new AffineTransform());
			} else if (entry.getKey() == QuestionStamp.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(blue, 1), 
						new AffineTransform());
			} else if (entry.getKey() == ExclaimStamp.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(yellow, 1), 
						new AffineTransform());
			} else if (entry.getKey() == PerfectStamp.class) {
				pcb.addTemplate(pcb.getPdfWriter().getImportedPage(pink, 1), 
						new AffineTransform());
			}
			// Shifts even when no icon matched the class, which leaves an empty slot but keeps the
			// icons in step with the counts.
			shiftLeft(pcb);
		}
		
		pcb.restoreState();
	}

	private void shiftLeft(PdfContentByte pcb) {
		pcb.transform(AffineTransform.getTranslateInstance(-32, 0));
	}

	@SuppressLint("LongLogTag")
	private PdfReader loadTemplate(String path, Resources resources) {
		try {
			String password = ("");
			return new PdfReader(resources.getAssets().open(path),
							password.getBytes());
		} catch (Exception e) {
			TagLogger.verbose(e.toString(), e);
			return null;
		}
	}

	private void drawCounts(PdfContentByte pcb, AnnotationsCount annotations,
			PointF summaryPos, Resources resources) {
		// Counts sit at summaryPos.y + 19, below the icons placed at + 31.
		float y = summaryPos.y + 14 + iconSize/4;
		// distance from the right edge, grows by one icon slot per count
		float offset = iconSize/2 + 8;
		for (Map.Entry<Class, Integer> entry : annotations.entrySet()) {
			if (entry.getValue() == 0) continue;
			if (entry.getKey().equals(DaltetroDomDocument.class)) continue;
			
			textRenderer.drawText(pcb, 
					new PointF(summaryPos.x - offset, y), 9, 0x797979,
					"x" + entry.getValue(), 
					Element.ALIGN_CENTER, true, resources);
			offset = advance(offset);
		}
	}
	
	
	/**
	 * Counts are drawn before icons; render adds the box afterwards.
	 */
	private void drawCountsAndIcons(PdfContentByte pcb, PointF summaryPos,
			AnnotationsCount annotations, Resources resources) {
		drawCounts(pcb, annotations, summaryPos, resources);
		drawIcons(pcb, summaryPos, annotations, resources);
	}
	
	/**
	 * The 24-point title sits 38 points above headerPos.y, and the 13-point blurb sits 16.25
	 * points above it.
	 */
	private void drawHeader(PdfContentByte pcb, PointF headerPos,
			Resources resources, int pages,
			int annotations, String username) {
		
		textRenderer.drawText(pcb, 
				new PointF(headerPos.x, headerPos.y + 14 + 24),
				24, 0x797979, 
				resources.getString(R.string.header_title),
				Element.ALIGN_LEFT, false, resources);
		
		String blurb;
		// A null or empty username selects the blurb without a name; both formats take the
		// annotation count, then the page count.
		if (username == null || username.equalsIgnoreCase(""))
			blurb = String.format(resources.getString(R.string.header_blurb), annotations, pages); 
		else
			blurb = String.format(resources.getString(R.string.header_blurb_username), annotations, pages, username);
		
		textRenderer.drawText(pcb, 
				new PointF(headerPos.x, headerPos.y + 14 + summationDeltaY),
				13, 0x797979, 
				blurb,
				Element.ALIGN_LEFT, true, resources);
	}
	
	@Override
	public void render(PdfContentByte pcb,
			PointF headerPos, 
			PointF summaryPos, 
			Resources resources,
			AnnotationsCount annotations, String username) {
		
		// The DaltetroDomDocument entry holds the page count; a count of zero is shown as one
		// page.
		Integer pagesCount = annotations.get(DaltetroDomDocument.class);
		pagesCount = pagesCount == 0 ? pagesCount + 1 : pagesCount;
		drawHeader(pcb, headerPos, resources, pagesCount, annotations.getAnnotationsCount(), username);
		
		// With no annotations, only the header is drawn.
		if (annotations.getAnnotationsCount() < 1) return;
		drawCountsAndIcons(pcb, summaryPos, annotations, resources);
		drawCountBox(pcb, annotations, summaryPos);
	}

}
