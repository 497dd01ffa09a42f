/*
 * Adds the paint, target canvas and view size to the canvas renderer contract.
 */
package daltetro.render;

import android.graphics.Canvas;

import daltetro.transform.ScaledPaint;

public interface PaintCanvasRenderer extends CanvasRenderer {

    void setPaint(ScaledPaint paint);

    ScaledPaint getPaint();

    void setCanvas(Canvas canvas);

    void setCanvasSize(int width, int height);
}
