/*
 * Draws the crop overlay onto a Canvas: a 3x3 grid over the crop rectangle and an L-shaped handle
 * at each corner, with all handle sizes read from the CropTool. Each step changes the caller's
 * Paint in place (color, alpha, stroke width, cap, join, shader), so the Paint comes back in the
 * state the last handle left it. The one Matrix field is reset and reused by every handle step.
 */
package crop.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.evernote.skitchkit.views.active.CropTool;

public class CropOverlayRenderer {

    private static int gridColor = Color.argb(0x7f, 0xff, 0xff, 0xff);
    private static int lineColor = 0xff000000;
    private static int accentColor = 0xffffffff;

    /**
     * These work out to 53 for the corner gradient and 127 for the handle shadow.
     */
    private static int cornerGradientAlpha = (int)(0xff * 0.21f);
    private static int shadowAlpha = (int)(0xff * 0.5f);

    private Matrix matrix = new Matrix();

    /**
     * Rotates a canonical L by quadrant times 90 degrees, moves it to the corner and draws three
     * strokes: shadow, accent and gradient. The three calls share and shift the same points array
     * in place, so their order decides where each stroke lands.
     */
    private void drawHandle(Canvas canvas, Paint paint, float toucthHandleCenterX, float toucthHandleCenterY,
                            int quadrant, float handleLineLength, float handleLineWidth, float CaornerGradientWidth, float handleShadowOffset) {

        float points[] = buildCornerPoints(handleLineLength);

        //matrix.reset() will initialise it as a Identity matrix
        matrix.reset();
        // se the matrix to rotate itself assuming we have a square set of axis with its center at 0,0
        matrix.postRotate(quadrant * 90);
        // rotate the shadow and line offsets

        float shadowPoint[] = {-handleShadowOffset, -handleShadowOffset};
        // The shadow and line offsets point outward from the rectangle; rotating them with the L
        // keeps them outward at every corner, e.g. quadrant 1 turns (-s,-s) into (s,-s), right and
        // up.
        float linePoint[] = {-handleLineWidth / 2, -handleLineWidth / 2};

        matrix.mapPoints(shadowPoint);
        matrix.mapPoints(linePoint);

        paint.setStrokeWidth(handleLineWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);

        // apply the rotation then position and translate it
        matrix.postTranslate(toucthHandleCenterX, toucthHandleCenterY);
        // From here on the points are in canvas coordinates; the matrix is reset by the later
        // steps, so the rotation is not reused.
        matrix.mapPoints(points);

        // Drawn at the corner itself, with no offset.
        drawHandleShadow(canvas, paint, points, shadowAlpha, toucthHandleCenterX, toucthHandleCenterY, handleLineWidth);

        // The accent shifts the points by the rotated shadow offset. With width 6 and offset 2 at
        // top-left corner (100,50), the points move from (100,50) to (98,48).
        drawHandleAccent(canvas, paint, points, shadowPoint[0], shadowPoint[1], handleLineWidth);
        // Passing line offset minus shadow offset makes the net shift equal the line offset:
        // (-3,-3) minus (-2,-2) gives a further (-1,-1), ending at (97,47).
        drawCornerGradient(canvas, paint, points, toucthHandleCenterX, toucthHandleCenterY, cornerGradientAlpha,
                linePoint[0] - shadowPoint[0], linePoint[1] - shadowPoint[1], handleLineLength, CaornerGradientWidth);

    }

    /**
     * The radial gradient runs black to white from the corner out to the handle length and is
     * clamped beyond it; the shader is cleared afterwards so later strokes draw in plain color.
     */
    private void drawCornerGradient(Canvas canvas, Paint paint, float points[], float toucthHandleCenterX, float toucthHandleCenterY,
                                    int alpha, float offsetX, float offsetY, float handleLineLength, float CaornerGradientWidth) {
        RadialGradient gradient = new RadialGradient(toucthHandleCenterX, toucthHandleCenterY,
                handleLineLength, 0xff000000, 0xffffffff, Shader.TileMode.CLAMP);

        paint.setShader(gradient);
        paint.setStrokeWidth(CaornerGradientWidth);
        paint.setAlpha(alpha);

        matrix.reset();
        matrix.postTranslate(offsetX, offsetY);
        matrix.mapPoints(points);
        canvas.drawLines(points, paint);

        paint.setShader(null);
    }

    private void drawHandleShadow(Canvas canvas, Paint paint, float points[], int alpha,
                                  float toucthHandleCenterX, float toucthHandleCenterY, float handleLineWidth) {

        // Glow Shadow
        paint.setColor(0xff000000);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(handleLineWidth);
        canvas.drawLines(points, paint);
    }

    /**
     * The two parameters named as a centre actually receive the shadow offset from drawHandle, and
     * the points are translated by it.
     */
    private void drawHandleAccent(Canvas canvas, Paint paint, float points[],
                                  float toucthHandleCenterX, float toucthHandleCenterY, float handleLineWidth) {

        paint.setColor(accentColor);
        paint.setAlpha(0xff);
        paint.setStrokeWidth(handleLineWidth);

        matrix.reset();
        matrix.postTranslate(toucthHandleCenterX, toucthHandleCenterY);
        matrix.mapPoints(points);
        canvas.drawLines(points, paint);
    }

    /**
     * Quadrants go clockwise from top-left, so each rotation turns the L's arms into the rectangle
     * at its corner.
     */
    private void drawHandles(Canvas canvas, Paint paint, RectF cropRect, CropTool cropTool) {
        drawHandle(canvas, paint, cropRect.left, cropRect.top, 0, cropTool.getHandleLineLength(), cropTool.getHandleLineWidth(), cropTool.getHangleCornerGradientWidth(), cropTool.getHandleShadowOffset());
        drawHandle(canvas, paint, cropRect.right, cropRect.top, 1, cropTool.getHandleLineLength(), cropTool.getHandleLineWidth(), cropTool.getHangleCornerGradientWidth(), cropTool.getHandleShadowOffset());
        drawHandle(canvas, paint, cropRect.right, cropRect.bottom, 2, cropTool.getHandleLineLength(), cropTool.getHandleLineWidth(), cropTool.getHangleCornerGradientWidth(), cropTool.getHandleShadowOffset());
        drawHandle(canvas, paint, cropRect.left, cropRect.bottom, 3, cropTool.getHandleLineLength(), cropTool.getHandleLineWidth(), cropTool.getHangleCornerGradientWidth(), cropTool.getHandleShadowOffset());
    }


    /**
     * Two segments, (L,0)-(0,0) and (0,0)-(0,L), whose arms point right and down, which fits the
     * top-left corner before any rotation.
     */
    private float[] buildCornerPoints(float handleLineLength) {
        // build up a set of points representing L shapes from two 0,0 to 0,handlelinelength  and back 0,0 to handlelinelength,0
        float points[] = {
                handleLineLength, 0,
                0, 0,
                0, 0,
                0, handleLineLength};
        return points;
    }

    private void drawGridLines(Canvas canvas, Paint paint, CropTool cropTool) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // incY is the column spacing (width over 3) and incX the row spacing (height over 3),
        // truncated to int. With width 100, lines fall at left plus 0, 33, 66 and 99, so the last
        // one can sit just inside the right edge.
        int incY = (int)(cropTool.getCropRect().width() / 3.0f);
        int incX = (int)(cropTool.getCropRect().height() / 3.0f);

        RectF cropRect = cropTool.getCropRect();

        // Four lines each way, i from 0 to 3, include both edges of the rectangle.
        for (int i=0; i<4; i++) {
            drawVerticalGridLine(canvas, paint, (int)cropRect.left, (int)cropRect.top,(int) cropRect.bottom, incY, i);
            drawHorizontalGridLine(canvas, paint, (int)cropRect.left,(int) cropRect.top,(int) cropRect.right, incX, i);
        }
    }

    private void drawHorizontalGridLine(Canvas canvas, Paint paint, int cropRectLeft, int cropRectTop, int cropRectRight, int incX, int horizontalGridLineCount) {
        int gridX = cropRectTop + incX * horizontalGridLineCount;
        paint.setColor(gridColor);
        // With the STROKE style set above, drawRect outlines a 2-pixel translucent band, and the
        // black 1-pixel line is drawn down its middle.
        canvas.drawRect(cropRectLeft, gridX -1,cropRectRight, gridX+1, paint);
        paint.setColor(lineColor);
        canvas.drawLine(cropRectLeft, gridX, cropRectRight, gridX, paint);
    }

    private void drawVerticalGridLine(Canvas canvas, Paint paint, int cropRectLeft, int topRect, int cropRectBottom, int incY, int verticalGridLineCount) {
        int gridY = cropRectLeft + incY * verticalGridLineCount;
        paint.setColor(gridColor);
        canvas.drawRect(gridY-1, topRect, gridY+1, cropRectBottom, paint);
        paint.setColor(lineColor);
        canvas.drawLine(gridY, topRect, gridY, cropRectBottom, paint);
    }

    /**
     * Draws the crop grid and the four corner handles of the crop rectangle.
     */
    public void drawCropOverlay(Canvas canvas, Paint paint, CropTool cropTool) {
        RectF cropRect = cropTool.getCropRect();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        drawGridLines(canvas, paint, cropTool);
        drawHandles(canvas, paint, cropRect, cropTool);

    }
}
