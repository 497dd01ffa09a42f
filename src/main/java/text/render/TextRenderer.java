package text.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evernote.skitchkit.models.DaltetroAlignment;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomText;

import app.shadow.ShadowSettings;
import daltetro.transform.ScaledPaint;

/**
 * Superclass for text rendering. 
 *
 */
public abstract class TextRenderer {

    /** Shadow settings used by the draw operations. */
	protected ShadowSettings config;
	/**
	 * Whether config's shadow is applied. Subclasses may clear it for a single call.
	 */
	protected boolean enabled;
	
	/** Color of the outline text drawer. */
	protected int color;

    /**
     * Draws the supplied text honouring the passed alignment. Note the final
     * argument - the canvas to paint to.
     */
    public void drawLines (String text, DaltetroAlignment alignment, float offsetX, float offsetY, ScaledPaint paint, Canvas canvas) {
        // Null text draws nothing.
        if (text == null)
            return;

        // Ascent is negative, so this moves the first baseline down until the text top sits at
        // offsetY. For example, offsetY 100 with ascent -15 gives a baseline at 115.
        float y = offsetY - paint.ascent ();
        float x = offsetX;

        // Trailing empty lines are dropped by split. An empty string still yields one empty line.
        String[] lines = text.split("\n");
        Rect bounds = new Rect();

        Paint temp = new Paint();
        temp.setColor(0xFF00FF00);

        Rect orgTextBounds = paint.measureTextBounds(text);
        // get bounding rect for each line instance it'll be different based in font type
        for (String line: lines) {
            // Only RIGHT is handled. Every other alignment draws each line at offsetX. For right
            // alignment, each line's right edge lines up with the whole text's bounds. For
            // example, right 120, line width 80 and offsetX 10 give x 50.
            if(DaltetroAlignment.RIGHT == alignment){
                paint.getTextBounds(line, 0, line.length(), bounds);
                x = orgTextBounds.right - bounds.width() + offsetX;
            }
            canvas.drawText (line, x, y, paint);

            // Lines advance by descent minus ascent with no extra leading. For example, -15 and 4
            // give 19.
            y += - paint.ascent () + paint.descent ();
        }
    }	
	
	/** Sets the shadow settings and whether shadows are applied. */
	public void setDrawingContext (ShadowSettings config, boolean enabled) {
		this.config = config;
		this.enabled = enabled;
	}
	
	/** Sets the color used for drawing outlines. */  
	public void setColor2(int color) {
		this.color = color;
	}
	
	/** Draws a page number. */
	public abstract void drawPageNumber (DaltetroDomPageNumber tpn, float [] location, ScaledPaint paint, Canvas canvas);
	
	/** Draws a text annotation. */
	public abstract void drawText (DaltetroDomText tA, float [] location, ScaledPaint paint, Canvas canvas);
	
	/** Draw the outline of the text. */
	public abstract void drawOutline(DaltetroDomText tA,  float [] location, ScaledPaint paint, Canvas canvas);
	
}
