/*
 * Draws paragraph-style text and page numbers as a plain fill in the paragraph typeface with the
 * shadow layer cleared, so the shadow settings from TextRenderer never apply. Outlines stroke the
 * lines in a sans-serif typeface with the shared outline color, then draw the filled text over
 * them.
 */
package text.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.evernote.skitchkit.models.DaltetroAlignment;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroTextStyle;

import daltetro.transform.ScaledPaint;

public class ParagraphTextRenderer extends TextRenderer {

    private void drawFill(String text, DaltetroAlignment al, int fillColor, float [] location, ScaledPaint paint, Canvas canvas) {
        paint.setColor (fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer (0, 0, 0, 0);      // no shadow
        drawLines (text, al, location[0], location[1], paint, canvas);
    }

    @Override
    public void drawPageNumber (DaltetroDomPageNumber tpn, float [] location, ScaledPaint paint, Canvas canvas) {
        // Draw the fill; don't use shadows
        paint.setAntiAlias(true);
        paint.setTypeface(DaltetroTextStyle.PARAGRAPH_TEXT.toTypeFace());
        // Stroke width has no visible effect here because drawFill switches the style to FILL
        // before drawing.
        paint.setStrokeWidth(paint.getTextSize());
        drawFill(tpn.getText(), tpn.getAlignment(), tpn.getFillColor().argb(), location, paint, canvas);
    }

	@Override
	public void drawText (DaltetroDomText tA, float [] location, ScaledPaint paint, Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setTypeface(DaltetroTextStyle.PARAGRAPH_TEXT.toTypeFace());
        paint.setStrokeWidth(paint.getTextSize());
        drawFill(tA.getText(), tA.getAlignment(), tA.getFillColor().argb(), location, paint, canvas);
	}
	
	
	@Override
	public void drawOutline(DaltetroDomText tA,  float [] location, ScaledPaint paint, Canvas canvas) {
						
		paint.setPathEffect(null);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setStyle(Paint.Style.STROKE);
		// At text size 40 the stroke is 8.8 pixels, about 4.4 showing outside each glyph once the
		// fill covers the inner half.
		paint.setStrokeWidth(paint.getTextSize()*0.22f);
		paint.setColor(color);
		paint.setShadowLayer(0, 0, 0, 0);
		drawLines(tA.getText(), tA.getAlignment(), location[0], location[1], paint, canvas);

		// drawText resets typeface, color and style, so the fill is drawn over the outline with
		// the annotation's own fill color.
		drawText(tA, location, paint, canvas);
						
	}
}
