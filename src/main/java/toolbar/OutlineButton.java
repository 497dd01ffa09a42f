/*
 * Icon button that also strokes a rectangle around itself while its own FLAG_ACTIVE bit is set and
 * setOutline has given it a nonzero stroke width.
 */
package toolbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class OutlineButton extends IconButton
{
    int colorValue = 0;
    int strokeWidth = 0;
    Paint outlinePaint = new Paint();

    public OutlineButton(int id, int state)
    {
        super(id, state);

        initPaint();
    }

    @Override
    public void drawItem(Canvas c, boolean active, float rotationAngle)
    {
        super.drawItem(c, active, rotationAngle);

        // Tests the item's own active flag rather than the active argument; a negative inset grows
        // the rect, so 48x48 bounds with width 3 give a 54x54 outline.
        if (strokeWidth != 0 && isActive())
        {
            Rect r = new Rect(bounds);
            r.inset(-strokeWidth, -strokeWidth);

            c.drawRect(r, outlinePaint);
        }
    }

    /**
     * Stroke style is fixed here; width starts at 0 and the color comes only from setOutline.
     */
    void initPaint()
    {
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    // return true if changed
    public boolean setOutline(int colorValue, int width)
    {
        // Equal color and width leave the paint alone and report no change, so callers can OR the
        // result into a redraw flag.
        if (colorValue == this.colorValue && width == this.strokeWidth)
            return false;

        this.colorValue = colorValue;
        this.strokeWidth = width;
        outlinePaint.setStrokeWidth(width);
        outlinePaint.setColor(this.colorValue);

        return true;
    }
}
