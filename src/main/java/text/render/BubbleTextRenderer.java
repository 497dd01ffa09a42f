/*
 * Draws bubble-style text and page numbers on a Canvas in the bubble typeface, getting the
 * bordered look by stroking each line and then filling the same lines on top. Outlines use a wider
 * stroke in the shared outline color before the normal text is drawn without shadow. All drawing
 * goes through TextRenderer.drawLines, and each method leaves the passed paint's color, style and
 * stroke width changed.
 */
package text.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evernote.skitchkit.models.DaltetroAlignment;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroTextStyle;

import daltetro.transform.ScaledPaint;

/**
 * This class is responsible for taking text attributes and rendering
 * them as canvas text.  This class handles all the 
 * bubble text types.  Paragraph is handled by ParagraphTextRenderer
 * 
 */

public class BubbleTextRenderer extends TextRenderer {

    /**
     * Clears the shadow layer so the fill overdraw does not cast a second shadow over the stroke
     * already drawn with it.
     */
    private void drawFill(String text, DaltetroAlignment al, int fillColor, float [] location, ScaledPaint paint, Canvas canvas) {
        paint.setColor (fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer (0, 0, 0, 0);      // no shadow
        drawLines (text, al, location[0], location[1], paint, canvas);
    }
  
	/**
	 * Temporarily clears the enabled flag so drawText skips setShadow, then restores it; the
	 * outline pass relies on this so no shadow lands on top of the outline.
	 */
	private void drawTextPlain(DaltetroDomText tA, float []  location, ScaledPaint paint, Canvas canvas) {
		boolean shadowEnabled = this.enabled;
		this.enabled = false;
        drawText(tA, location, paint, canvas);
        this.enabled = shadowEnabled;
	}

    @Override
    public void drawPageNumber (DaltetroDomPageNumber tpn, float [] location, ScaledPaint paint, Canvas canvas) {
        if (config != null && enabled)
            paint.setShadow(config);

        paint.setAntiAlias(true);
        paint.setTypeface(DaltetroTextStyle.BUBBLE_TEXT.toTypeFace());

        // Draw the fill
        paint.setColor(tpn.getFillColor().argb());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0f);
        drawLines(tpn.getText(), tpn.getAlignment(), location[0], location[1], paint, canvas);
    }
    
	@Override
	public void drawText (DaltetroDomText tA, float [] location, ScaledPaint paint, Canvas canvas) {
        if (config != null && enabled)
            paint.setShadow(config);

        paint.setAntiAlias(true);
        paint.setTypeface(DaltetroTextStyle.BUBBLE_TEXT.toTypeFace());
        
        // Draw the stroke
        paint.setColor(tA.getStrokeColor().argb());
        paint.setStyle(Paint.Style.STROKE);
        // Worked example: at text size 40 the stroke is 8.8 pixels wide, centred on the glyph
        // edge, so about 4.4 pixels remain visible outside once the fill covers the inner half.
        paint.setStrokeWidth(paint.getTextSize()*0.22f);
        drawLines(tA.getText(), tA.getAlignment(), location[0], location[1], paint, canvas);
        
        // Overdraw the fill
        paint.setStrokeWidth(0f);
        drawFill (tA.getText(), tA.getAlignment(), tA.getFillColor().argb(), location, paint, canvas);        
	}
	
	
	@Override
	public void drawOutline(DaltetroDomText tA,  float [] location, ScaledPaint paint, Canvas canvas) {
		
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
		
		paint.setTypeface(DaltetroTextStyle.BUBBLE_TEXT.toTypeFace());
        paint.setStyle(Paint.Style.STROKE);
		// At text size 40 this is 24 pixels, about 12 outside each glyph, wider than the 4.4
		// pixels the later drawText stroke shows, so the outline color rings the bubble border.
		paint.setStrokeWidth(paint.getTextSize()*0.6f);
		paint.setColor(color);
		paint.setShadowLayer(0, 0, 0, 0);
		
		drawLines(tA.getText(), tA.getAlignment(), location[0], location[1], paint, canvas);
		
		drawTextPlain(tA, location, paint, canvas);
		
	}
}
