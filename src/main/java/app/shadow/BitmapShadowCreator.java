package app.shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import bitmaputil.BitmapUtils;

public class BitmapShadowCreator implements ShadowCreator {

    private Paint paint;

    public BitmapShadowCreator() {
        // getPaint builds a fresh default paint each call; it never returns the field.
        this.paint = this.getPaint();
    }

    private Canvas createCanvas(Path clippedPath, Bitmap bitmap) {
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        return canvas;
    }

    @Override
    public Paint getPaint() {
        Paint paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setShadowLayer(2, 0, 2, Color.BLACK);
        return paint;
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public ShadowResult createShadow(Path clippedPath, float radius, float dx, float dy) {
        // Only reachable after setPaint(null).
        if(this.paint == null) {
            throw new IllegalStateException("must set paint before you can create a shadow");
        }

        // get the bounds of the shape
        RectF strokeBounds = new RectF();
        clippedPath.computeBounds(strokeBounds, true);

        // pad out the dimensions so we have room for the shadow.
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);

        // The cast applies before the multiply: dx 0, dy 2 and radius 3 give ceil(5) * 4 = 20 px,
        // half on each side.
        int bufferX = (int) Math.ceil(absDx + radius) * 4;
        int bufferY = (int) Math.ceil(absDy + radius) * 4;

        float bufferLeft = bufferX / 2f;
        float bufferTop = bufferY / 2f;

        // create a bitmap that is big enough
        Bitmap bitmap = BitmapUtils.allocateBitmap("BitmapShadowCreatorImpl", (int) strokeBounds.width() + bufferX, (int) strokeBounds.height() + bufferY, BitmapUtils.getDefaultConfig());

        // get the canvas to draw on the bitmap
        Canvas canvas = createCanvas(clippedPath, bitmap);

        // create a matrix so that we can translate the shape so it is not
        // offscreen
        Matrix m = new Matrix();
        // Moves the shape's top-left to (bufferLeft, bufferTop). The caller's path is changed in
        // place.
        m.postTranslate(-strokeBounds.left, -strokeBounds.top);
        m.postTranslate(bufferLeft, bufferTop);
        clippedPath.transform(m);

        // add shadow
        paint.setShadowLayer(radius, dx, dy, Color.BLACK);
        canvas.drawPath(clippedPath, paint);

        return new ShadowResult(bitmap, bufferLeft, bufferTop);
    }
}
