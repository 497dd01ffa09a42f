/*
 * Builds an Android Matrix that fits a document's frame into a display. The constructor shifts the
 * frame's top-left corner to the origin, scales both axes by one factor, then adds a centering
 * offset, which it also keeps in fields. getScale reads that factor back, and mapPoint and
 * mapRect2 move model points and rectangles into display coordinates in place. A null document or
 * frame, or the no-argument constructor, leaves the identity matrix with zero offsets.
 */
package daltetro.transform;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;

public class FitMatrix extends Matrix {

    /**
     * Reused by every getScale call; the constructor scales both axes by the same factor, so
     * MSCALE_X holds the factor for both.
     */
    private float[] valueBuffer = new float[9];

    /**
     * Offset in display pixels, added after scaling; it is negative on one axis when scaleUp makes
     * the frame overflow the display.
     */
    private float offsetX;
    private float offsetY;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        getValues(valueBuffer);
        return valueBuffer[MSCALE_X];
    }

    public FitMatrix(int displayHeight, int displayWidth, DaltetroDomDocument document) {
        this(displayHeight, displayWidth, document, false);
    }

    /**
     * Height comes before width. Example, display 800 wide and 600 high with a 1600x1000 frame:
     * scaleWidth 0.5 and scaleHeight 0.6, so the smaller 0.5 is used and offsetY = (600 - 500) / 2
     * = 50 centers it vertically.
     */
    public FitMatrix(int displayHeight, int displayWidth, DaltetroDomDocument document, boolean scaleUp) {
        super();

        if (document == null) {
            return;
        }

        DaltetroDomRect frame = document.getFrame();

        if (frame == null) {
            System.out.println("outsies");
            return;
        }

        final float scaleWidth = (float) displayWidth / (float) frame.getWidth();
        final float scaleHeight = (float) displayHeight / (float) frame.getHeight();
        final int top = 0 - (int) frame.getY();
        final int left = 0 - (int) frame.getX();

        offsetX = 0;
        offsetY = 0;

        float targetScale = 1f;

        // Shrink to fit when either axis would overflow at scale 1; otherwise scaleUp takes the
        // larger factor so the frame covers the display, and without scaleUp the frame keeps scale
        // 1 and is centered on both axes.
        if (Math.min(scaleWidth, scaleHeight) < 1) {
            targetScale = scaleWidth;
            if (scaleWidth > scaleHeight) {
                targetScale = scaleHeight;
            }
            if (scaleWidth > scaleHeight) {
                offsetX = (displayWidth - (float) frame.getWidth() * targetScale) / 2f;
            } else {
                offsetY = (displayHeight - (float) frame.getHeight() * targetScale) / 2f;
            }
        } else {
            if (scaleUp) {
                targetScale = scaleHeight;
                if (scaleWidth > scaleHeight) {
                    targetScale = scaleWidth;
                }
                if (scaleWidth < scaleHeight) {
                    offsetX = (displayWidth - (float) frame.getWidth() * targetScale) / 2f;
                } else {
                    offsetY = (displayHeight - (float) frame.getHeight() * targetScale) / 2f;
                }
            } else {
                targetScale = 1f;
                offsetX = (displayWidth - (float) frame.getWidth() * targetScale) / 2f;
                offsetY = (displayHeight - (float) frame.getHeight() * targetScale) / 2f;
            }
        }

        // Each post call applies after what the matrix already holds, so the shift is in document
        // units, the scale follows, and the offset stays unscaled in display pixels.
        this.postTranslate(left, top);
        this.postScale(targetScale, targetScale);
        this.postTranslate(offsetX, offsetY);
    }

    public float getAspectRatio() {
        return (float) 16 / (float) 10;
    }

    public void mapPoint(DaltetroDomPoint point) {
        final float[] values = new float[2];
        values[0] = point.getX();
        values[1] = point.getY();
        this.mapPoints(values);
        point.setX(values[0]);
        point.setY(values[1]);
    }

    public void mapRect2(DaltetroDomRect rect) {
        Rect rectn = rect.getRect();
        RectF rectf = new RectF(rectn);
        this.mapRect(rectf);
        rect.setX(rectf.left);
        rect.setY(rectf.top);
        rect.setHeight(rectf.bottom - rectf.top);
        rect.setWidth(rectf.right - rectf.left);
    }

    public FitMatrix() {
        super();
    }

}
