/*
 * Draws a soft drop shadow around an item rectangle. draw derives a wider, shorter shadow box, and
 * drawShadowImage renders a blurred bitmap of that outline through ShadowCreator and embeds it as
 * a PNG image with opacity 0.2. draw then fills the item rectangle and the rounded shadow box in
 * white over the image.
 */
package app.pdf.stamp;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import app.pdf2.DefaultPdfStyle;
import app.pdf2.PdfStyle;
import app.shadow.ShadowCreator;
import app.shadow.ShadowCreatorFactory;
import app.shadow.ShadowResult;

import java.io.ByteArrayOutputStream;

public class ShadowDecoration implements RectDrawer {

	private static final int whiteRgb = BaseColor.WHITE.getRGB();
	/**
	 * Black at alpha 70 of 255, used for the shadow paint.
	 */
	private static final int shadowColor = android.graphics.Color.argb(70, 0, 0, 0);
	private PdfStyle style = new DefaultPdfStyle();
	
	private void drawShadowImage(PdfContentByte pcb,
			Rectangle rect,
			Rectangle shadowBox) {
			
		pcb.saveState();
		style.applyOpacity(pcb, 0.2f);
		android.graphics.Path outer = new android.graphics.Path();
		RectF oRect = new RectF(shadowBox.getLeft(), shadowBox.getTop(),
				shadowBox.getRight(), shadowBox.getBottom());
		RectF iRect = new RectF(rect.getLeft(), rect.getBottom(),
				rect.getRight(), rect.getTop());
		// The rounded outer box plus the inner item rectangle form the outline handed to the
		// shadow creator.
		outer.addRoundRect(oRect, 5, 5, android.graphics.Path.Direction.CW);
		outer.addRect(iRect, android.graphics.Path.Direction.CW);
	
		ShadowResult shadowResult = createShadowBitmap(outer);
				
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap b = shadowResult.getBitmap();
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		try {
			Image img = Image.getInstance(stream.toByteArray());

			// The image is moved back by the creator's offsets so that its blur lines up with the
			// shadow box.
			img.setAbsolutePosition(
					shadowBox.getLeft() - shadowResult.getOffsetX(),
			        shadowBox.getTop() - shadowResult.getOffsetY()
			        	+ 1);
			pcb.addImage(img);
			
		} catch (Exception e) {
			e.printStackTrace();
			/* Failsafe: go without the fade */
		}
		
		// Recycled after compression in both outcomes, since only the PNG bytes are used from here
		// on.
		b.recycle();
		
		pcb.restoreState();
	}
	
	private ShadowResult createShadowBitmap(android.graphics.Path outer) {
		ShadowCreator shadowCreator = new ShadowCreatorFactory().createShadowCreator();
		android.graphics.Paint paint = shadowCreator.getPaint();
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(shadowColor);
		shadowCreator.setPaint(paint);
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.preRotate(180);
		outer.transform(m);
		
		return shadowCreator.createShadow(outer, 1, 0, 0);
	}
	
	private void drawShadow(PdfContentByte pcb, Rectangle rectangle,
			Rectangle shadowRect) {
		drawShadowImage(pcb, rectangle, shadowRect);
	}

	@Override
	public void draw(PdfContentByte pcb, Rectangle rectangle,
			float shadowWidth) {
		
		// With a 100 × 200 rectangle at the origin and shadowWidth 45, the shadow box runs from x
		// −22.5 to 122.5 and y 22.5 to 155: it is wider by shadowWidth, centred, and 1.5 ×
		// shadowWidth shorter.
		float halfMargin = shadowWidth / 2;
		Rectangle shadowRect = new Rectangle(
				rectangle.getLeft() - halfMargin, // shift shadow left
				rectangle.getBottom() + halfMargin,
				rectangle.getLeft() - halfMargin // shift shadow left
					+ rectangle.getWidth() + shadowWidth, // increase width
				rectangle.getBottom() + halfMargin
					+ rectangle.getHeight() - 1.5f * shadowWidth
				);
		
		drawShadow(pcb, rectangle, shadowRect);
		
		// Painted after the shadow image, so both white shapes lie on top of it.
		pcb.saveState();
		style.applyStrokeStyle(pcb, 3f);
		style.applyColor(pcb, whiteRgb);
		pcb.rectangle(rectangle.getLeft(), rectangle.getBottom(),
				rectangle.getWidth(), rectangle.getHeight());
		pcb.roundRectangle(shadowRect.getLeft(), shadowRect.getBottom(),
				shadowRect.getWidth(), shadowRect.getHeight(),
				5);
		pcb.fill();
		pcb.restoreState();
	}
}
